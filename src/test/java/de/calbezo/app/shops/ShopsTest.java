/*
 * Tests the shops screen: the shops and coupons tabs, the shop search, the coupon redeem button
 * and the shop details. setUp starts the main activity with a stub server, posts a SHOW_SCREEN
 * event for the shops screen, and waits until that screen has a view. Tests then select a tab,
 * wait for that page's fragment and its list, compare the items with the stub server's data, and
 * follow taps into the intents that DetailSteps records. The helpers read the shared main field
 * and cast its screen to PagerMaster, so they only work once setUp's wait has seen the shops
 * screen.
 */
package de.calbezo.app.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.DetailSteps;
import de.calbezo.app.details.ShopDetailActivity;
import de.calbezo.app.details.ShopDetailPage;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainScreens;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.fragment.ScreenFragment;

import stubserver.StubServer;

/** The shops screen (shops and coupons tabs), its shop search, coupon redeeming and the shop details. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    private StubServer server;
    /**
     * Kept so tearDown can destroy the activity that setUp started.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AccountManager.setSession(null);
        controller = MainScreens.start();
        main = controller.get();
        // the shops screen is shown as the coupon links ("gutscheine") show it: through its drawer item
        AppEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.SHOPS.toIntent());
        // Both conditions are needed because selectTab and page look up views in the screen's
        // view, which exists only after the fragment has been created.
        AppRunner.waitFor("the shops screen", 10000, () -> main.getMainScreen() instanceof ShopsScreen
                && main.getMainScreen().getView() != null);
    }

    @After
    public void tearDown() throws Exception {
        // Skips the lifecycle calls when a test has already destroyed the activity.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private PagerMaster screen() {
        return (PagerMaster) main.getMainScreen();
    }

    /**
     * Matches tabs by the page each pager index holds; a page the pager lacks selects nothing and
     * does not fail.
     */
    private void selectTab(Screen page) {
        TabLayout tabs = screen().getView().findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (screen().getPageScreen(i) == page) {
                tabs.getTabAt(i).select();
            }
        }
    }

    /** The page once it shows rows. */
    private <T extends ScreenFragment> T page(Screen page, Class<T> type) throws Exception {
        AppRunner.waitFor(page + " to show", 20000, () -> type.isInstance(screen().getPage(page))
                && MainScreens.shownList(screen().getPage(page).getView()) != null);
        return type.cast(screen().getPage(page));
    }

    private static List<String> names(ShopsList shops) {
        List<String> names = new ArrayList<>();
        for (Category shop : shops.getItems()) {
            names.add(shop.getName());
        }
        return names;
    }

    @Test
    public void theShopsTabListsTheServersShops() throws Exception {
        // The shops page comes first and the coupons page second.
        assertEquals(Arrays.asList(Screen.PAGE_SHOPS, Screen.PAGE_COUPONS), Arrays.asList(screen().getPageScreen(0), screen().getPageScreen(1)));
        ShopsList shops = page(Screen.PAGE_SHOPS, ShopsList.class);
        assertEquals(Arrays.asList("Alpha Kaufhaus", "Beta Markt", "Gamma Store"), names(shops));
        assertTrue(AppRunner.texts(shops.getRecyclerView()).containsAll(Arrays.asList("Alpha Kaufhaus", "Beta Markt", "Gamma Store")));
    }

    @Test
    public void searchingAShopOpensItsDetailsWithTheServersDescription() throws Exception {
        ShopsList shops = page(Screen.PAGE_SHOPS, ShopsList.class);
        androidx.appcompat.widget.SearchView search = shops.getView().findViewById(R.id.searchView);
        // Clears earlier starts so that waitForStarted only sees the intent this search causes.
        DetailSteps.forgetStarted();
        // Submitting the query "beta" is expected to open the shop with id 32 and to mark the
        // start with the extra "shops".
        search.setQuery("beta", true);
        Intent started = DetailSteps.waitForStarted(ShopDetailActivity.class);
        assertEquals("shops", started.getStringExtra("text"));
        assertEquals(32L, started.getLongExtra("item", 0));

        ShopDetailActivity details = DetailSteps.start(ShopDetailActivity.class, started);
        ShopDetailPage page = DetailSteps.waitForPage(details, 32L, ShopDetailPage.class);
        assertEquals("Beta Markt", details.getCollapsingToolbar().getTitle().toString());
        assertTrue(description(page).contains("Elektronikmarkt"));
    }

    @Test
    public void theCouponsTabListsTheServersCouponsWhoseRedeemOpensTheCouponsLink() throws Exception {
        DetailSteps.installBrowser();
        selectTab(Screen.PAGE_COUPONS);
        CouponsList coupons = page(Screen.PAGE_COUPONS, CouponsList.class);
        List<String> titles = new ArrayList<>();
        for (Post post : coupons.getItems()) {
            titles.add(post.getTitle());
        }
        assertEquals(Arrays.asList("10 % auf alles im Alpha Kaufhaus", "5 Euro Neukundenrabatt im Gamma Store"), titles);
        // Converts item index 1 into its adapter position before looking up the view holder.
        View row = coupons.getRecyclerView().findViewHolderForAdapterPosition(coupons.toAdapterPosition(1)).itemView;
        assertTrue(AppRunner.texts(row).containsAll(Arrays.asList("Gamma Store", "5 Euro Neukundenrabatt im Gamma Store")));
        DetailSteps.forgetStarted();
        row.findViewById(R.id.bRedeem).performClick();
        // installBrowser above is what lets the view intent resolve to a browser component, which
        // the last assert checks.
        Intent browser = DetailSteps.waitForStarted("the browser", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(coupons.getItems().get(1).getLink(), browser.getDataString());
        assertTrue(browser.getDataString().endsWith("/go/107"));
        assertEquals("org.example.browser", browser.getComponent().getPackageName());
    }

    @Test
    public void aRedeemTappedWhileItsCouponIsRemovedOpensNothing() throws Exception {
        selectTab(Screen.PAGE_COUPONS);
        CouponsList coupons = page(Screen.PAGE_COUPONS, CouponsList.class);
        // The row is kept from before its item is removed, so the click below reaches a row whose
        // coupon no longer exists.
        View row = coupons.getRecyclerView().findViewHolderForAdapterPosition(coupons.toAdapterPosition(1)).itemView;
        coupons.getItems().remove(1);
        coupons.getRecyclerView().getAdapter().notifyItemRemoved(coupons.toAdapterPosition(1));
        DetailSteps.forgetStarted();
        row.findViewById(R.id.bRedeem).performClick();
        // Checks on the application that nothing was started, so a start from any activity would
        // fail the test.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTappedCouponShowsItsShop() throws Exception {
        selectTab(Screen.PAGE_COUPONS);
        CouponsList coupons = page(Screen.PAGE_COUPONS, CouponsList.class);
        DetailSteps.forgetStarted();
        coupons.getRecyclerView().findViewHolderForAdapterPosition(coupons.toAdapterPosition(0)).itemView.performClick();
        Intent started = DetailSteps.waitForStarted(ShopDetailActivity.class);
        // Tapping the first coupon opens the shop with id 106, with "coupons" as the extra.
        assertEquals("coupons", started.getStringExtra("text"));
        assertEquals(106L, started.getLongExtra("item", 0));

        ShopDetailActivity details = DetailSteps.start(ShopDetailActivity.class, started);
        ShopDetailPage page = DetailSteps.waitForPage(details, 106L, ShopDetailPage.class);
        assertEquals("Alpha Kaufhaus", details.getCollapsingToolbar().getTitle().toString());
        assertTrue(description(page).contains("Ein Versandhaus mit breitem Sortiment"));
    }

    /** The HTML the page's description shows. */
    private static String description(ShopDetailPage page) {
        return shadowOf(MainScreens.find(page.getView(), WebView.class)).getLastLoadDataWithBaseURL().data;
    }
}
