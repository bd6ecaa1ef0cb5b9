/*
 * Handles the result of one page request for a PaginatedListMaster: a first-page load replaces the
 * list, and a later load appends to it. On success it passes the items to onItemsLoaded, updates
 * the list and its last-page flag, then ends either the refresh or the page load. On error it
 * falls back to the list's cached items when there are any, and it ends the loading the same way.
 * The initial flag is fixed at construction, so one instance serves one kind of load.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.text.TextUtils;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.base.Identifiable;
import de.calbezo.core.ui.base.AppEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginationCallback<T extends Identifiable, LIST extends List<T>> extends Callback<LIST> {
    private final PaginatedListMaster<T> listMaster;
    private final boolean initialLoad;

    protected abstract void onItemsLoaded(LIST items);

    public PaginationCallback(PaginatedListMaster<T> listMaster, boolean initialLoad, int fallbackErrorTextId) {
        super(listMaster.getActivityContext(), fallbackErrorTextId);
        this.listMaster = listMaster;
        this.initialLoad = initialLoad;
    }

    @Override
    protected void onErrorStart(SpiceException spiceException) {
        // When a cache exists and the list is attached, the fallback error text id is cleared. A
        // failed first-page load then shows a copy of the cache, while a failed next-page load
        // keeps the items already shown.
        List<T> oldContent = this.listMaster.getCachedItems();
        if (this.listMaster.isAttached() && oldContent != null) {
            clearFallbackResId();
            ArrayList<T> newContent = new ArrayList<>(oldContent);
            if (isInitialLoad()) {
                this.listMaster.setItems(newContent);
            }
        }
        // Either way the matching finish call runs, so the list always leaves its loading state.
        if (isInitialLoad()) {
            this.listMaster.onRefreshFinished();
        } else {
            this.listMaster.onPageLoadFinished();
        }
    }

    protected final boolean isInitialLoad() {
        return this.initialLoad;
    }

    @Override
    public void onRequestSuccess(LIST items) {
        int size;
        int loadedItems = 0;
        if (items != null) {
            loadedItems = items.size();
            onItemsLoaded(items);
            // On a first page, pagination starts over, and an empty result marks the last page at
            // once so that scrolling requests no further page.
            if (isInitialLoad()) {
                this.listMaster.resetPagination();
                if (items.isEmpty()) {
                    this.listMaster.onLastPageLoaded();
                }
                this.listMaster.setItems(items);
                // For queries not starting with "search", details shown beside the list get
                // REFRESH_DETAILS, with the query as "text" unless it is "all_posts". For search
                // results in two-pane mode, showDetails(true, null) is called instead.
                String query = this.listMaster.getQuery();
                if (query == null || !query.startsWith("search")) {
                    if (this.listMaster.getDetails() != null && this.listMaster.isDetailsShown()) {
                        this.listMaster.sendEvent(AppEvent.REFRESH_DETAILS,
                                !TextUtils.equals(query, "all_posts") ? new Intent().putExtra("text", query) : null);
                    }
                } else if (this.listMaster.isTwoPane() && this.listMaster.isAttached()) {
                    this.listMaster.showDetails(true, null);
                }
                // Records the load time under the feed key; needsUpdate compares that time with
                // the cache duration.
                this.listMaster.onContentRefreshed();
            } else if (items.isEmpty()) {
                this.listMaster.onLastPageLoaded();
            } else {
                this.listMaster.addItems(items, true);
                // fewer items than a full page: no further pages
                if (loadedItems < ContentCache.SMALL_PAGE_SIZE) {
                    this.listMaster.onLastPageLoaded();
                }
            }
        } else {
            // A null result ends pagination only for a next-page load; a null first page leaves
            // the items and the last-page flag unchanged.
            if (!isInitialLoad()) {
                this.listMaster.onLastPageLoaded();
            }
        }
        size = loadedItems;
        if (isInitialLoad()) {
            this.listMaster.onRefreshFinished();
        } else {
            this.listMaster.onPageLoadFinished();
        }
        // Runs after onRefreshFinished, and only when the first page holds at least one item, so
        // two-pane mode can open item 0.
        if (items != null && size > 0 && isInitialLoad()) {
            this.listMaster.onFirstPageLoaded();
        }
    }
}
