/*
 * Pages through every comment from the repository and keeps them in the shared ContentCache store,
 * keyed by comment id, while the list itself reads its rows back through ContentCache.getComments.
 * refresh calls load(true), whose first page empties the stored comments before filling them
 * again, while load(false) adds further pages. The page to request is derived from how many
 * comments are already stored. Every row uses a title holder that adds the post title to the
 * comment layout from the parent class. Update times are kept per rid in the store's
 * lastPostUpdates map.
 */
package de.calbezo.app.community;

import android.view.View;
import android.widget.TextView;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import app.res.values.IdRes;

/**
 * Shows the list of all comments
 */
public class AllCommentsList extends CommentsList {

    @Inject Repository repository;

    @Override
    protected void refresh() {
        load(true);
    }

    @Override
    protected RecyclerScreenFragment<Comment>.ItemHolder createViewHolder(final View v, final int viewType) {
        // Only view type 0 is handled here, giving every row the title holder; any other type
        // returns null.
        switch (viewType) {
            case 0:
                return new TitleViewHolder(v);
            default:
                return null;
        }
    }

    @Override
    protected boolean isSectionStart(final int position) {
        // Returning false for every position keeps the list flat, without section headers.
        return false;
    }

    @Override
    protected boolean isListEmpty() {
        // The list counts as empty when either the base class says so or the cached comment map
        // has no entries.
        return super.isListEmpty() || ContentCache.getStore().comments.isEmpty();
    }

    @Override
    public List<Comment> getItems() {
        return ContentCache.getComments();
    }

    @Override
    public Screen getDetailsScreen() {
        return Screen.POST_DETAILS;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_COMMENTS;
    }

    @Override
    protected final long getLastUpdate(final String rid) {
        // A rid with no recorded time returns 0 instead of unboxing null.
        final Long timeStamp = ContentCache.getStore().lastPostUpdates.get(rid);
        return timeStamp != null ? timeStamp : 0;
    }

    @Override
    protected final void markUpdated(final String rid) {
        // Records the current wall-clock time in the same map that getLastUpdate reads.
        ContentCache.getStore().lastPostUpdates.put(rid, System.currentTimeMillis());
    }

    @Override
    protected boolean isPaginated() {
        return true;
    }

    @Override
    protected void load(final boolean initial) {
        // setup callback
        if (initial) {showLoading();} else {showLoadingMore();}
        // Captured once so that onItemsLoaded writes into the same map whose size decides the page
        // number below.
        final Map<Long, Comment> comments = ContentCache.getStore().comments;
        final PaginationCallback<Comment, CommentList> callback = new PaginationCallback<Comment, CommentList>(this, initial,
                StringRes.app_error_comments) {
            @Override
            protected void onItemsLoaded(final CommentList items) {
                // Only the first page wipes the cache; because entries are put by id, a comment
                // that arrives again replaces its earlier entry instead of adding a duplicate.
                if (initial) {
                    comments.clear();
                }
                for (final Comment item : items) {
                    comments.put(item.getId(), item);
                }
            }
        };
        // perform load
        final int page = ContentCache.categoryPageCount(comments.size(), initial);
        // Requests SMALL_PAGE_SIZE comments for the computed page on the io scheduler and delivers
        // the result on the main thread; the disposable joins the screen's set so it is tied to
        // that set's lifetime.
        getDisposables().add(repository.getComments(page, ContentCache.SMALL_PAGE_SIZE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<CommentList>() {
                    @Override
                    public void onSuccess(final CommentList result) {
                        callback.onRequestSuccess(result);
                    }
                    @Override
                    public void onError(final Throwable error) {
                        // A failure gives the pagination callback a null error, logs the throwable
                        // and shows the comments error message.
                        callback.onRequestFailure(null);
                        AppLog.error(error);
                        AllCommentsList.this.displayError(StringRes.app_error_comments);
                    }
                }));
    }

    ////////////////////////////////////
    ///////// TITLE VIEW
    ////////////////////////////////////

    private class TitleViewHolder extends ViewHolder {

        private final TextView titleView;

        private TitleViewHolder(final View v) {
            super(v);
            this.titleView = v.findViewById(IdRes.tvTitle);
            // Made visible explicitly, since these rows show the post title above the comment.
            this.titleView.setVisibility(View.VISIBLE);
        }

        @Override
        public void bind(final int position, final Comment item) {
            super.bind(position, item);
            this.titleView.setText(item.getPostTitle());
        }

    }

}
