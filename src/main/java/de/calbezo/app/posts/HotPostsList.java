package de.calbezo.app.posts;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.res.StringRes;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.base.AppEvent;

import io.reactivex.Single;

/**
 * The user's favourite posts (Screen.PAGE_FAVORITES, list key "favorites"), oldest first as
 * ContentCache keeps them. The device holds the favourites: their ids, and the posts that were
 * marked. A favourite that no cached list holds (e.g. one the account brought in) is loaded by
 * id. A post marked or unmarked elsewhere (REFRESH_FAVORITES) is inserted or removed in place, and
 * a list shown again after such changes loads anew. There is no paging.
 * <p>
 * The favourites lead the items (getFavoritesCount counts them, getFavorites holds
 * them), so that a subclass may follow them with a second section.
 */
public class HotPostsList extends PostsList {

    /** Oldest first, as ContentCache.getPosts("favorites") sorts them. */
    private static final Comparator<Post> BY_DATE = (lhs, rhs) -> Long.compare(
            lhs.getDate() != null ? lhs.getDate().getTime() : 0L, rhs.getDate() != null ? rhs.getDate().getTime() : 0L);

    @Override
    public void injectAndAttach(Context context) {
        super.injectAndAttach(context);
        PostsQuery.use(repository);
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_FAVORITES;
    }

    /** The number of favourites, which lead the items. */
    protected int getFavoritesCount() {
        return getItems().size();
    }

    /** The favourites among the items, a view of the items' head. */
    protected List<Post> getFavorites() {
        return getItems().subList(0, getFavoritesCount());
    }

    /** Whether the item at an index belongs to a section after the favourites. */
    protected boolean isInSecondSection(int position) {
        return false;
    }

    @Override
    protected boolean isSectionStart(int position) {
        // day headers only among the favourites
        return !isInSecondSection(position) && super.isSectionStart(position);
    }

    @Override
    protected boolean isPaginated() {
        return false;
    }

    @Override
    protected int getEmptyTitleRes() {
        return StringRes.no_favorites;
    }

    /** The favourites: the cached ones at once, the others loaded by id, oldest first. */
    @Override
    protected Single<PostWrapper> createPostsRequest(int page) {
        final PostWrapper favorites = new PostWrapper();
        List<Long> missing = new ArrayList<>();
        for (Long id : ContentCache.getFavoriteIds(getCacheKey())) {
            Post post = ContentCache.getPost(id);
            if (post != null) {
                favorites.add(post);
            } else {
                missing.add(id);
            }
        }
        Single<PostWrapper> loaded = missing.isEmpty() ? Single.just(new PostWrapper())
                : PostsQuery.fetchPostsByIds(missing).onErrorReturn(e -> {
                    // the favourites the device holds still show
                    AppLog.error(e);
                    return new PostWrapper();
                });
        return loaded.map(found -> {
            favorites.addAll(found);
            Collections.sort(favorites, BY_DATE);
            return favorites;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // favourites marked or unmarked while another page showed
        if (isReady() && !sameIds(getFavorites(), ContentCache.getFavoriteIds(getCacheKey()))) {
            refresh();
        }
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent data) {
        if (event == AppEvent.REFRESH_FAVORITES && data != null) {
            updateFavorite(data.getLongExtra("item", 0L));
        } else {
            super.handleEvent(event, data);
        }
    }

    /** Inserts a post that became a favourite, or removes one that no longer is. */
    private void updateFavorite(long postId) {
        List<Post> favorites = getFavorites();
        int index = -1;
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getId() == postId) {
                index = i;
                break;
            }
        }
        boolean favorite = ContentCache.isFavorite(postId, getFeedKey());
        Map<Long, Post> cached = ContentCache.getStore().posts.get(getFeedKey());
        if (favorite && index < 0) {
            Post post = ContentCache.getPost(postId);
            if (post != null) {
                int position = 0;
                while (position < favorites.size() && BY_DATE.compare(favorites.get(position), post) <= 0) {
                    position++;
                }
                insertItem(position, post);
                ContentCache.storePosts(getFeedKey(), new PostWrapper(post));
            }
        } else if (!favorite && index > -1) {
            removeItem(index);
            if (cached != null) {
                cached.remove(postId);
            }
        }
    }

    private static boolean sameIds(List<Post> posts, List<Long> ids) {
        if (posts.size() != ids.size()) {
            return false;
        }
        for (Post post : posts) {
            if (!ids.contains(post.getId())) {
                return false;
            }
        }
        return true;
    }
}
