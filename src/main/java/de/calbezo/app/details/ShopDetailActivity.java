/*
 * Activity that shows either a shop or a post with its shop inside a SlidingDetailViewsContainer.
 * onCreate creates the container after super.onCreate. loadContent, onAppEvent, onBackPressed and
 * onConfigurationChanged all use it. loadContent resolves the item from the channel and id, hands
 * it to the container, and sets the collapsing toolbar title to the shop name. onResume and
 * onConfigurationChanged both close the activity when shouldFinish says so.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import app.res.R;
import de.calbezo.core.api.ColorRes;

import de.calbezo.app.base.Screen;
import de.calbezo.app.community.SlidingDetailViewsContainer;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;
import app.res.values.LayoutRes;
import app.res.values.DrawableRes;

public class ShopDetailActivity extends DetailActivity {
    private SlidingDetailViewsContainer detailContainer;

    @Override
    protected int getNavigationIconRes() {
        // MY_TOP_DEALS uses a white back arrow on a white toolbar; the other apps keep the base
        // values.
        return App.is(App.MY_TOP_DEALS) ?
                DrawableRes.ic_arrow_back_white_24dp : super.getNavigationIconRes();
    }

    @Override
    public int getToolbarColor() {
        return App.is(App.MY_TOP_DEALS) ?
                android.R.color.white : super.getToolbarColor();
    }

    @Override
    protected void requestFeatures() {
        // FEATURE_ACTION_BAR_OVERLAY lets the action bar float over the content instead of pushing
        // it down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutRes.activity_shop_detail;
    }

    @Override
    protected Screen getScreenFor(String channel) {
        // Every channel maps to the same screen.
        return Screen.SHOP_DETAILS;
    }

    @Override
    protected void loadContent(String channel, long id) {
        Post post = null;
        Category category = null;

        // On the "shops" channel the id is a category id. Otherwise a post is looked up in its
        // channel, then globally, and its shop is used. If nothing is found, showCategory
        // receives null.
        if (channel.equals("shops")) {
            category = ContentCache.categoriesFor(channel).get(id);
        } else {
            post = ContentCache.getPostById(channel, id);

            if (post == null) {
                post = ContentCache.getPost(id);
            }

            if (post != null) {
                category = post.getShop();
            }
        }

        // A found post is shown with its channel. Otherwise the container gets the category, which
        // can be null when nothing matched.
        if (post != null) {
            detailContainer.showPost(channel, post);
        } else {
            detailContainer.showCategory(channel, category);
        }

        if (getCollapsingToolbar() != null) {
            // Without a category, the title is cleared to an empty string.
            getCollapsingToolbar().setTitle(category != null ? category.getName() : "");

            if (App.is(App.MY_TOP_DEALS)) {
                // MY_TOP_DEALS refreshes the toolbar after the title changes.
                refreshToolbar();
            }
        }
    }

    @Override
    protected synchronized void onAppEvent(AppEvent event, Intent extra) {
        // The container sees each event before the superclass does. Both calls run while holding
        // the activity's lock.
        detailContainer.onAppEvent(event, extra);

        super.onAppEvent(event, extra);
    }

    @Override
    public void onBackPressed() {
        // handleBack returning true means the container consumed the back press, so the activity
        // stays open.
        if (!detailContainer.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        detailContainer.onConfigurationChanged();

        // After the container has adapted to the new configuration, the activity closes if
        // shouldFinish says so.
        if (shouldFinish()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        detailContainer = new SlidingDetailViewsContainer(this);

        // getCollapsingToolbar is not null-checked here, unlike in loadContent. For MY_TOP_DEALS,
        // the status bar scrim is transparent and the collapsed content scrim uses
        // inputBackground.
        if (App.is(App.MY_TOP_DEALS)) {
            getCollapsingToolbar().setStatusBarScrimColor(
                    AppContext.getColor(android.R.color.transparent));
            getCollapsingToolbar().setContentScrimColor(
                    AppContext.getColor(ColorRes.inputBackground));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldFinish()) {
            finish();
        }
    }
}
