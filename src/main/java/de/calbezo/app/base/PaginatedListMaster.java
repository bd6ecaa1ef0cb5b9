package de.calbezo.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.ui.base.Config;

import de.calbezo.core.base.Identifiable;
import de.calbezo.core.ui.fragment.Master;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

public abstract class PaginatedListMaster<T extends Identifiable> extends RecyclerScreenFragment<T> implements Master {
    protected long getItemId(T t) {
        return t.getId();
    }

    @Override
    protected void selectItem(Intent data) {
        // A missing extra reads as 0, so nothing is selected unless an item has id 0.
        long itemId = data.getLongExtra("item", 0);
        // Matches on getId(), and the first match wins.
        for (T t : getItems()) {
            if (t.getId() == itemId) {
                getListView().scrollToPosition(toListPosition(getItems().indexOf(t)));
                return;
            }
        }
    }

    @Override
    protected Intent createItemIntent(int position) {
        Intent intent = new Intent().putExtra("text", getQuery());
        long itemId = 0;
        // An out-of-range position, such as -1, sends no "item" extra but still passes id 0 to
        // isItemAllowed.
        if (position > -1 && position < getItems().size()) {
            itemId = getItemId((T) getItems().get(position));
            intent.putExtra("item", itemId);
        }
        // A null result means no intent is opened for this position.
        return !isItemAllowed(itemId) ? null : intent;
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    protected boolean isItemAllowed(long itemId) {
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // loading: a refresh loads the first page, scrolling to the end loads the next one. What a
    // list loaded is cached by its subclass (getCachedItems), and it reloads when that is older
    // than the list's cache duration (Config.listCacheResolver).

    /** When each list key was last loaded, for lists that keep no time of their own. */
    private static final Map<String, Long> LAST_UPDATES = new HashMap<>();
    /** When each list key was first shown in this process; newer items count as new. */
    private static final Map<String, Long> LAST_SEEN = new HashMap<>();
    /** Rows before the end at which the next page is requested. */
    private static final int LOAD_MORE_THRESHOLD = 3;

    private boolean lastPageLoaded;

    /** Loads the first page (initial) or the next one, and hands the result to a PaginationCallback. */
    protected abstract void load(boolean initial);

    /** The key the list's details look the items up by. */
    public String getQuery() {
        return getFeedKey();
    }

    protected String getCacheKey() {
        return getFeedKey();
    }

    /** What the cache holds for this list, or null without a cache. */
    public List<T> getCachedItems() {
        return null;
    }

    /** Reads the list's settings from its arguments before the view exists. */
    public void readPreferences(Bundle arguments) {
    }

    /** Lets a subclass inject its dependencies as the list attaches. */
    public void injectAndAttach(Context context) {
    }

    @Override
    public void onAttach(Context context) {
        injectAndAttach(context);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readPreferences(getArguments());
        if (getFeedKey() != null && !LAST_SEEN.containsKey(getFeedKey())) {
            LAST_SEEN.put(getFeedKey(), System.currentTimeMillis());
        }
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    loadMoreIfNeeded();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // after the subclass has set up its views
        loadContent();
    }

    @Override
    public void onPause() {
        resetSearch();
        super.onPause();
    }

    /** Ends a search in the list when the user leaves it. */
    protected void resetSearch() {
    }

    /** Shows the cached items and reloads them when they are missing or too old. */
    protected void loadContent() {
        List<T> cached = getCachedItems();
        if (cached != null && !cached.isEmpty()) {
            setItems(cached);
            setContentLoaded(true);
        }
        if (needsReload()) {
            refresh();
        } else {
            showContent();
        }
    }

    /** Loads the first page again. */
    protected void refresh() {
        resetPagination();
        showLoading();
        load(true);
    }

    public void reload() {
        refresh();
    }

    public void reloadItems() {
        refresh();
    }

    @Override
    public void refreshContent() {
        if (isRefreshEnabled() && isViewCreated()) {
            refresh();
        }
    }

    /** Whether the list reloads on the user's request (REFRESH_PAGE) or when the app's data changed. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    private void loadMoreIfNeeded() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null || !hasNextPage() || isRefreshing() || isLoadingMore() || getItems().isEmpty()) {
            return;
        }
        LinearLayoutManager layoutManager = getLayoutManager();
        int last = layoutManager.findLastVisibleItemPosition();
        if (last >= getAdapter().getItemCount() - 1 - LOAD_MORE_THRESHOLD) {
            showLoadingMore();
            load(false);
        }
    }

    /** Ready to start a load: the view exists and no load runs. */
    public boolean isReady() {
        return isViewCreated() && !isRefreshing() && !isLoadingMore();
    }

    protected boolean needsReload() {
        List<T> cached = getCachedItems();
        return cached == null || cached.isEmpty() || needsUpdate(getFeedKey());
    }

    /** Whether what was loaded under the key is older than the key's cache duration. */
    protected boolean needsUpdate(String key) {
        long duration = Config.listCacheResolver != null
                ? Config.listCacheResolver.getCacheDuration(key) : MetaData.DEFAULT_DURATION;
        return System.currentTimeMillis() - getLastUpdate(key) > duration;
    }

    /** When the key was last loaded; 0 when never. */
    protected long getLastUpdate(String key) {
        Long time = LAST_UPDATES.get(key);
        return time != null ? time : 0L;
    }

    protected void markUpdated(String key) {
        LAST_UPDATES.put(key, System.currentTimeMillis());
    }

    /** When the user first saw this list in this run; items after it are new. */
    public long getLastSeenTime() {
        Long time = LAST_SEEN.get(getFeedKey());
        return time != null ? time : 0L;
    }

    /** Whether the list loads further pages. */
    protected boolean isPaginated() {
        return true;
    }

    public boolean hasNextPage() {
        return isPaginated() && !lastPageLoaded;
    }

    public boolean isLastPageLoaded() {
        return lastPageLoaded;
    }

    /** Whether items exist before the first loaded one, so the list does not count as empty. */
    protected boolean hasMoreComments() {
        return false;
    }

    @Override
    protected boolean isListEmpty() {
        return super.isListEmpty() && !hasMoreComments();
    }

    protected void setLoadedAll(boolean loadedAll) {
        lastPageLoaded = loadedAll;
    }

    public void onLastPageLoaded() {
        setLoadedAll(true);
    }

    public void resetPagination() {
        setLoadedAll(false);
    }

    public void onRefreshFinished() {
        setContentLoaded(true);
        stopLoading();
        onListChanged();
    }

    public void onPageLoadFinished() {
        setLoadingMore(false);
    }

    /** The first page arrived: in two pane mode the first item shows when no details do. */
    public void onFirstPageLoaded() {
        if (isTwoPane() && isAttached() && !isDetailsShown() && isSelectable(0)) {
            openDetails(null, 0);
        }
    }

    /** The first page was loaded anew, so the list counts as fresh. */
    public void onContentRefreshed() {
        markUpdated(getFeedKey());
    }
}
