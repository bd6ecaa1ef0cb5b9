package de.calbezo.app.posts;

import java.util.List;

import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.types.FavoriteList;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.ImageLoader;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The server queries of the favourites lists (HotPostsList and FavoriteAndTopDealsList): pages of
 * posts, favourites by id, the user's favourites on the server and a renewed login. They go
 * through the repository the favourites list was injected with (use).
 */
final class PostsQuery {

    private static Repository repository;

    private PostsQuery() {
    }

    /** The repository the queries use; a favourites list hands on its own as it attaches. */
    static void use(Repository injected) {
        repository = injected;
    }

    /**
     * A page of posts of a post type (e.g. "top"), from the given categories; frontPageOnly keeps
     * the posts of the front page, publishedOnly leaves out expired ones.
     */
    static Single<PostWrapper> fetchPosts(int page, boolean frontPageOnly, boolean publishedOnly,
                                          List<String> categoryIds, String postType) {
        return repository.getPostsByOptions(page, frontPageOnly, publishedOnly, categoryIds, postType);
    }

    /** The posts with the given ids (one page of them). */
    static Single<PostWrapper> fetchPostsByIds(List<Long> postIds) {
        return repository.getPostsByIds(1, postIds, null);
    }

    /** Hands the device's favourites to the user's account; the answer is the account's list. */
    static Single<FavoriteList> syncFavorites(long userId, List<Long> favoriteIds) {
        return repository.updateFavorites(userId, favoriteIds);
    }

    /** Logs the user in again, so that the account's data (e.g. the user id) is up to date. */
    static Completable refreshAccount() {
        return Completable.create(emitter -> AccountManager.refreshAccount(AppContext.getContext(), true,
                new ImageLoader.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(Exception e) {
                        emitter.tryOnError(e);
                    }
                }));
    }
}
