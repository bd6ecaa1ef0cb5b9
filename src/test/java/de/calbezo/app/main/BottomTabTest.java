/*
 * Checks the bottom navigation bar of the main screen under Robolectric against a fresh stub
 * server. Taps on bar positions switch the main screen between the deals pager and the magazine,
 * and the drawer selection and the bar's current item follow along. A tap on the tab already shown
 * sends its pager back to its first page. Each test starts the main activity through MainFlow and
 * finishes both it and the server afterwards.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.DealsListPosts;
import de.calbezo.app.posts.MagazinePagerPosts;
import de.calbezo.core.ui.fragment.PagerMaster;

import stubserver.StubServer;

/** The bottom tabs of DEAL_DOCTOR. */
@RunWith(RobolectricTestRunner.class)
public class BottomTabTest {

    private StubServer server;
    private ActivityController<Activity> controller;
    private MainActivity activity;
    /**
     * Looked up once in setUp and shared by the tests and by tapTab.
     */
    private AHBottomNavigation bar;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        controller = MainFlow.launch();
        activity = (MainActivity) controller.get();
        bar = activity.findViewById(R.id.bottomNavigation);
    }

    @After
    public void tearDown() throws Exception {
        MainFlow.finish(controller);
        // The server is null if setUp failed before starting it; shutdown is then skipped.
        if (server != null) {
            server.shutdown();
        }
    }

    /** Taps the tab at a position of the bar, as the user does. */
    private void tapTab(int position) throws Exception {
        // A click on the bar's view at that position stands in for the user's tap.
        bar.getViewAtPosition(position).performClick();
        AppRunner.waitFor("the tab's answer", 2000, () -> true);
    }

    @Test
    public void theMagazineTabShowsTheServersMagazine() throws Exception {
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar holds four tabs, shown in the order listed below, and opens on the deals.
        assertEquals(4, bar.getItemsCount());
        assertEquals(Arrays.asList("Deals", "Magazine", "Chat", "My feed"), Arrays.asList(bar.getItem(0).getTitle(activity),
                bar.getItem(1).getTitle(activity), bar.getItem(2).getTitle(activity), bar.getItem(3).getTitle(activity)));
        assertEquals(0, bar.getCurrentItem());

        tapTab(1);
        // The switch is done only once the main screen is the magazine pager and its magazine page
        // shows.
        AppRunner.waitFor("the magazine", 20000, () -> activity.getMainScreen() instanceof MagazinePagerPosts
                && MainFlow.shows(MainFlow.page(activity, Screen.PAGE_MAGAZINE)));
        assertSame(DrawerItem.MAGAZINE, activity.getSelectedDrawerItem());
        assertEquals(1, bar.getCurrentItem());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(Arrays.asList("So findest du den richtigen Kaffeevollautomaten"),
                MainFlow.titles(MainFlow.page(activity, Screen.PAGE_MAGAZINE)));
        // The magazine loads its first page of 15 posts from the server.
        assertTrue(server.requests().toString().contains("GET /posts/magazin?page=1&per_page=15"));

        tapTab(0);
        // Going back to position 0 puts the deals pager in place again and selects its drawer
        // item.
        AppRunner.waitFor("the deals again", 20000, () -> activity.getMainScreen() instanceof DealsListPosts
                && MainFlow.shows(MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS)));
        assertSame(DrawerItem.DEALS, activity.getSelectedDrawerItem());
        assertEquals(0, bar.getCurrentItem());
    }

    @Test
    public void tappingTheShownTabReturnsToItsFirstPage() throws Exception {
        PagerMaster deals = MainFlow.pager(activity);
        TabLayout tabs = deals.getView().findViewById(R.id.tabs);
        // Another page is chosen first, so the tab tap has something to reset.
        tabs.getTabAt(2).select();
        MainFlow.waitForList(activity, Screen.PAGE_USER_DEALS);
        assertSame(Screen.PAGE_USER_DEALS, deals.getPageScreen(deals.getCurrentPage()));

        tapTab(0);
        AppRunner.waitFor("the first page", 5000, () -> deals.getCurrentPage() == 0);
        // The pager is sent back to page 0 without being replaced by a new screen.
        assertSame("the screen stays", deals, activity.getMainScreen());
        assertSame(Screen.PAGE_CATEGORIZED_DEALS, deals.getPageScreen(0));
    }
}
