/*
 * Personal feed list: it asks the repository for the user's feed, shaped by the device's
 * categories and keywords and by the feed type switches in the preferences. Until the learned-feed
 * flag is set, load shows an empty list and requests nothing. showFilterIntro opens the filter
 * page and sets that flag, so later loads go through to the base class.
 */
package de.calbezo.app.posts;

import app.res.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.DeviceCategory;
import de.calbezo.core.api.model.DeviceKeyword;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import app.res.StringRes;

public class FeedPostsList extends PostsList {
    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.item_empty_feed;
    }

    @Override
    protected int getEmptySubtitleRes() {
        return R.string.empty_feed_sub;
    }

    @Override
    protected int getEmptyTitleRes() {
        return R.string.empty_feed;
    }

    @Override
    public void load(boolean initial) {
        // Until the user has opened the feed filter once, the feed stays empty
        if (Preferences.getBoolean(R.string.key_app_learned_feed, false))
            super.load(initial);
        else {
            // Marks an empty list as loaded and stops loading, so the empty state is shown at
            // once.
            setItems(new ArrayList<>());
            setContentLoaded(true);
            updateEmptyState();
            stopLoading();
        }
    }

    @Override
    protected void showFilterIntro() {
        AppEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PAGE_FEED_FILTER.toIntent());
        // Setting the flag here lets the next load request the feed.
        Preferences.putBoolean(R.string.key_app_learned_feed, true);
    }

    @Override
    protected Single<PostWrapper> createPostsRequest(int page) {
        // A null list or a false flag leaves that feed type out of the request; with no device,
        // all three are left out.
        List<String> categories = null, keywords = null;
        boolean editorsChoice = false;

        Device device = DeviceDao.getDevice();

        if (device != null) {
            // Category ids are sent as strings: categories with ids 5 and 12 become "5" and "12".
            // Each switch falls back to its FeedTypes default when it was never set.
            if (device.getCategories() != null && Preferences.getBoolean(StringRes.key_feed_categories_enabled, FeedTypes.isEnabledByDefault(StringRes.key_feed_categories_enabled))) {
                categories = new ArrayList<>();
                for (DeviceCategory category : device.getCategories())
                    categories.add(String.valueOf(category.getId()));
            }
            if (Preferences.getBoolean(StringRes.key_feed_editors_choice_enabled, FeedTypes.isEnabledByDefault(StringRes.key_feed_editors_choice_enabled)))
                editorsChoice = true;
            if (device.getKeywords() != null && Preferences.getBoolean(StringRes.key_feed_keywords_enabled, FeedTypes.isEnabledByDefault(StringRes.key_feed_keywords_enabled))) {
                keywords = new ArrayList<>();
                for (DeviceKeyword deviceKeyword : device.getKeywords())
                    keywords.add(deviceKeyword.getKeyword());
            }
        }
        return repository.getUserFeed(AccountManager.getUserId(), page, false, editorsChoice, categories, keywords);
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_FEED;
    }
}
