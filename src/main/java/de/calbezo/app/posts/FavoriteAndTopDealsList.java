/*
 * Builds a list of the user's favorite posts followed by top deals that are fetched separately.
 * loadContent may first sync the favorites with the account, or refresh the account when no user
 * id is known yet, before running the parent load. A background thread then waits for that load
 * and posts loadTopDeals to the main handler. setTopDeals replaces everything after the favorites
 * and reports changed, inserted and removed ranges to the adapter. The favorites count is derived
 * as the item count minus the held top deals, so setItems, addItems and insertItem all keep
 * topDeals as the tail of the items.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.view.View;

import app.res.R;
import app.res.StringRes;
import de.calbezo.core.api.App;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.FavoriteList;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.ScreenFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.res.values.LayoutRes;

/**
 * Items are kept as the favorites first, followed by the current top deals. getFavoritesCount()
 * gives the number of favorites.
 */
public class FavoriteAndTopDealsList extends HotPostsList {

    /**
     * Mirrors the posts at the end of the items. It starts empty, so until top deals arrive every
     * item counts as a favorite.
     */
    private List<Post> topDeals = new ArrayList<>();

    private void loadTopDeals() {
        // Fetches page 1 for the top_deals categories and post type. Results are observed on the
        // main thread because setTopDeals touches the adapter.
        getDisposables().add(PostsQuery.fetchPosts(1, false, false, DeviceDao.categoryIdsFor("top_deals"), FeedTypes.toPostType("top_deals"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<PostWrapper>() {
                    @Override
                    public void onSuccess(PostWrapper wrapper) {
                        // The top deals are stored before they are shown, so needsReload finds the
                        // "top_deals" key. markUpdated lets needsUpdate skip a fetch on the next
                        // getCachedItems.
                        // (a copy: storePosts takes the posts it already holds out of the list)
                        ContentCache.storePosts("top_deals", new ArrayList<>(wrapper));
                        setTopDeals(wrapper);
                        markUpdated("top_deals");
                    }

                    @Override
                    public void onError(Throwable e) {
                        //on error, load last posts from cache
                        setTopDeals(ContentCache.getPosts("top_deals"));
                    }
                })
        );
    }

    @Override
    protected void loadContent() {
        // The account sync runs only with the MY_TOP_DEALS app flag and a logged-in user.
        // Otherwise the parent load runs directly.
        if (App.is(App.MY_TOP_DEALS) && AccountManager.isLoggedIn()) {
            long userId = AccountManager.getUserId();
            // With no positive user id, the account is refreshed and loadContent runs again. On
            // failure, cached items are shown along with a login error.
            if (userId <= 0) {
                getDisposables().add(PostsQuery.refreshAccount()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::loadContent, e -> {
                            AppLog.error(e);
                            setItems(getCachedItems());
                            showError(StringRes.app_error_login);
                        })
                );
                return;
            }

            // Sends the locally cached favorite ids and stores what comes back. Both success and
            // failure go on to the parent load, so the list still loads when the sync fails.
            getDisposables().add(PostsQuery.syncFavorites(userId, ContentCache.getFavoriteIds(getCacheKey()))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<FavoriteList>() {
                        @Override
                        public void onSuccess(FavoriteList wrapper) {
                            ContentCache.setFavoriteIds(wrapper, getCacheKey());
                            FavoriteAndTopDealsList.super.loadContent();
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.error(e);
                            FavoriteAndTopDealsList.super.loadContent();
                        }
                    })
            );
        } else {
            super.loadContent();
        }

        // wait until the content is loaded, then fetch the top deals on the main thread
        new Thread(() -> {
            while(isAttached() && !isContentLoaded());

            // If the list was detached while waiting, the loop exits and no top deals are fetched.
            if(isAttached()) {
                ScreenFragment.getMainHandler().post(this::loadTopDeals);
            }
        }).start();
    }

    @Override
    protected List<Post> getFavorites() {
        // Returns a subList view of the leading favorites, backed by the items. An empty list is
        // returned when there are no items, no favorites, or subList throws (which is logged).
        if (!getItems().isEmpty()) {
            int favoritesTo = getFavoritesCount();

            if (favoritesTo > 0) {
                try {
                    return getItems().subList(0, favoritesTo);
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        }

        return new ArrayList<>();
    }

    @Override
    protected int getFavoritesCount() {
        // Example: 8 items and 5 top deals give 3 favorites.
        return getItems().size() - topDeals.size();
    }

    @Override
    protected synchronized void handleEvent(AppEvent e, Intent i) {
        switch (e) {
            // While detached, posts are reloaded straight away. While attached and loaded, the
            // list loads again with the account's favorites synced. While attached but still
            // loading, nothing is done and the running load continues.
            case LOGIN:
                if (!isAttached()) {
                    setItems(getCachedItems());
                } else if (isContentLoaded()) {
                    loadContent();
                }
                break;

            default:
                super.handleEvent(e, i);
        }
    }

    @Override
    protected boolean needsReload() {
        // Also reloads when the cache has no "top_deals" entry, which loadTopDeals writes on
        // success.
        return super.needsReload() || !ContentCache.getStore().posts.containsKey("top_deals");
    }

    @Override
    public List<Post> getCachedItems() {
        // Cached items are returned at once. After 200 ms, a loaded, attached list refetches stale
        // top deals, or restores them from the cache when none are in the list (count equals
        // size).
        ScreenFragment.getMainHandler().postDelayed(() -> {
            if (isAttached() && isContentLoaded()) {
                if (needsUpdate("top_deals")) {
                    loadTopDeals();
                } else if (getFavoritesCount() == getItems().size()) {
                    setTopDeals(ContentCache.getPosts("top_deals"));
                }
            }
        }, 200);
        return super.getCachedItems();
    }

    @Override
    protected int getLayoutRes(int viewType) {
        if (viewType == VIEW_TYPE_EXTRA) {
            // The extra item is a blank spacer when favorites exist and an empty-state view when
            // they don't.
            return getFavoritesCount() > 0 ? LayoutRes.item_blank : LayoutRes.item_empty;
        }
        return super.getLayoutRes(viewType);
    }

    @Override
    protected int getExtraItemCount() {
        // The extra item appears only when there are no favorites.
        return getFavoritesCount() > 0 ? 0 : 1;
    }

    @Override
    protected boolean isSectionStart(int position) {
        // The section starts at the first top deal: with 3 favorites, that is position 3.
        return position == getFavoritesCount();
    }

    @Override
    protected boolean isInSecondSection(int position) {
        // With 3 favorites this is true from position 2 on. With none it is always false.
        return getFavoritesCount() > 0 && getFavoritesCount() - 1 <= position;
    }

    @Override
    protected String getSectionTitle(int position) {
        return AppContext.getContext().getString(StringRes.editorial_favorites);
    }

    private synchronized void setTopDeals(List<Post> topDeals) {
        // A feed size of 0 means a first fill, which gets a full adapter reload and showContent
        // instead of range notifications.
        int feedSize = getItems().size();
        // Both sizes are taken before the old top deals are removed and replaced, because
        // getFavoritesCount() depends on the current topDeals size.
        int oldSize = this.topDeals.size();
        int favoritesSize = getFavoritesCount();
        // drop the old top deals that follow the favorites
        Iterator<Post> i = getItems().listIterator(favoritesSize);
        while (i.hasNext()) {
            i.next();
            i.remove();
        }
        this.topDeals = topDeals;
        getItems().addAll(this.topDeals);
        if (feedSize == 0) {
            reloadAdapter();
        } else if (getRecyclerView() != null && !getRecyclerView().isComputingLayout()) {
            if (isGridLayout() && favoritesSize > 0) {
                // In a grid, rebinding starts one row before the favorites end, clamped at 0.
                // Example: 3 favorites and span 2 start at 1.
                int firstIndex = favoritesSize - getSpanCount();
                if (firstIndex < 0) firstIndex = 0;
                getAdapter().notifyItemRangeChanged(firstIndex, favoritesSize - 1);
            }

            // The overlap of old and new top deals is marked changed, and the size difference is
            // inserted or removed. Example: old 5, new 8 marks 5 changed and inserts 3 at
            // favoritesSize + 5.
            getAdapter().notifyItemRangeChanged(toAdapterPosition(favoritesSize), Math.min(oldSize, this.topDeals.size()));

            if (oldSize < this.topDeals.size()) {
                getAdapter().notifyItemRangeInserted(toAdapterPosition(favoritesSize + oldSize), this.topDeals.size() - oldSize);
            } else if (oldSize > this.topDeals.size()) {
                getAdapter().notifyItemRangeRemoved(toAdapterPosition(favoritesSize + this.topDeals.size()), oldSize - this.topDeals.size());
            }
        }
        if (feedSize == 0) {
            showContent();
        }
        if (isDetailsVisible()) notifyEvent(AppEvent.REFRESH_DETAILS);
        onListChanged();
    }

    @Override
    protected Post removeItem(int position) {
        Post result = null;
        // With one favorite left, index 0 is removed directly, whatever the position.
        if (getFavoritesCount() == 1) {
            result = getItems().remove(0);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) getAdapter().notifyItemRemoved(toAdapterPosition(0));
        } else {
            result = super.removeItem(position);
        }
        return result;
    }

    @Override
    protected ViewHolder createViewHolder(View v, int viewType) {
        if (viewType == VIEW_TYPE_EXTRA) {
            return getFavoritesCount() > 0 ? new ItemHolder(v) : new EmptyHolder(v);
        }
        return super.createViewHolder(v, viewType);
    }

    @Override
    public synchronized void setItems(List<Post> posts) {
        //add topDeals
        posts.addAll(topDeals);
        // The caller's list is extended in place before going to the parent, so the top deals stay
        // at the tail.
        super.setItems(posts);
    }

    @Override
    public synchronized void addItems(List<Post> posts, boolean initial) {
        int topStories = getFavoritesCount();
        if (topStories > 0) {
            // insert the loaded posts in front of the top deals
            getItems().addAll(topStories, posts);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) getAdapter().notifyItemRangeInserted(toAdapterPosition(topStories), posts.size());
            // The last of the earlier favorites is rebound, since it no longer ends the section.
            if (getAdapter() != null) getAdapter().notifyItemChanged(toAdapterPosition(topStories - 1));
            // Inserting shifts positions, so cached span indices are dropped.
            if (isGridLayout()) getSpanSizeLookup().invalidateSpanIndexCache();
            if (isDetailsVisible()) notifyEvent(AppEvent.REFRESH_DETAILS);
        } else {
            // With no favorites, the list is rebuilt, and setItems appends the held top deals
            // after the new posts.
            clearItems();
            setItems(posts);
            if (isDetailsVisible()) notifyEvent(AppEvent.REFRESH_DETAILS);
            showContent();
        }
    }

    @Override
    protected void insertItem(int position, Post post) {
        if (getFavoritesCount() == 0) {
            // With no favorites, the new post goes to index 0, ahead of the top deals, whatever
            // the position.
            getItems().add(0, post);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) getAdapter().notifyItemInserted(toAdapterPosition(0));
        } else {
            super.insertItem(position, post);
        }
    }

    @Override
    protected boolean isPaginated() {
        return false;
    }
}
