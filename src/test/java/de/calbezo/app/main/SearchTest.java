/*
 * Drives the main screen's search action under Robolectric against a stub server started before
 * each test. search() expands the menu's search item and submits a query. waitForResults then
 * polls until a SearchResultsPosts screen is current and has finished loading. The tests check the
 * server's request log, the navigator's back stack count, the bottom bar's visibility and which
 * screen is main or current, before and after going back.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.DealsListPosts;
import de.calbezo.app.posts.SearchResultsPosts;
import de.calbezo.core.ui.fragment.ScreenFragment;

import stubserver.StubServer;

/** The search box of the main screen, and the results screen it pushes over the deals. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StubServer server;
    private ActivityController<Activity> controller;
    /**
     * The launched activity, cast once and shared by the helpers and tests.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        controller = MainFlow.launch();
        activity = (MainActivity) controller.get();
    }

    @After
    public void tearDown() throws Exception {
        MainFlow.finish(controller);
        if (server != null) {
            server.shutdown();
        }
    }

    /** Opens the search box and submits a query, as the user types it and presses enter. */
    private void search(String query) throws Exception {
        // The options menu may not be built right after launch, so the item is polled for before
        // use.
        AppRunner.waitFor("the search item", 5000, () -> MainFlow.menuItem(activity, R.id.action_search) != null);
        MenuItem item = MainFlow.menuItem(activity, R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // The condition is always true, so this only gives the submit a pass through waitFor
        // before the caller continues.
        AppRunner.waitFor("the search's answer", 2000, () -> true);
    }

    private SearchResultsPosts waitForResults() throws Exception {
        // All three conditions are needed: the screen must be results, its first load done and no
        // further page loading, so that the items are stable when read.
        AppRunner.waitFor("the results", 20000, () -> activity.getCurrentScreen() instanceof SearchResultsPosts
                && ((SearchResultsPosts) activity.getCurrentScreen()).isContentLoaded()
                && !((SearchResultsPosts) activity.getCurrentScreen()).isLoadingMore());
        return (SearchResultsPosts) activity.getCurrentScreen();
    }

    @Test
    public void aQueryShowsTheServersResultsOverTheDealsUntilBack() throws Exception {
        ScreenFragment deals = activity.getMainScreen();
        search("Kaffeevollautomat");
        SearchResultsPosts results = waitForResults();
        // The rows are counted from the views, not the items, so this waits until both results are
        // laid out.
        AppRunner.waitFor("the rows", 5000, () -> MainFlow.shownTitles(results.getRecyclerView()).size() == 2);
        assertEquals(Arrays.asList("Kaffeevollautomat mit Milchsystem", "So findest du den richtigen Kaffeevollautomaten"),
                MainFlow.shownTitles(results.getRecyclerView()));
        // The first request asks for page 1 with 15 posts per page.
        assertTrue(server.requests().toString().contains("GET /search/posts?q=Kaffeevollautomat&page=1&per_page=15"));
        // pushed over the deals: the deals stay the main screen, the bottom bar and action button go
        assertSame(deals, activity.getMainScreen());
        // Exactly one screen is pushed over the deals.
        assertEquals(1, activity.getNavigator().getBackStackCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomNavigation).getVisibility());
        assertFalse(results.isActionButtonVisible());

        // a second query on the results screen shows its results there
        search("Regenschirm");
        // The same results screen reloads for the new query, so its titles are polled until they
        // switch to the single new result.
        AppRunner.waitFor("the new results", 20000, () -> MainFlow.titles(results).equals(
                Collections.singletonList("Regenschirm sturmfest")));
        assertSame(results, activity.getCurrentScreen());
        // The second query reuses the pushed screen instead of pushing another, so the count stays
        // 1.
        assertEquals(1, activity.getNavigator().getBackStackCount());

        // back returns to the deals
        activity.onBackPressed();
        // Waits for both the screen type and the categorized deals page to show, because going
        // back restores them asynchronously.
        AppRunner.waitFor("the deals", 20000, () -> activity.getCurrentScreen() instanceof DealsListPosts
                && MainFlow.shows(MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS)));
        assertSame(deals, activity.getCurrentScreen());
        assertEquals(0, activity.getNavigator().getBackStackCount());
        AppRunner.waitFor("the bottom bar", 5000, () -> activity.findViewById(R.id.bottomNavigation).getVisibility() == View.VISIBLE);
        // The deals page still holds its first page of 15 items after coming back.
        assertEquals(15, MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS).getItems().size());
    }

    @Test
    public void aOneLetterQuerySearchesNothing() throws Exception {
        ScreenFragment deals = activity.getMainScreen();
        // A one-letter query is checked at once: no screen is pushed and no /search/ request
        // reaches the server.
        search("K");
        assertSame(deals, activity.getCurrentScreen());
        assertEquals(0, activity.getNavigator().getBackStackCount());
        assertFalse(server.requests().toString().contains("/search/"));
    }
}
