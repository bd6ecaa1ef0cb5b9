/*
 * Runs the app under Robolectric against a fresh StubServer that setUp starts for each test and
 * tearDown shuts down. Each test launches through launch(), which keeps the activity controller so
 * tearDown can end the activity. serverDeals rebuilds the expected front-page order from the
 * server's own posts, and the tests compare it with what the deals page loaded. selectTab and
 * pageIndex move the pager to a screen through its tab row, then wait until that page's list shows
 * rows.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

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
import de.calbezo.app.posts.PostsList;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.PagerMaster;

import stubserver.StubServer;

/** The main screen of DEAL_DOCTOR with the server's deals: start, paging, refresh and the grid toggle. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Only posts of these types count as deals; they match the types=post%2Cuserdeal%2Cmagazin
     * parameter the first test expects in the request.
     */
    private static final List<String> DEAL_TYPES = Arrays.asList("post", "userdeal", "magazin");

    private StubServer server;
    /**
     * Stays null until a test calls launch(); MainFlow.finish skips a null controller, so tearDown
     * also works for a test that never launched.
     */
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is ended before the server shuts down, so it no longer takes the app's
        // events while the server goes away.
        MainFlow.finish(controller);
        // Null only when startServer threw in setUp.
        if (server != null) {
            server.shutdown();
        }
    }

    /** The server's front-page deals in its order: the fixed ones first, then the newest. */
    private List<Long> serverDeals() {
        List<JsonObject> deals = new ArrayList<>();
        // A post counts only if it has "frontpage" set to true and a type from DEAL_TYPES; every
        // post is assumed to carry a "type".
        for (JsonObject post : server.posts()) {
            if (post.has("frontpage") && post.get("frontpage").getAsBoolean()
                    && DEAL_TYPES.contains(post.get("type").getAsString())) {
                deals.add(post);
            }
        }
        // Fixed deals sort before all others whatever their date; within each group the date
        // strings are compared as text in descending order, so a later string in the same format
        // comes first.
        deals.sort((a, b) -> {
            boolean fixedA = a.has("fixed") && a.get("fixed").getAsBoolean();
            boolean fixedB = b.has("fixed") && b.get("fixed").getAsBoolean();
            return fixedA != fixedB ? (fixedA ? -1 : 1) : b.get("date").getAsString().compareTo(a.get("date").getAsString());
        });
        List<Long> ids = new ArrayList<>();
        for (JsonObject deal : deals) {
            ids.add(deal.get("id").getAsLong());
        }
        return ids;
    }

    private MainActivity launch() throws Exception {
        controller = MainFlow.launch();
        return (MainActivity) controller.get();
    }

    private int pageIndex(PagerMaster pager, Screen screen) {
        // Returns the first position whose screen matches; the loop has no end of its own, so the
        // screen must be one of the pager's pages.
        for (int i = 0; ; i++) {
            if (pager.getPageScreen(i) == screen) {
                return i;
            }
        }
    }

    private void selectTab(MainActivity activity, Screen screen) throws Exception {
        TabLayout tabs = activity.getMainScreen().getView().findViewById(R.id.tabs);
        // The tab at a position selects the pager page at the same position.
        tabs.getTabAt(pageIndex(MainFlow.pager(activity), screen)).select();
        MainFlow.waitForList(activity, screen);
    }

    @Test
    public void theAppStartsWithTheServersDeals() throws Exception {
        MainActivity activity = launch();

        assertTrue(activity.getMainScreen() instanceof DealsListPosts);
        assertEquals("Deals", activity.getSupportActionBar().getTitle().toString());
        PostsList deals = MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS);
        assertEquals("the deals page is shown first", 0, MainFlow.pager(activity).getCurrentPage());
        // the first page of the server's deals (15 a page), the fixed deal on top
        List<Long> expected = serverDeals().subList(0, 15);
        // The ids are compared as sets because the page's order is not checked here; together with
        // the size of 15, this means exactly the first fifteen server deals, each once.
        assertEquals(new HashSet<>(expected), new HashSet<>(MainFlow.ids(deals)));
        assertEquals(15, deals.getItems().size());
        // The request log is the message, so a failure shows what the app actually asked for.
        assertTrue(server.requests().toString(), server.requests().toString()
                .contains("GET /posts/post?page=1&per_page=15&frontpage=1&types=post%2Cuserdeal%2Cmagazin"));
        // The rows on screen are read as well as the items, so this checks what the adapter bound,
        // not only the loaded data.
        List<String> shown = MainFlow.shownTitles(deals.getRecyclerView());
        assertEquals("Bluetooth-Kopfhörer mit Geräuschunterdrückung", shown.get(0));
        assertEquals("Kaffeevollautomat mit Milchsystem", shown.get(1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        MainActivity activity = launch();
        PostsList deals = MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS);
        List<Long> all = serverDeals();
        // With more than 15 but fewer than 30 deals there are exactly two pages; for example 20
        // deals load as 15 and then 5.
        assertTrue("the seed holds two pages of deals", all.size() > 15 && all.size() < 30);
        assertEquals(15, deals.getItems().size());

        RecyclerView list = deals.getRecyclerView();
        // One large scroll reaches the end of the list, which makes the list ask for the next
        // page.
        list.scrollBy(0, 100000);
        // The count alone is not enough; the wait also needs loading to have stopped before the
        // sets are compared.
        AppRunner.waitFor("the second page", 20000, () -> deals.getItems().size() == all.size() && !deals.isLoadingMore());
        assertEquals("every deal once", new HashSet<>(all), new HashSet<>(MainFlow.ids(deals)));
        // A set as large as the whole list means no deal was added twice.
        assertEquals(all.size(), new HashSet<>(MainFlow.ids(deals)).size());
        assertTrue(server.requests().toString().contains("page=2&per_page=15"));

        // the second page was not full, so it was the last: further scrolling asks for no page
        assertFalse(deals.hasNextPage());
        // Scrolls again on each try, because the second page's rows are laid out only after its
        // items arrive.
        AppRunner.waitFor("the rows of the second page", 5000, () -> {
            list.scrollBy(0, 100000);
            return MainFlow.shownTitles(list).contains("Regenschirm sturmfest");
        });
        // Reaching the end of a short last page must not ask for a third.
        assertFalse(server.requests().toString().contains("page=3"));
    }

    @Test
    public void refreshShowsADealTheServerGotMeanwhile() throws Exception {
        MainActivity activity = launch();
        selectTab(activity, Screen.PAGE_USER_DEALS);
        PostsList userDeals = MainFlow.page(activity, Screen.PAGE_USER_DEALS);
        assertEquals(Arrays.asList("Bio-Kaffeebohnen 1 kg im Angebot"), MainFlow.titles(userDeals));

        // The deal goes straight to the server over HTTP, so the app learns of it only by
        // reloading.
        MainFlow.submitUserDeal(server.port(), "Handmixer zum Sparpreis");
        // the user pulls the page down
        MainScreens.pullDown(userDeals.getRecyclerView());
        // pullDown casts the same parent, so the list must sit directly inside a
        // SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) userDeals.getRecyclerView().getParent();
        // pullDown has already called onRefresh, so the spinner keeps turning until the reload
        // finishes.
        assertTrue("the spinner turns while it reloads", swipe.isRefreshing());

        AppRunner.waitFor("the new deal", 20000, () -> MainFlow.titles(userDeals).contains("Handmixer zum Sparpreis"));
        // The new deal lands above the older one.
        assertEquals(Arrays.asList("Handmixer zum Sparpreis", "Bio-Kaffeebohnen 1 kg im Angebot"), MainFlow.titles(userDeals));
        assertFalse(swipe.isRefreshing());
        // Waits separately for the row, since the items change before the rows are laid out again.
        AppRunner.waitFor("its row", 5000, () -> MainFlow.shownTitles(userDeals.getRecyclerView()).contains("Handmixer zum Sparpreis"));
    }

    @Test
    public void comingBackAfterTheServersListsChangedReloadsTheShownList() throws Exception {
        MainActivity activity = launch();
        selectTab(activity, Screen.PAGE_USER_DEALS);
        PostsList userDeals = MainFlow.page(activity, Screen.PAGE_USER_DEALS);
        assertFalse(MainFlow.titles(userDeals).contains("Eierkocher für sechs Eier"));

        // the user leaves the app; meanwhile a deal reaches the server, which marks its lists changed
        controller.pause().stop();
        MainFlow.submitUserDeal(server.port(), "Eierkocher für sechs Eier");
        // Nothing pulls the list after resuming, so the reload comes from returning to the screen
        // alone.
        controller.start().resume();

        AppRunner.waitFor("the new deal", 20000, () -> MainFlow.titles(userDeals).contains("Eierkocher für sechs Eier"));
        assertEquals("Eierkocher für sechs Eier", MainFlow.titles(userDeals).get(0));
    }

    @Test
    public void theGridToggleShowsTheListsInColumnsAndBack() throws Exception {
        MainActivity activity = launch();
        // The test relies on the list layout being the default at start.
        assertFalse(Preferences.isGridLayout());
        selectTab(activity, Screen.PAGE_USER_DEALS);
        // The toggle builds a new pager, so the old instance is kept to notice the swap.
        PagerMaster before = MainFlow.pager(activity);

        MainFlow.tapMenuItem(activity, R.id.action_toggle_view);
        // Both conditions are needed: the new pager must be in place and its user-deals page must
        // show rows.
        AppRunner.waitFor("the deals in a grid", 20000, () -> activity.getMainScreen() != before
                && MainFlow.shows(MainFlow.page(activity, Screen.PAGE_USER_DEALS)));
        assertTrue(Preferences.isGridLayout());
        PagerMaster grid = MainFlow.pager(activity);
        assertTrue(grid instanceof DealsListPosts);
        assertEquals("the page shown stays", pageIndex(grid, Screen.PAGE_USER_DEALS), grid.getCurrentPage());
        // The grid shows two columns.
        assertEquals(2, ((GridLayoutManager) MainFlow.page(activity, Screen.PAGE_USER_DEALS).getLayoutManager()).getSpanCount());
        // The other page also has to load in the new pager before its layout can be checked.
        MainFlow.waitForList(activity, Screen.PAGE_CATEGORIZED_DEALS);
        RecyclerView deals = MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS).getRecyclerView();
        assertEquals(2, ((GridLayoutManager) deals.getLayoutManager()).getSpanCount());

        MainFlow.tapMenuItem(activity, R.id.action_toggle_view);
        AppRunner.waitFor("the deals in a list", 20000, () -> activity.getMainScreen() != grid
                && MainFlow.shows(MainFlow.page(activity, Screen.PAGE_USER_DEALS)));
        assertFalse(Preferences.isGridLayout());
        assertNotSame(grid, activity.getMainScreen());
        // Back in list mode the page still uses a GridLayoutManager, now with a single column.
        assertEquals(1, ((GridLayoutManager) MainFlow.page(activity, Screen.PAGE_USER_DEALS).getLayoutManager()).getSpanCount());
    }
}
