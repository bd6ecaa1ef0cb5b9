/*
 * A tabbed pager screen. A subclass registers its pages in addPages, each with a screen, a list
 * key and a tracked action, and a FragmentStatePagerAdapter builds each page's fragment from its
 * screen, using the key as feed. The start page comes from saved state, else from an "item"
 * ordinal argument matched against the page screens, else from getDefaultPage, and is clamped to
 * the page range once the views exist. The adapter records each live page fragment in livePages by
 * position, and refresh, scroll to top, the details screen and the view toggle all act on the
 * current page's live fragment. SHOW_PAGE selects a page, REFRESH_PAGE and HOME_CLICKED stay with
 * this screen, and every other event is also sent to each live page.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.res.R;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.base.MasterDetailActivity;
import de.calbezo.core.ui.view.InterruptibleViewPager;

/**
 * A screen of pages with tabs. The subclass adds its pages in addPages, each a screen with a key
 * (the page's list key) and the action tracked when the page is chosen. SHOW_PAGE selects the
 * page of the screen its intent names; other events go on to the pages.
 */
public abstract class PagerMaster extends ScreenFragment implements Master {

    /**
     * Filled by addPages in onCreate; list order is both the tab order and the adapter's position
     * order.
     */
    private final List<Page> pages = new ArrayList<>();
    /**
     * Keyed by adapter position; instantiateItem adds an entry and destroyItem removes it, so a
     * lookup is null for a page without a fragment.
     */
    private final SparseArray<Fragment> livePages = new SparseArray<>();
    private InterruptibleViewPager viewPager;
    private TabLayout tabs;
    /**
     * Stays -1 until onCreate picks a page; getCurrentPage reads it only while no ViewPager
     * exists.
     */
    private int currentPage = -1;

    private static final class Page {
        final IScreen screen;
        final String key;
        final Action action;

        Page(IScreen screen, String key, Action action) {
            this.screen = screen;
            this.key = key;
            this.action = action;
        }
    }

    /** Adds the pages, in tab order, with addPage. */
    protected abstract void addPages();

    protected void addPage(IScreen screen, String key, Action action) {
        pages.add(new Page(screen, key, action));
    }

    protected void addTab(IScreen screen, String key, Action action) {
        addPage(screen, key, action);
    }

    /** The page shown first. */
    protected int getDefaultPage() {
        return 0;
    }

    /** Whether the user may swipe between pages. */
    protected boolean isSwipeEnabled() {
        return isPagingEnabled();
    }

    /** More than one page exists. */
    protected boolean isPagingEnabled() {
        return pages.size() > 1;
    }

    /** The tab title of a page: the string page_title_KEY, else the key. */
    protected String getTitleForKey(String key) {
        int title = AppContext.getResources().getIdentifier("page_title_" + key, "string", AppContext.getPackageName());
        return title != 0 ? AppContext.getResources().getString(title) : key;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages already present are kept, so a second onCreate on the same instance does not add
        // every page twice.
        if (pages.isEmpty()) {
            addPages();
        }
        // a screen opened with a page ordinal under "item" starts at that page
        Object page = getArguments() != null ? getArguments().get("item") : null;
        // Example: an "item" of 3 where the page at index 1 has a screen with ordinal 3 gives 1; a
        // non-number or an unmatched ordinal gives -1.
        int requested = indexOf(page instanceof Number ? ((Number) page).intValue() : -1);
        // A saved page takes precedence over the argument, and a requested page takes precedence
        // over the default.
        currentPage = savedInstanceState != null ? savedInstanceState.getInt("page", getDefaultPage())
                : requested > -1 ? requested : getDefaultPage();
    }

    private int indexOf(int ordinal) {
        for (int i = 0; i < pages.size(); i++) {
            // An ordinal of -1 never matches, and pages without a screen are skipped.
            if (ordinal > -1 && pages.get(i).screen != null && pages.get(i).screen.ordinal() == ordinal) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", getCurrentPage());
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        viewPager = view.findViewById(R.id.viewPager);
        tabs = view.findViewById(R.id.tabs);
        viewPager.setAdapter(new PageAdapter());
        // Keeps every other page alive: 4 pages give a limit of 3, while a single page still gives
        // 1.
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        if (isSwipeEnabled()) {
            viewPager.unlockSwipe();
        } else {
            viewPager.lockSwipe();
        }
        tabs.setupWithViewPager(viewPager);
        tabs.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
        // Clamps the stored page: 5 with 3 pages gives 2, and -1 gives 0; with no pages the result
        // is also 0.
        int start = Math.max(0, Math.min(currentPage, pages.size() - 1));
        viewPager.setCurrentItem(start, false);
        // Registered after setCurrentItem, so the start page is not reported here; trackPage below
        // covers it instead.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PagerMaster.this.onPageSelected(position);
            }
        });
        currentPage = start;
        trackPage(start);
    }

    @Override
    public void onDestroyView() {
        // Once the views are gone, getCurrentPage falls back to currentPage.
        viewPager = null;
        tabs = null;
        super.onDestroyView();
    }

    /** The user or SHOW_PAGE chose another page. */
    public void onPageSelected(int position) {
        currentPage = position;
        trackPage(position);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        // The shown page decides getDetailsScreen, so the activity is told that its screens
        // changed.
        if (getActivity() instanceof MasterDetailActivity) {
            ((MasterDetailActivity) getActivity()).onScreensChanged();
        }
    }

    private void trackPage(int position) {
        if (position > -1 && position < pages.size() && pages.get(position).action != null) {
            pages.get(position).action.track();
        }
    }

    public int getCurrentPage() {
        // Without a pager, returns the stored page, never below 0.
        return viewPager != null ? viewPager.getCurrentItem() : Math.max(0, currentPage);
    }

    public int getCurrentItem() {
        return getCurrentPage();
    }

    public IScreen getPageScreen(int position) {
        return position > -1 && position < pages.size() ? pages.get(position).screen : null;
    }

    public IScreen getScreenAt(int position) {
        return getPageScreen(position);
    }

    /** The shown fragment of a page's screen, or null. */
    public Fragment getPage(IScreen screen) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).screen == screen) {
                // Matches screens by identity; null when that page has no live fragment.
                return livePages.get(i);
            }
        }
        return null;
    }

    private Fragment getCurrentPageFragment() {
        return livePages.get(getCurrentPage());
    }

    /** Whether the shown page is a list that can switch between list and grid. */
    public boolean isViewToggleEnabled() {
        return getCurrentPageFragment() instanceof RecyclerScreenFragment;
    }

    /** Selects the page of a screen. */
    public void showPage(IScreen screen) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).screen == screen) {
                if (viewPager != null) {
                    // The page change listener then updates currentPage and tracks the page;
                    // without views the choice is stored for onViewCreated to apply.
                    viewPager.setCurrentItem(i, true);
                } else {
                    currentPage = i;
                }
                return;
            }
        }
    }

    @Override
    protected void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case SHOW_PAGE:
                IScreen screen = getTargetScreen(intent);
                if (screen != null) {
                    showPage(screen);
                }
                break;
            // These are handled only by this screen and are not passed to the pages.
            case REFRESH_PAGE:
            case HOME_CLICKED:
                super.handleEvent(event, intent);
                break;
            default:
                super.handleEvent(event, intent);
                // Every live page receives the event after this screen has handled it.
                for (int i = 0; i < livePages.size(); i++) {
                    forwardEvent(livePages.valueAt(i), event, intent);
                }
                break;
        }
    }

    @Override
    public void refreshContent() {
        Fragment page = getCurrentPageFragment();
        if (page instanceof ScreenFragment) {
            ((ScreenFragment) page).refreshContent();
        }
    }

    @Override
    public void scrollToTop() {
        Fragment page = getCurrentPageFragment();
        if (page instanceof ScreenFragment) {
            ((ScreenFragment) page).scrollToTop();
        }
    }

    /** The details screen of the shown page. */
    @Override
    public IScreen getDetailsScreen() {
        Fragment page = getCurrentPageFragment();
        return page instanceof Master ? ((Master) page).getDetailsScreen() : null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem filter = menu.findItem(R.id.action_filter_categories);
        // Only hides the item when the screen is not filterable; it never makes it visible.
        if (filter != null && !isFilterable()) {
            filter.setVisible(false);
        }
    }

    private class PageAdapter extends FragmentStatePagerAdapter {

        PageAdapter() {
            // Only the shown page reaches the resumed state; the neighbours kept by the offscreen
            // limit stay started.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Page page = pages.get(position);
            // Expects a non-null screen for every page the adapter shows; each call creates a
            // fresh fragment fed with the page key.
            return page.screen.create().withFeed(page.key);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitleForKey(pages.get(position).key);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may hand back an existing or restored fragment instead of calling getItem;
            // either way it is recorded at its position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            livePages.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is dropped before super removes the fragment, so lookups stop returning
            // it.
            livePages.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
