package de.calbezo.app.posts;

import java.util.List;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.types.PostWrapper;

import io.reactivex.Single;

/**
 * The posts pushed to the device and not opened yet (Screen.PUSH_RESULTS, list key "push"), shown
 * when a push without a post is opened and the app has no personal feed. They are loaded by their
 * ids, newest push first as the server answers.
 */
public class PushResultsList extends PostsList {

    public PushResultsList() {
        withFeed(FeedTypes.PUSH);
    }

    @Override
    public Screen getScreen() {
        return Screen.PUSH_RESULTS;
    }

    @Override
    public String getTitle() {
        return resolveString(R.string.menu_push_results);
    }

    @Override
    protected int getEmptyTitleRes() {
        return StringRes.no_entries;
    }

    /** A page of the pushed posts; none are loaded while no push is waiting. */
    @Override
    protected Single<PostWrapper> createPostsRequest(int page) {
        List<Long> ids = ContentCache.getPushNewPostIds();
        return ids.isEmpty() ? Single.just(new PostWrapper()) : repository.getPostsByIds(page, ids, null);
    }
}
