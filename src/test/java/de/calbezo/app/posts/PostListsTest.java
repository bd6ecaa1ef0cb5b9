/*
 * Exercises the post lists reachable from the main screen under Robolectric, some tests under
 * other app variants chosen through @Config(application). setUp starts the stub server, clears the
 * session and starts MainActivity through MainScreens. tearDown destroys the activity unless a
 * test already did, then stops the server. The helpers find a page either inside a PagerMaster
 * main screen or as the main screen itself, wait until its rows are laid out, scroll rows into
 * view and tap popup-menu entries. Tests then open detail activities through DetailSteps and
 * compare what is shown with the server's data.
 */
package de.calbezo.app.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.Config;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.AppRunner;
import de.calbezo.app.Variants;
import de.calbezo.app.base.BottomTab;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.BonusDealDetailPage;
import de.calbezo.app.details.DetailSteps;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.MyBonusDealDetailPage;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.details.ShopDetailActivity;
import de.calbezo.app.details.ShopDetailPage;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainScreens;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.fragment.ScreenFragment;

import stubserver.StubServer;

/** The post lists besides the deals of DEAL_DOCTOR: magazine, favourites with top deals, bonus deals, push results; MONSTER_DEALZ's my bonus deals. */
@RunWith(RobolectricTestRunner.class)
public class PostListsTest {

    private StubServer server;
    /**
     * Typed to MainActivity, so get() needs no cast here.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // Starts every test logged out; the login test logs in itself.
        AccountManager.setSession(null);
        controller = MainScreens.start();
        main = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Only drives the lifecycle down if the activity is not yet destroyed.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    /** The page of the main screen's pager, once it shows the server's items. */
    private PostsList page(Screen screen) throws Exception {
        // Found, loaded, non-empty and with laid-out children: the last check ensures rows exist
        // on screen, not just items in memory.
        AppRunner.waitFor(screen + " to load", 20000, () -> {
            PostsList list = find(screen);
            return list != null && list.isContentLoaded() && !list.getItems().isEmpty()
                    && list.getRecyclerView() != null && list.getRecyclerView().getChildCount() > 0;
        });
        // Looked up again because the lambda's local list is not visible here.
        return find(screen);
    }

    private PostsList find(Screen screen) {
        // On a pager main screen the page is looked up by its Screen; otherwise the main screen
        // itself must be a PostsList for that Screen. Anything else gives null, which keeps the
        // waits polling.
        if (main.getMainScreen() instanceof PagerMaster) {
            Object page = ((PagerMaster) main.getMainScreen()).getPage(screen);
            return page instanceof PostsList ? (PostsList) page : null;
        }
        return main.getMainScreen() instanceof PostsList && main.getMainScreen().getScreen() == screen
                ? (PostsList) main.getMainScreen() : null;
    }

    /**
     * Read from the items, not the views, so it includes posts whose rows are not laid out.
     */
    private static List<String> titles(PostsList list) {
        List<String> titles = new ArrayList<>();
        for (Post post : list.getItems()) {
            titles.add(post.getTitle());
        }
        return titles;
    }

    /** The row of the list at the adapter position, scrolled into view. */
    private static View row(PostsList list, int adapterPosition) throws Exception {
        RecyclerView recycler = list.getRecyclerView();
        // RecyclerView only binds holders for positions on screen, so the row is scrolled to first
        // and findViewHolderForAdapterPosition is polled until it is non-null.
        recycler.scrollToPosition(adapterPosition);
        AppRunner.waitFor("the row", 5000, () -> recycler.findViewHolderForAdapterPosition(adapterPosition) != null);
        return recycler.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    /** Taps the entry of the shown popup menu that has the title. */
    private static void tapPopupItem(String title) throws Exception {
        // The popup is taken from the application shadow's latest popup window, which must also be
        // showing.
        AppRunner.waitFor("the popup menu", 5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ListView entries = MainScreens.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Menu titles are CharSequences, so String.valueOf turns them into strings before
            // comparing; a null title becomes "null" rather than failing.
            if (title.equals(String.valueOf(((MenuItem) entries.getAdapter().getItem(i)).getTitle()))) {
                // Clicks the entry's view with its position as both position and id, then returns
                // after one pass through waitFor.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                AppRunner.waitFor("the menu's answer", 1000, () -> true);
                return;
            }
        }
        // Reached only if no entry matched, and names the missing title.
        throw new AssertionError("no entry " + title);
    }

    /** Appends a deal the server sent without a date and price to the shown list, and gives its row. */
    private View undatedDealRow() throws Exception {
        AppRunner.waitFor("the list", 20000, () -> MainScreens.find(main, PostsList.class) != null
                && MainScreens.find(main, PostsList.class).isContentLoaded() && !MainScreens.find(main, PostsList.class).getItems().isEmpty());
        PostsList list = MainScreens.find(main, PostsList.class);
        // Parsed with the app's own Gson builder so the post is built as a server answer would be;
        // the JSON has only id, type and title, with no date or price.
        list.addItems(new ArrayList<>(Arrays.asList(de.calbezo.core.api.Api.gsonBuilder.create()
                .fromJson("{\"id\": 990, \"type\": \"post\", \"title\": \"Deal ohne Datum\"}", Post.class))), false);
        // Converts the last item's index into the adapter position used to look up its row holder.
        View row = row(list, list.toAdapterPosition(list.getItems().size() - 1));
        // The row's texts go into the failure message so a mismatch shows what was rendered.
        assertTrue(AppRunner.texts(row).toString(), AppRunner.texts(row).contains("Deal ohne Datum"));
        return row;
    }

    @Test
    public void aDealWithoutADateIsListed() throws Exception {
        // Passes if the undated deal binds to a row that shows its title.
        undatedDealRow();
    }

    @Test
    @Config(application = Variants.MeinBaby123.class)
    public void theBabyAppListsADealWithoutADateAndHidesItsMissingPrice() throws Exception {
        // Under this variant the empty price view is gone, not just blank.
        assertEquals(View.GONE, undatedDealRow().findViewById(R.id.tvPrice).getVisibility());
    }

    @Test
    public void theMagazineTabShowsTheServersArticles() throws Exception {
        MainScreens.openTab(main, BottomTab.MAGAZINE);
        // The tab switch replaces the main screen asynchronously.
        AppRunner.waitFor("the magazine", 10000, () -> main.getMainScreen() instanceof MagazinePagerPosts);
        PostsList magazine = page(Screen.PAGE_MAGAZINE);
        assertEquals(Arrays.asList("So findest du den richtigen Kaffeevollautomaten"), titles(magazine));
        assertTrue(AppRunner.texts(magazine.getRecyclerView()).contains("So findest du den richtigen Kaffeevollautomaten"));
    }

    @Test
    public void aDealFavouritedInTheListShowsInTheFavouritesAboveTheTopDeals() throws Exception {
        PostsList deals = page(Screen.PAGE_CATEGORIZED_DEALS);
        // An item index, converted to an adapter position before the row lookup.
        int index = titles(deals).indexOf("Kaffeevollautomat mit Milchsystem");
        // The long click opens the popup menu that tapPopupItem then searches.
        row(deals, deals.toAdapterPosition(index)).performLongClick();
        tapPopupItem(main.getString(StringRes.menu_action_favorite));
        // 101 is that deal's id in the server data, stored under the "deals" list key.
        assertTrue(ContentCache.isFavorite(101L, "deals"));

        ((PagerMaster) main.getMainScreen()).deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_FAVORITES.toIntent());
        // Switches the pager to the favourites page through the same event the app uses.
        PostsList favorites = page(Screen.PAGE_FAVORITES);
        // Exact order and length: the one favourite, then the single top deal.
        AppRunner.waitFor("the favourite and the top deals", 20000,
                () -> titles(favorites).equals(Arrays.asList("Kaffeevollautomat mit Milchsystem", "Top-Deal: Tablet 10 Zoll")));
        AppRunner.waitFor("the rows", 5000, () -> AppRunner.texts(favorites.getRecyclerView()).contains("Top-Deal: Tablet 10 Zoll"));
        List<String> shown = AppRunner.texts(favorites.getRecyclerView());
        // Checks the order on screen as well, since the items alone do not prove how rows are laid
        // out.
        assertTrue(shown.toString(), shown.indexOf("Kaffeevollautomat mit Milchsystem") < shown.indexOf("Top-Deal: Tablet 10 Zoll"));
        // the top deals start the section of the editors' favourites
        assertEquals(main.getString(StringRes.editorial_favorites), favorites.getSectionTitle(1));
        // Position 1 is the first top deal, directly after the favourite at 0.
        assertTrue(favorites.isSectionStart(1));
    }

    @Test
    @Config(application = Variants.MyTopDeals.class)
    public void theAccountsFavouritesShowRightAfterLoginOnANewDevice() throws Exception {
        // Logs in on a device that has no local favourites, so any favourite shown comes from the
        // account.
        MainScreens.logIn(main, "anna", "anna-pass-1");
        ((PagerMaster) main.getMainScreen()).deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_FAVORITES.toIntent());
        PostsList favorites = page(Screen.PAGE_FAVORITES);
        AppRunner.waitFor("anna's favourite", 20000, () -> titles(favorites).contains("Kaffeevollautomat mit Milchsystem"));
        // The request log is the failure message; the app must have sent a PATCH to user 1's
        // favourites.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("PATCH /users/1/favorites")));
        // After the login the server holds exactly deal 101 for that user.
        assertEquals(Arrays.asList(101L), server.favorites(1));
    }

    @Test
    public void theBonusDealsShowTheServersBonusDealsAndTheHelpRowOpensTheHelp() throws Exception {
        MainScreens.tapDrawer(main, DrawerItem.BONUS_DEALS);
        PostsList bonus = page(Screen.PAGE_BONUS_DEALS);
        assertEquals(Arrays.asList("50 Euro Bonus beim Girokonto"), titles(bonus));
        View help = null;
        // Walks adapter positions rather than items, because the help row is not a post, and stops
        // at the first row with an action button.
        for (int i = 0; i < bonus.getRecyclerView().getAdapter().getItemCount() && help == null; i++) {
            View row = row(bonus, i);
            if (row.findViewById(R.id.bAction) != null) {
                help = row;
            }
        }
        assertNotNull("the help row", help);
        assertTrue(AppRunner.texts(help).contains(main.getString(StringRes.menu_action_bonus_deals_help)));
        // Clicks the action's parent layout where the row has one, otherwise the button itself.
        View target = help.findViewById(R.id.lActionParent) != null ? help.findViewById(R.id.lActionParent) : help.findViewById(R.id.bAction);
        target.performClick();
        AppRunner.waitFor("the help", 10000, () -> main.getCurrentScreen() != null
                && main.getCurrentScreen().getScreen() == Screen.BONUS_DEALS_HELP);
        // The help opens as the current screen, checked by its Screen above.
        ScreenFragment helpPage = (ScreenFragment) main.getCurrentScreen();
        AppRunner.waitFor("the help's page", 10000, () -> helpPage.getView() != null
                && MainScreens.find(helpPage.getView(), WebView.class) != null);
        // the questions and answers the server's data hold
        WebView web = MainScreens.find(helpPage.getView(), WebView.class);
        // The shadow records the last HTML handed to loadDataWithBaseURL, which holds the server's
        // text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Fragen und Antworten"));
        assertTrue(AppRunner.texts(helpPage.getView()).contains(main.getString(StringRes.bonus_deals_questions_headline)));
    }

    @Test
    public void thePushResultsShowThePushedPosts() throws Exception {
        // Pushed in the order 105 then 110; the list must show 110 first.
        ContentCache.addPushNewPost(105, "Gratis-Probe Babycreme");
        ContentCache.addPushNewPost(110, "Tagesgeld oder Festgeld?");
        // DEAL_DOCTOR opens its feed for pushes; the apps without one open this list through its drawer item
        AppEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PUSH_RESULTS.toIntent());
        // The event goes to the active activities, which swap their main screen to the push
        // results.
        AppRunner.waitFor("the push results", 10000, () -> main.getMainScreen() instanceof PushResultsList);
        PostsList pushed = page(Screen.PUSH_RESULTS);
        // the server's posts of the pushed ids, the latest push first
        assertEquals(Arrays.asList("Tagesgeld oder Festgeld?", "Gratis-Probe Babycreme"), titles(pushed));
        AppRunner.waitFor("the rows", 5000, () -> AppRunner.texts(pushed.getRecyclerView()).containsAll(titles(pushed)));
        // the shop of the second, although the first has none
        ShopDetailActivity shop = DetailSteps.start(ShopDetailActivity.class,
                new Intent(main, ShopDetailActivity.class).putExtra("text", "push").putExtra("item", 105L));
        // 105 is the first pushed post, opened in the shop details under the "push" list key.
        DetailSteps.waitForPage(shop, 105L, ShopDetailPage.class);
        // The title comes from the shop the server sends for post 105.
        assertEquals("Gamma Store", shop.getCollapsingToolbar().getTitle().toString());
    }

    @Test
    public void aBonusDealOpensWithItsBonusAndConditions() throws Exception {
        MainScreens.tapDrawer(main, DrawerItem.BONUS_DEALS);
        PostsList bonus = page(Screen.PAGE_BONUS_DEALS);
        // Clears earlier recorded intents so waitForStarted sees only the one this tap starts.
        DetailSteps.forgetStarted();
        row(bonus, bonus.toAdapterPosition(0)).performClick();
        // The intent is captured first and then started by hand through DetailSteps.
        Intent started = DetailSteps.waitForStarted(PortraitPostDetailActivity.class);
        // The "text" extra carries the key of the list the post was opened from.
        assertEquals("bonus_deals", started.getStringExtra("text"));
        PortraitPostDetailActivity details = DetailSteps.start(PortraitPostDetailActivity.class, started);
        // 112 is the bonus deal's id in the server data.
        BonusDealDetailPage page = DetailSteps.waitForPage(details, 112L, BonusDealDetailPage.class);
        AppRunner.waitFor("the bonus", 10000, () -> AppRunner.texts(page.getView()).toString()
                .contains("50 € Startguthaben nach dem ersten Geldeingang"));
        WebView conditions = page.getView().findViewById(R.id.wvConditions);
        assertEquals(View.VISIBLE, conditions.getVisibility());
        // The conditions arrive as an HTML list that is loaded into the WebView.
        assertTrue(shadowOf(conditions).getLastLoadDataWithBaseURL().data.contains("<li>Mindestens drei Monate Kontoführung</li>"));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tvDisclaimer).getVisibility());
    }

    @Test
    @Config(application = Variants.MonsterDealz.class)
    public void myBonusDealsShowTheServicesDealsAndOneOpensWithItsOffer() throws Exception {
        MainScreens.tapDrawer(main, DrawerItem.MY_BONUS_DEALS);
        // Waits both for the list fragment and for its shown list view, since the items load after
        // the fragment appears.
        AppRunner.waitFor("my bonus deals", 20000, () -> MainScreens.find(main, MyBonusDealsList.class) != null
                && MainScreens.shownList(MainScreens.find(main, MyBonusDealsList.class).getView()) != null);
        MyBonusDealsList list = MainScreens.find(main, MyBonusDealsList.class);
        List<String> labels = new ArrayList<>();
        for (MyBonusDeal deal : list.getItems()) {
            labels.add(deal.getLabel());
        }
        // Labels in the order the service returned them.
        assertEquals(Arrays.asList("50 € Girokonto-Bonus", "75 € Wechselbonus"), labels);
        DetailSteps.installBrowser();
        DetailSteps.forgetStarted();
        // The first item's row, looked up by its converted adapter position.
        list.getRecyclerView().findViewHolderForAdapterPosition(list.toAdapterPosition(0)).itemView.performClick();
        Intent started = DetailSteps.waitForStarted(MyBonusDealDetailActivity.class);
        assertEquals("my_bonus_deals", started.getStringExtra("text"));
        MyBonusDealDetailActivity details = DetailSteps.start(MyBonusDealDetailActivity.class, started);
        // 301 is the first deal's id.
        MyBonusDealDetailPage page = DetailSteps.waitForPage(details, 301L, MyBonusDealDetailPage.class);
        assertEquals("50 € Girokonto-Bonus", details.getCollapsingToolbar().getTitle().toString());
        assertTrue(AppRunner.texts(page.getView()).containsAll(Arrays.asList("Girokonto mit 50 Euro Bonus", "Drei Monate Geldeingang")));

        // the offer's link comes from the service, asked with the signed token
        page.getView().findViewById(R.id.bAction).performClick();
        Intent offer = DetailSteps.waitForStarted("the offer", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // Only the end of the link is compared, so the host part before it may vary.
        assertTrue(offer.getDataString(), offer.getDataString().endsWith("/go/bonus/giro-50?host=bank.example.org"));
        // the second deal, opened under another list key
        MyBonusDealDetailActivity second = DetailSteps.start(MyBonusDealDetailActivity.class,
                new Intent(main, MyBonusDealDetailActivity.class).putExtra("text", "bonus_deals").putExtra("item", 302L));
        // Opened with 302 under the "bonus_deals" key; a null page leaves the compared title null
        // instead of reading the toolbar.
        assertEquals("75 € Wechselbonus", DetailSteps.waitForPage(second, 302L, MyBonusDealDetailPage.class) != null
                ? second.getCollapsingToolbar().getTitle().toString() : null);
    }
}
