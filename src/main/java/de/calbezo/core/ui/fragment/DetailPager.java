package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.res.R;

import de.calbezo.core.base.Identifiable;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.base.MasterDetailActivity;
import de.calbezo.core.ui.base.ToolbarActivity;

/**
 * Swipes through the items of one list, one page each. The list key ("text") names the list the
 * subclass loads in loadItems, and the id ("item") the item shown first. SELECT_DETAIL moves to
 * another item, REFRESH_DETAILS loads the list again.
 */
public abstract class DetailPager<T extends Identifiable> extends ScreenFragment implements Detail {

    private final List<T> items = new ArrayList<>();
    private String listKey;
    private String subtitle;
    private T selectedItem;
    private int currentPosition = -1;
    private ViewPager viewPager;
    private ContentLoadingProgressBar loadingIndicator;
    private Adapter adapter;

    /** Loads the items of the list key with setItems. */
    protected abstract void loadItems();

    /** The page of the item at an index. */
    protected abstract Fragment createPage(int index);

    /** Runs after loadItems. */
    protected void onDataLoaded() {
    }

    /** Runs when another page shows; fromUser when the user swiped. */
    protected void onPageChanged(int position, boolean fromUser) {
    }

    /** Tracks the view of the shown item. */
    protected void trackView() {
    }

    /** Brings the options menu up to date with the shown item. */
    protected void updateMenuState() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /** Whether pages far from the shown one let go of their content (preloadPages). */
    protected boolean hasSlidingPages() {
        return false;
    }

    /** Keeps the content of the pages near the shown one; keepNearby false lets all go. */
    protected void preloadPages(int selectedPageIndex, boolean keepNearby) {
    }

    /** The space above the pages' content: the toolbar. */
    protected int getOffsetHeight() {
        return ToolbarActivity.getToolbarHeight();
    }

    /** The space the pages keep free above their content (getOffsetHeight). */
    public int getPageOffset() {
        return getOffsetHeight();
    }

    /** The list key a REFRESH_DETAILS must name to reload the pages; null takes any. */
    public String getSelectedKey() {
        return getListKey();
    }

    // ---------------------------------------------------------------------------------------
    // selection

    @Override
    public long getSelectedId() {
        return selectedItem != null ? selectedItem.getId() : 0;
    }

    public long getCurrentPostId() {
        return getSelectedId();
    }

    /**
     * The index of the selected item, -1 when it is not among the items. The item's own id counts:
     * a pager may report another id as selected (getSelectedId), e.g. the post a shop came with.
     */
    protected int findSelectedIndex() {
        long id = selectedItem != null ? selectedItem.getId() : 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void selectById(long id) {
        for (T item : items) {
            if (item.getId() == id) {
                setSelectedItem(item);
                setCurrentPosition(findSelectedIndex());
                return;
            }
        }
    }

    /** Selects by an id given as text; an empty id is ignored. */
    public void selectById(String id) {
        if (!TextUtils.isEmpty(id)) {
            selectById(Long.parseLong(id.trim()));
        }
    }

    @Override
    public boolean isSelected() {
        return getSelectedItem() != null;
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    public T getCurrentItem() {
        return getSelectedItem();
    }

    public void setSelectedItem(T item) {
        selectedItem = item;
    }

    public void setCurrentItem(T item) {
        setSelectedItem(item);
    }

    public int getCurrentPosition() {
        return viewPager != null ? viewPager.getCurrentItem() : currentPosition;
    }

    @Override
    public void setCurrentPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        currentPosition = position;
        selectedItem = items.get(position);
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        } else if (viewPager != null) {
            // without the view the pager selects the item once it exists (onViewCreated)
            onSelectionChanged(position, false);
        }
    }

    public void setCurrentPage(int position) {
        setCurrentPosition(position);
    }

    // ---------------------------------------------------------------------------------------
    // list

    public String getListKey() {
        return listKey != null ? listKey : getFeedKey();
    }

    public String getFeed() {
        return getListKey();
    }

    public void setFeed(String feed) {
        listKey = feed;
    }

    /** Shows the items of another list. */
    @Override
    public void setSource(String source) {
        if (!TextUtils.equals(source, getListKey()) || items.isEmpty()) {
            listKey = source;
            reloadItems();
        }
    }

    /** A search query becomes the list the pages come from. */
    public void setQuery(String query) {
        setSource(query);
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> newItems) {
        if (newItems != items) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        notifyPagesChanged();
    }

    private void reloadItems() {
        loadItems();
        onDataLoaded();
        notifyPagesChanged();
        updatePager();
    }

    public void notifyPagesChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Moves the pager to the selected item. */
    public void updatePager() {
        int index = findSelectedIndex();
        if (index > -1) {
            setCurrentPosition(index);
        } else if (!items.isEmpty() && getCurrentPosition() < 0) {
            setCurrentPosition(0);
        }
        if (loadingIndicator != null && !items.isEmpty()) {
            loadingIndicator.hide();
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ContentLoadingProgressBar getLoadingIndicator() {
        return loadingIndicator;
    }

    // ---------------------------------------------------------------------------------------
    // host

    /** The pager is the screen of its own detail activity. */
    public boolean isStandalone() {
        return getActivity() instanceof DetailActivity;
    }

    /** The pager is the main content of its activity rather than a pane beside a list. */
    public boolean isPrimaryScreen() {
        return !(getActivity() instanceof MasterDetailActivity)
                || ((MasterDetailActivity) getActivity()).getCurrentScreen() == this;
    }

    public boolean isSinglePage() {
        return items.size() == 1;
    }

    /** The pager shows on screen. */
    public boolean isPageVisible() {
        return isVisible() && isResumed();
    }

    // ---------------------------------------------------------------------------------------
    // life cycle

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_detail_pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadItems();
        onDataLoaded();
        long id = getItemId();
        if (id != 0) {
            selectById(id);
        }
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        viewPager = view.findViewById(R.id.viewPager);
        loadingIndicator = view.findViewById(R.id.progress);
        adapter = new Adapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private boolean dragged;

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragged = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                onSelectionChanged(position, dragged);
                dragged = false;
            }
        });
        if (items.isEmpty()) {
            loadingIndicator.show();
        } else {
            int index = findSelectedIndex();
            int start = index > -1 ? index : Math.max(0, currentPosition);
            viewPager.setCurrentItem(start, false);
            onSelectionChanged(start, false);
        }
    }

    @Override
    public void onDestroyView() {
        if (hasSlidingPages() && viewPager != null) {
            preloadPages(viewPager.getCurrentItem(), false);
        }
        viewPager = null;
        loadingIndicator = null;
        adapter = null;
        super.onDestroyView();
    }

    private void onSelectionChanged(int position, boolean fromUser) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        currentPosition = position;
        selectedItem = items.get(position);
        onPageChanged(position, fromUser);
        trackView();
        updateMenuState();
        if (hasSlidingPages()) {
            preloadPages(position, true);
        }
        Intent selection = new Intent().putExtra("text", getListKey()).putExtra("item", getSelectedId());
        if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).onDetailSelected(getListKey(), getSelectedId());
        } else if (fromUser && getActivity() instanceof MasterDetailActivity) {
            sendEvent(AppEvent.DETAIL_SELECTED, selection);
        }
    }

    @Override
    protected void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case SELECT_DETAIL:
                if (intent != null) {
                    String source = intent.getStringExtra("text");
                    if (source != null) {
                        setSource(source);
                    }
                    selectById(intent.getLongExtra("item", 0));
                }
                break;
            case REFRESH_DETAILS:
                String key = intent != null ? intent.getStringExtra("text") : null;
                if (key == null || getSelectedKey() == null || TextUtils.equals(key, getSelectedKey())) {
                    long selected = getSelectedId();
                    reloadItems();
                    selectById(selected);
                }
                break;
            default:
                super.handleEvent(event, intent);
                for (Fragment page : getChildFragmentManager().getFragments()) {
                    forwardEvent(page, event, intent);
                }
                break;
        }
    }

    private class Adapter extends FragmentStatePagerAdapter {

        Adapter() {
            super(DetailPager.this.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are rebuilt after the items changed
            return PagerAdapter.POSITION_NONE;
        }
    }
}
