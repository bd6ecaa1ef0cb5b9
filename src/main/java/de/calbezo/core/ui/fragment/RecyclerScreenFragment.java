package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.res.R;

import de.calbezo.core.api.BooleanRes;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.MasterDetailActivity;

/**
 * A screen that shows items in a RecyclerView. The adapter rows are: the extra rows of the
 * subclass (getExtraItemCount, view type -3), an empty row while the list is empty, the items, and
 * a footer while a further page loads. Tapping an item opens its details: beside the list in two
 * pane mode, else in the detail activity of the item's list type.
 */
public abstract class RecyclerScreenFragment<T> extends ScreenFragment {

    /** View type of the rows a subclass adds before the items. */
    protected static final int VIEW_TYPE_EXTRA = -3;
    private static final int VIEW_TYPE_EMPTY = -2;
    private static final int VIEW_TYPE_FOOTER = -4;

    private final List<T> items = new ArrayList<>();
    private final Object imageTag = new Object();
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private final SpanLookup spanLookup = new SpanLookup();
    private final Adapter adapter = new Adapter();
    private View progressView;
    private SwipeRefreshLayout swipeRefresh;
    private PageFooter pageFooter;
    private boolean refreshing;
    private boolean loadingMore;
    /** Read by threads that wait for the first content (volatile). */
    private volatile boolean contentLoaded;
    private int selectedPosition = -1;

    // ---------------------------------------------------------------------------------------
    // hooks

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycler;
    }

    /** The row layout of a view type; 0 for none. */
    protected int getLayoutRes(int viewType) {
        return 0;
    }

    /** The view type of the item at an item index. */
    protected int getItemViewType(int position) {
        return 0;
    }

    /** The holder of a row; the default binds nothing. */
    protected ViewHolder createViewHolder(View view, int viewType) {
        return new ItemHolder(view);
    }

    /** Lets a subclass style every row it creates. */
    protected void setupRow(View row) {
        if (row.getBackground() == null && row.isClickable()) {
            TypedArray a = row.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            row.setBackground(a.getDrawable(0));
            a.recycle();
        }
    }

    /** The rows shown before the items, such as a help button. */
    protected int getExtraItemCount() {
        return 0;
    }

    /** Whether a loading row follows the items while a further page loads. */
    protected boolean hasFooter() {
        return false;
    }

    /** Whether the list keeps getTopOffset() free above its first row. */
    protected boolean isHeaderVisible() {
        return true;
    }

    /** The space above the first row, in pixels. */
    protected int getTopOffset() {
        return 0;
    }

    protected boolean isGridMode() {
        return false;
    }

    /** The number of columns. */
    protected int getSpanCount() {
        return 1;
    }

    /** Whether a section title is drawn above the item at this index. */
    protected boolean isSectionStart(int position) {
        return false;
    }

    /** The height kept free above an item that starts a section. */
    protected int getSectionHeight(int position) {
        return (int) (24 * AppContext.getResources().getDisplayMetrics().density);
    }

    /** Whether a line is drawn under the item at this index. */
    protected boolean isDividerVisible(int position) {
        return false;
    }

    /** The corner radius of a row, for its selection mark. */
    protected float getCornerRadius(View view) {
        return 0;
    }

    protected int getEmptyLayoutRes() {
        return R.layout.item_empty;
    }

    protected int getEmptyTitleRes() {
        return 0;
    }

    protected int getEmptySubtitleRes() {
        return 0;
    }

    protected boolean isListEmpty() {
        return getItems().isEmpty();
    }

    /** Runs when the user taps the empty row, to show how the list gets its items. */
    protected void showFilterIntro() {
    }

    /** Runs after every change of the items. */
    protected void onListChanged() {
        updateEmptyState();
    }

    protected void onItemClick(View view, int position) {
        if (isSelectable(position)) {
            openDetails(view, position);
        }
    }

    protected void onItemLongClick(View view, int position) {
    }

    /** Whether the list marks and opens the details of its items. */
    protected boolean isSelectionEnabled() {
        return false;
    }

    protected boolean isSelectable(int position) {
        return isSelectionEnabled() && position > -1 && position < getItems().size();
    }

    /** The intent that opens the details of an item: its list key and position. */
    protected Intent createItemIntent(int position) {
        return new Intent().putExtra("text", getFeedKey()).putExtra("index", position);
    }

    /** Marks the item an intent names as the one whose details show. */
    protected void selectItem(Intent data) {
    }

    // ---------------------------------------------------------------------------------------
    // views

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressView = view.findViewById(R.id.progress);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null) {
            // pulling the list down reloads it; a screen that does not reload drops the spinner
            swipeRefresh.setOnRefreshListener(() -> {
                refreshContent();
                setRefreshing(isRefreshing());
            });
        }
        layoutManager = new GridLayoutManager(view.getContext(), Math.max(1, getSpanCount()));
        layoutManager.setSpanSizeLookup(spanLookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDecoration());
        if (isHeaderVisible() && getTopOffset() > 0) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() + getTopOffset(),
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.setClipToPadding(false);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // images wait while the list flings
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ImageLoader.getPicasso(view.getContext()).pauseTag(imageTag);
                } else {
                    ImageLoader.getPicasso(view.getContext()).resumeTag(imageTag);
                }
            }
        });
        restoreRefreshing();
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        progressView = null;
        swipeRefresh = null;
        pageFooter = null;
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadAdapter();
    }

    @Override
    protected void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case REFRESH_DETAILS:
                // the list hands it to the details that show one of its items
                if (getDetails() instanceof ScreenFragment) {
                    ((ScreenFragment) getDetails()).deliverEvent(event, intent);
                }
                break;
            case SELECT_DETAIL:
                if (intent != null) {
                    selectItem(intent);
                }
                break;
            default:
                super.handleEvent(event, intent);
                break;
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView getListView() {
        return recyclerView;
    }

    public RecyclerView.Adapter<ViewHolder> getAdapter() {
        return adapter;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public SpanLookup getSpanLookup() {
        return spanLookup;
    }

    public SpanLookup getSpanSizeLookup() {
        return spanLookup;
    }

    /** The footer row that shows while a further page loads, or null. */
    public PageFooter getPageFooter() {
        return pageFooter;
    }

    /** The tag of the images this list loads; they pause while it flings. */
    public Object getImageTag() {
        return imageTag;
    }

    public Object getImageOptions() {
        return getImageTag();
    }

    // ---------------------------------------------------------------------------------------
    // items

    /** The items the list shows; changes to it are shown after reloadAdapter or updateList. */
    public List<T> getItems() {
        return items;
    }

    public List<T> getDisplayedItems() {
        return getItems();
    }

    public List<T> getListItems() {
        return getItems();
    }

    public T getItemAt(int position) {
        return position > -1 && position < getItems().size() ? getItems().get(position) : null;
    }

    public void setItems(List<T> newItems) {
        if (newItems != items) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        reloadAdapter();
        onListChanged();
    }

    /** Appends a page of items; animated adds them as inserted rows, else the list rebinds. */
    public void addItems(List<T> newItems, boolean animated) {
        int start = getItems().size();
        getItems().addAll(newItems);
        if (animated && recyclerView != null && !recyclerView.isComputingLayout()) {
            adapter.notifyItemRangeInserted(toAdapterPosition(start), newItems.size());
        } else {
            reloadAdapter();
        }
        onListChanged();
    }

    protected void clearItems() {
        getItems().clear();
        reloadAdapter();
    }

    protected T removeItem(int position) {
        T item = getItems().remove(position);
        if (recyclerView != null && !recyclerView.isComputingLayout()) {
            adapter.notifyItemRemoved(toAdapterPosition(position));
        }
        onListChanged();
        return item;
    }

    protected void insertItem(int position, T item) {
        getItems().add(position, item);
        if (recyclerView != null && !recyclerView.isComputingLayout()) {
            adapter.notifyItemInserted(toAdapterPosition(position));
        }
        onListChanged();
    }

    /** Rebinds every row and adjusts the columns. */
    public void reloadAdapter() {
        if (layoutManager != null && layoutManager.getSpanCount() != Math.max(1, getSpanCount())) {
            layoutManager.setSpanCount(Math.max(1, getSpanCount()));
        }
        spanLookup.reset();
        if (recyclerView != null && !recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateList() {
        reloadAdapter();
        onListChanged();
    }

    /** The rows before the first item. */
    public int getHeaderCount() {
        return getExtraItemCount();
    }

    /** The rows after the last item. */
    public int getFooterCount() {
        return hasFooter() && loadingMore ? 1 : 0;
    }

    private int getEmptyCount() {
        return contentLoaded && !refreshing && getEmptyLayoutRes() != 0 && isListEmpty() ? 1 : 0;
    }

    /** The adapter position of an item index. */
    public int toAdapterPosition(int itemPosition) {
        return itemPosition + getHeaderCount() + getEmptyCount();
    }

    public int toListPosition(int itemPosition) {
        return toAdapterPosition(itemPosition);
    }

    /** The item index of an adapter position; negative for the rows before the items. */
    public int toItemPosition(int adapterPosition) {
        return adapterPosition - getHeaderCount() - getEmptyCount();
    }

    public int toItemIndex(int adapterPosition) {
        return toItemPosition(adapterPosition);
    }

    // ---------------------------------------------------------------------------------------
    // loading state

    protected boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the progress of a refresh: the pull-down spinner or the progress view. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (progressView != null) {
            progressView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(refreshing);
        }
        if (!refreshing) {
            updateEmptyState();
        }
    }

    /** Shows the progress again for a refresh that is still running. */
    public void restoreRefreshing() {
        setRefreshing(isRefreshing());
    }

    public void showLoading() {
        setRefreshing(true);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void showLoadingMore() {
        setLoadingMore(true);
    }

    /** Ends every loading state. */
    public void stopLoading() {
        setRefreshing(false);
        setLoadingMore(false);
    }

    public void showContent() {
        contentLoaded = true;
        stopLoading();
        reloadAdapter();
    }

    /** True once the list has shown what it loaded. */
    public boolean isContentLoaded() {
        return contentLoaded;
    }

    protected void setContentLoaded(boolean loaded) {
        contentLoaded = loaded;
    }

    protected void setLoadingMore(boolean loading) {
        if (loadingMore != loading) {
            int footers = getFooterCount();
            loadingMore = loading;
            if (recyclerView != null && !recyclerView.isComputingLayout() && footers != getFooterCount()) {
                int position = toAdapterPosition(getItems().size());
                if (loading) {
                    adapter.notifyItemInserted(position);
                } else {
                    adapter.notifyItemRemoved(position);
                }
            }
        }
    }

    /** Shows the empty row while the list is empty, and hides it otherwise. */
    public void updateEmptyState() {
        reloadAdapter();
    }

    // ---------------------------------------------------------------------------------------
    // layout

    public boolean isGridLayout() {
        return isGridMode();
    }

    public boolean isTablet() {
        return AppContext.getResources().getBoolean(BooleanRes.is_tablet);
    }

    /** The screen is at least 600 dp wide. */
    public boolean isWideScreen() {
        return AppContext.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /** The screen is narrower than 720 dp. */
    public boolean isCompactWidth() {
        return AppContext.getResources().getConfiguration().screenWidthDp < 720;
    }

    /** The list has a tablet's width for itself, so its rows split into columns. */
    public boolean isSplitLayout() {
        return isTablet() && !isTwoPane();
    }

    // ---------------------------------------------------------------------------------------
    // details

    private MasterDetailActivity getMasterDetailActivity() {
        return getActivity() instanceof MasterDetailActivity ? (MasterDetailActivity) getActivity() : null;
    }

    /** The details shown beside this list, or null. */
    public Detail getDetails() {
        MasterDetailActivity activity = getMasterDetailActivity();
        return activity != null ? activity.getDetails() : null;
    }

    public boolean isDetailsShown() {
        MasterDetailActivity activity = getMasterDetailActivity();
        return activity != null && activity.isDetailVisible() && activity.getDetails() != null;
    }

    public boolean isDetailsVisible() {
        return isDetailsShown();
    }

    /** True while details show beside the list instead of in their own activity. */
    public boolean isTwoPane() {
        MasterDetailActivity activity = getMasterDetailActivity();
        return activity != null && activity.isTwoPane();
    }

    /**
     * Shows the details an intent names ("text" the list key, "item" the id). Without an intent
     * the details beside the list are cleared.
     */
    public void showDetails(boolean show, Intent intent) {
        if (!show) {
            return;
        }
        if (intent != null) {
            sendEvent(AppEvent.LOAD_DETAILS, intent);
        } else if (getMasterDetailActivity() != null) {
            getMasterDetailActivity().clearDetails();
        }
    }

    /** Opens the details of the item at an item index. */
    public void openDetails(View view, int position) {
        Intent intent = createItemIntent(position);
        if (intent == null) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        showDetails(true, intent);
        if (recyclerView != null && !recyclerView.isComputingLayout()) {
            if (previous > -1) {
                adapter.notifyItemChanged(toAdapterPosition(previous));
            }
            adapter.notifyItemChanged(toAdapterPosition(position));
        }
    }

    // ---------------------------------------------------------------------------------------
    // rows

    /** A row of the list. */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        /** Shows what belongs at an adapter position. */
        void bindAt(int adapterPosition) {
        }

        /** Lets go of what the row showed. */
        void recycle() {
        }
    }

    /** A row that shows one item; a tap opens it, a long tap calls onItemLongClick. */
    public class ItemHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private int itemPosition = -1;

        public ItemHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /** Shows the item; rows are reused, so every view set here is set for every item. */
        public void bind(int position, T item) {
        }

        /** Lets go of what the row showed before it is reused. */
        public void unbind() {
        }

        /** The item index this row shows. */
        public int getItemPosition() {
            return itemPosition;
        }

        @Override
        void bindAt(int adapterPosition) {
            int index = toItemPosition(adapterPosition);
            if (index > -1 && index < getItems().size()) {
                itemPosition = index;
                itemView.setActivated(index == selectedPosition && isTwoPane());
                bind(index, getItems().get(index));
            } else {
                itemPosition = -1;
            }
        }

        @Override
        void recycle() {
            unbind();
        }

        @Override
        public void onClick(View v) {
            if (itemPosition > -1) {
                onItemClick(v, itemPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemPosition > -1) {
                onItemLongClick(v, itemPosition);
                return true;
            }
            return false;
        }
    }

    /** The row shown while the list is empty: getEmptyTitleRes over getEmptySubtitleRes. */
    public class EmptyHolder extends ViewHolder {
        public EmptyHolder(View view) {
            super(view);
            view.setOnClickListener(v -> showFilterIntro());
            View action = view.findViewById(R.id.bAction);
            if (action != null) {
                action.setOnClickListener(v -> showFilterIntro());
            }
        }

        @Override
        void bindAt(int adapterPosition) {
            TextView title = itemView.findViewById(R.id.tvTitle);
            TextView subtitle = itemView.findViewById(R.id.tvSubtitle);
            if (title != null && getEmptyTitleRes() != 0) {
                title.setText(getEmptyTitleRes());
            }
            if (subtitle != null && getEmptySubtitleRes() != 0) {
                subtitle.setText(getEmptySubtitleRes());
            }
        }
    }

    /** The loading row under the items while a further page loads. */
    public class PageFooter extends ViewHolder {
        private T item;

        public PageFooter(View view) {
            super(view);
        }

        @Override
        void bindAt(int adapterPosition) {
            pageFooter = this;
        }

        /** The item the footer follows, so a section that continues is not cut. */
        public void setItem(T item) {
            this.item = item;
        }

        public T getItem() {
            return item;
        }
    }

    /** The column count of each row: every row but an item takes the whole width. */
    public class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            int index = toItemPosition(position);
            return index > -1 && index < getItems().size() && adapter.getItemViewType(position) >= 0
                    ? 1 : Math.max(1, getSpanCount());
        }

        /** Forgets the computed columns after the rows changed. */
        public void reset() {
            invalidateSpanIndexCache();
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return getHeaderCount() + getEmptyCount() + getItems().size() + getFooterCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getHeaderCount()) {
                return VIEW_TYPE_EXTRA;
            }
            if (position < getHeaderCount() + getEmptyCount()) {
                return VIEW_TYPE_EMPTY;
            }
            int index = toItemPosition(position);
            if (index >= getItems().size()) {
                return VIEW_TYPE_FOOTER;
            }
            return RecyclerScreenFragment.this.getItemViewType(index);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_EMPTY) {
                return new EmptyHolder(inflater.inflate(getEmptyLayoutRes(), parent, false));
            }
            if (viewType == VIEW_TYPE_FOOTER) {
                return new PageFooter(inflater.inflate(R.layout.item_footer, parent, false));
            }
            View row = inflater.inflate(getLayoutRes(viewType), parent, false);
            setupRow(row);
            ViewHolder holder = RecyclerScreenFragment.this.createViewHolder(row, viewType);
            return holder != null ? holder : new ViewHolder(row);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindAt(position);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            holder.recycle();
            if (holder == pageFooter) {
                pageFooter = null;
            }
        }
    }

    /** Keeps the space of section titles free, draws dividers and marks the selected item. */
    private class ListDecoration extends RecyclerView.ItemDecoration {
        private final Paint dividerPaint = new Paint();
        private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();

        ListDecoration() {
            dividerPaint.setColor(AppContext.getColor(R.color.light_gray));
            selectionPaint.setColor(AppContext.getColor(R.color.accent));
            selectionPaint.setAlpha(40);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int index = toItemPosition(parent.getChildAdapterPosition(view));
            if (index > -1 && index < getItems().size() && isSectionStart(index)) {
                outRect.top = getSectionHeight(index);
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            float density = AppContext.getResources().getDisplayMetrics().density;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int index = toItemPosition(parent.getChildAdapterPosition(child));
                if (index < 0 || index >= getItems().size()) {
                    continue;
                }
                if (index == selectedPosition && isTwoPane()) {
                    float radius = getCornerRadius(child);
                    bounds.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    canvas.drawRoundRect(bounds, radius, radius, selectionPaint);
                }
                if (getSpanCount() <= 1 && isDividerVisible(index)) {
                    canvas.drawRect(child.getLeft(), child.getBottom() - density, child.getRight(), child.getBottom(), dividerPaint);
                }
            }
        }
    }
}
