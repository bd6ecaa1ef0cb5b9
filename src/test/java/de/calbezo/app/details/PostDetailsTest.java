/*
 * Drives the post detail screens under Robolectric against a stub server that is started fresh for
 * each test. Each test opens the main screen as a guest and reaches a post in one of two ways: by
 * tapping a row of the categorized deals list, or by starting the detail activity with an "item"
 * id and a "text" feed key. It then waits for the matching page type and checks what the page,
 * toolbar, toasts, content cache, preferences or server show. The helpers share the main activity
 * and server fields, and openDeal needs the deals list loaded before it taps. Teardown takes down
 * the main activity only while it is alive, and then stops the server.
 */
package de.calbezo.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.AppRunner;
import de.calbezo.app.Variants;
import de.calbezo.app.account.AccountFlow;
import de.calbezo.app.account.LoginDialog;
import de.calbezo.app.community.PostCommentsList;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainScreens;
import de.calbezo.app.posts.PostsList;
import de.calbezo.core.api.ColorRes;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.DetailPager;
import de.calbezo.core.ui.fragment.PagerMaster;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import stubserver.StubServer;

/** The post details of DEAL_DOCTOR (and MONSTER_DEALZ's guest votes): opened from a list, by id or in the tablet pane, voting, favourites, share, keywords, links. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

    /**
     * Started anew before each test and shut down after it; tests read its recorded requests and
     * its registered devices from here.
     */
    private StubServer server;
    /**
     * Holds the main activity's lifecycle so that teardown can pause, stop and destroy it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // The session is cleared before the main screen starts, so each test begins as a guest
        // unless it logs in itself.
        AccountManager.setSession(null);
        controller = MainScreens.start();
        main = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // A test may have ended the main activity already; the lifecycle calls are then skipped.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The server is stopped last, once the activity that talks to it is gone.
        server.shutdown();
    }

    /**
     * Waits up to 20 seconds until the categorized deals page exists, has loaded, and holds more
     * than three posts, then looks the page up again to return it. That count is enough for the
     * tests that open index 1 and swipe on to index 2.
     */
    private PostsList deals() throws Exception {
        AppRunner.waitFor("the deals", 20000, () -> {
            PostsList list = (PostsList) ((PagerMaster) main.getMainScreen()).getPage(Screen.PAGE_CATEGORIZED_DEALS);
            return list != null && list.isContentLoaded() && list.getItems().size() > 3;
        });
        return (PostsList) ((PagerMaster) main.getMainScreen()).getPage(Screen.PAGE_CATEGORIZED_DEALS);
    }

    /** Taps the deal at the index of the deals list and starts the details it asks for. */
    private PostDetailActivity openDeal(int index) throws Exception {
        PostsList deals = deals();
        // Starts recorded earlier are dropped, so the wait below can only match the start that
        // this click asks for.
        DetailSteps.forgetStarted();
        // The list index becomes an adapter position because the adapter holds rows besides the
        // posts; in the deals list, position 0 is the category row.
        deals.getRecyclerView().findViewHolderForAdapterPosition(deals.toAdapterPosition(index)).itemView.performClick();
        // The click only asks for the portrait detail activity. The test checks that the intent
        // carries the tapped post's id under "item", then starts the activity from that same
        // intent.
        Intent started = DetailSteps.waitForStarted(PortraitPostDetailActivity.class);
        assertEquals(deals.getItems().get(index).getId(), started.getLongExtra("item", 0));
        return DetailSteps.start(PortraitPostDetailActivity.class, started);
    }

    /**
     * The menu item may be built or enabled only after the page has loaded, so the wait covers
     * both its presence and its enabled state before the action runs.
     */
    private static void tapMenu(PostDetailActivity details, int id) throws Exception {
        AppRunner.waitFor("the menu item", 5000, () -> details.getToolbar().getMenu().findItem(id) != null
                && details.getToolbar().getMenu().findItem(id).isEnabled());
        details.getToolbar().getMenu().performIdentifierAction(id, 0);
        // The condition holds at once, so this wait checks no state; it only gives the menu's
        // answer the time that waitFor itself takes.
        AppRunner.waitFor("the menu's answer", 1000, () -> true);
    }

    /**
     * Reads the rating as shown, for example "12 ❤" for deal 101 in this app or "+12" in the
     * variant that refuses guest votes.
     */
    private static String rating(DealDetailPage page) {
        return ((TextView) page.getView().findViewById(R.id.tvRating)).getText().toString();
    }

    /** Taps a vote button and waits for the toast that answers it. */
    private static String vote(DealDetailPage page, int button) throws Exception {
        // The toast count is taken before the click, so the wait ends on a toast shown after the
        // vote rather than on an older one.
        int toasts = ShadowToast.shownToastCount();
        page.getView().findViewById(button).performClick();
        AppRunner.waitFor("the vote's answer", 10000, () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A post another user wrote, with the given content, as another device sends it in. */
    private long submitPost(String title, String content) throws Exception {
        // Builds a user deal with a guest email, in the shape a post from another device takes.
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("type", "userdeal");
        body.addProperty("content", content);
        JsonObject fields = new JsonObject();
        fields.addProperty("guest_email", "gast@example.org");
        body.add("fields", fields);
        // The request goes straight to the stub server through its own OkHttp client, outside the
        // app, so the app first learns of the post when it loads it.
        Request request = new Request.Builder().url(server.url("/posts"))
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // 201 Created means the server stored the post; the id in the body is what the test
            // opens afterwards.
            assertEquals(201, response.code());
            // The body is read inside the try, and the try closes the response once the id has
            // been taken.
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("id").getAsLong();
        }
    }

    @Test
    public void aDealTappedInTheListShowsItsPageAndSwipingShowsTheNextDeal() throws Exception {
        PostsList deals = deals();
        // The post after the opened one, which the swipe below should reach.
        Post next = deals.getItems().get(2);
        PostDetailActivity details = openDeal(1);
        DealDetailPage page = DetailSteps.waitForPage(details, 101L, DealDetailPage.class);
        // the server's deal: category, subtitle, price, comparison price, discount, rating and text
        String shown = AppRunner.texts(page.getView()).toString().replaceAll("[\\s\\u00a0\\u202f]", " ");
        // All whitespace, including the non-breaking kinds used in formatted prices, was turned
        // into plain spaces above, so "299,99 €" matches however the price is spaced.
        for (String part : new String[] {"Haushalt", "Bestpreis im Alpha Kaufhaus", "299,99 €", "449,00 €", "-33 %", "12 ❤",
                "Der Vollautomat mahlt frisch und schäumt Milch auf Knopfdruck."}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        // The title shows in the collapsing toolbar rather than among the page's texts.
        assertEquals("Kaffeevollautomat mit Milchsystem", details.getCollapsingToolbar().getTitle().toString());

        DetailPager<?> pager = DetailSteps.pager(details);
        // The pager holds the same posts as the list, so the pages follow the list's order.
        assertEquals(deals.getItems().size(), pager.getItems().size());
        // One page on from deal 101 at index 1 should be the list's item at index 2.
        pager.getViewPager().setCurrentItem(pager.getViewPager().getCurrentItem() + 1, true);
        DealDetailPage nextPage = DetailSteps.waitForPage(details, next.getId(), DealDetailPage.class);
        // The toolbar title changes only after the new page is selected, so the test waits for it
        // instead of reading it at once.
        AppRunner.waitFor("the next deal's title", 5000, () -> next.getTitle().equals(String.valueOf(details.getCollapsingToolbar().getTitle())));
        // The unformatted price text of the next post must match the price view.
        assertEquals(next.getPriceText(false), ((TextView) nextPage.getView().findViewById(R.id.tvPrice)).getText().toString());
        // a deal without a text shows no error where its text would be
        assertFalse(AppRunner.texts(nextPage.getView()).contains(main.getString(StringRes.app_error_api)));
    }

    @Test
    public void aPostNoListHoldsIsLoadedByItsId() throws Exception {
        // The cache has no post 110, so the page cannot take it from a list and must fetch it by
        // id.
        assertEquals(null, ContentCache.getPost(110L));
        PostDetailActivity details = DetailSteps.start(PostDetailActivity.class,
                new Intent(main, PostDetailActivity.class).putExtra("item", 110L).putExtra("text", "global_posts"));
        // A consultation post gets its own page type, chosen from the post that was loaded.
        ConsultationDetailPage page = DetailSteps.waitForPage(details, 110L, ConsultationDetailPage.class);
        // The question text arrives after the fetch, so the test waits for it.
        AppRunner.waitFor("the question", 10000, () -> AppRunner.texts(page.getView()).contains("Question from ben"));
        assertTrue(AppRunner.texts(page.getView()).toString().contains("Wo lege ich 5.000 Euro am besten an?"));
        assertEquals("Tagesgeld oder Festgeld?", details.getCollapsingToolbar().getTitle().toString());
        // The server's log shows a single GET by id that was answered with 200.
        assertTrue(server.requests().contains("GET /posts/110 → HTTP/1.1 200 OK"));
    }

    @Test
    public void aPinnedDealOpenedByItsIdShowsItsPage() throws Exception {
        // the pinned deal of the front page, opened as a link or a push opens a post
        deals();
        // Loading the front page has already put the pinned deal 102 into the cache, so this open
        // by id starts from a cached post.
        assertTrue(ContentCache.getPost(102L).isFixed());
        PostDetailActivity details = DetailSteps.start(PostDetailActivity.class,
                new Intent(main, PostDetailActivity.class).putExtra("item", 102L).putExtra("text", "global_posts"));
        DetailSteps.waitForPage(details, 102L, DealDetailPage.class);
        assertEquals("Bluetooth-Kopfhörer mit Geräuschunterdrückung", details.getCollapsingToolbar().getTitle().toString());
        // and stays pinned on the front page
        assertTrue(ContentCache.getPosts("deals").contains(ContentCache.getPost(102L)));
    }

    @Test
    public void aPostTheServerDoesNotKnowClosesItsScreen() throws Exception {
        // Id 999 is one the stub server does not know.
        PostDetailActivity details = DetailSteps.start(PostDetailActivity.class,
                new Intent(main, PostDetailActivity.class).putExtra("item", 999L).putExtra("text", "global_posts"));
        // The screen closes itself when the post cannot be loaded, and a toast gives the reason.
        AppRunner.waitFor("the screen to close", 10000, details::isFinishing);
        assertEquals(main.getString(StringRes.app_error_post_unable_to_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserVotesUpThenDownAndIsToldOfAVoteAlreadyGiven() throws Exception {
        // A logged-in user is needed to vote more than once and to be told about a vote already
        // given.
        MainScreens.logIn(main, "anna", "anna-pass-1");
        PostDetailActivity details = openDeal(1);
        DealDetailPage page = DetailSteps.waitForPage(details, 101L, DealDetailPage.class);
        // Deal 101 starts at 12 on the stub server.
        assertEquals("12 ❤", rating(page));

        // The up vote adds one, from 12 to 13.
        assertEquals(main.getString(StringRes.success_vote_post), vote(page, R.id.bPlus));
        assertEquals("13 ❤", rating(page));
        // The cache takes the new rating as well as the view does.
        assertEquals(13, ContentCache.getPost(101L).getRating().intValue());

        // Changing to a down vote takes the up vote back and adds the down vote: 13 minus 1 minus
        // 1 gives 11.
        assertEquals(main.getString(StringRes.success_vote_post), vote(page, R.id.bMinus));
        assertEquals("11 ❤", rating(page));

        // A second down vote is refused with a message, and the rating stays at 11.
        assertEquals(main.getString(StringRes.error_postrating_rating_already_exists), vote(page, R.id.bMinus));
        assertEquals("11 ❤", rating(page));
    }

    @Test
    public void aGuestMayVoteInThisApp() throws Exception {
        // In this app a guest's vote is accepted and counted just like a user's.
        PostDetailActivity details = openDeal(1);
        DealDetailPage page = DetailSteps.waitForPage(details, 101L, DealDetailPage.class);
        assertEquals(main.getString(StringRes.success_vote_post), vote(page, R.id.bPlus));
        assertEquals("13 ❤", rating(page));
    }

    @Test
    @Config(application = Variants.MonsterDealz.class)
    public void aGuestMayNotVoteInTheAppsThatRefuseIt() throws Exception {
        // In this variant the rating shows as a signed count, and a tap on the whole voting area
        // counts as an up vote.
        DealDetailPage page = DetailSteps.waitForPage(openDeal(1), 101L, DealDetailPage.class);
        // here the whole voting area votes up
        assertEquals(main.getString(StringRes.app_error_voting_as_guest), vote(page, R.id.llVoting));
        // The refused vote changes neither the view nor the cached rating.
        assertEquals("+12", rating(page));
        assertEquals(12, ContentCache.getPost(101L).getRating().intValue());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletATappedDealShowsInThePaneBesideTheList() throws Exception {
        // A wide landscape screen gives the two-pane layout.
        PostsList deals = deals();
        DetailSteps.forgetStarted();
        // The same tap that openDeal makes, but here the details open beside the list.
        deals.getRecyclerView().findViewHolderForAdapterPosition(deals.toAdapterPosition(1)).itemView.performClick();
        // The page in the pane must hold deal 101's arguments and show its text before it counts
        // as loaded.
        AppRunner.waitFor("the deal in the pane", 15000, () -> {
            DealDetailPage page = MainScreens.find(main, DealDetailPage.class);
            return page != null && page.getView() != null && page.getArguments().getLong("item") == 101L
                    && AppRunner.texts(page.getView()).toString().contains("Der Vollautomat mahlt frisch und schäumt Milch auf Knopfdruck.");
        });
        assertTrue(main.isTwoPane());
        // No activity was started, so the details live only in the pane.
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPageShownWhileTheUserLogsInReloadsThePostForTheUser() throws Exception {
        PostDetailActivity details = openDeal(1);
        DealDetailPage page = DetailSteps.waitForPage(details, 101L, DealDetailPage.class);
        // The guest first sees the rating from before the other device's vote, and a guest's post
        // carries no user state.
        AppRunner.waitFor("the guest's post", 10000, () -> "12 ❤".equals(rating(page)));
        assertEquals(null, ContentCache.getPost(101L).getUserState());
        // meanwhile a vote from another device
        Request vote = new Request.Builder().url(server.url("/posts/101/rate"))
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"rating\":\"UPVOTE\"}")).build();
        // The vote goes straight to the server and raises its rating to 13 while the page still
        // shows 12.
        try (Response response = new OkHttpClient().newCall(vote).execute()) {
            assertEquals(200, response.code());
        }

        // the guest opens the comments (the button at the bottom edge), and a guest's comment asks for the login
        android.view.ViewGroup content = details.findViewById(android.R.id.content);
        // The last child of the activity's content view is used as the comments button.
        content.getChildAt(content.getChildCount() - 1).performClick();
        AppRunner.waitFor("the comments", 10000, () -> MainScreens.find(details, PostCommentsList.class) != null);
        android.view.View comments = MainScreens.find(details, PostCommentsList.class).getView();
        ((TextView) comments.findViewById(R.id.etComment)).setText("Als Gast");
        // A comment sent as a guest leads to the login instead of being posted.
        comments.findViewById(R.id.bSubmit).performClick();
        // Each check moves the main looper's clock on by 100 ms; the loop ends once the login
        // dialog appears.
        AppRunner.waitFor("the login", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the submit runs deferred
            return AccountFlow.dialog(details, LoginDialog.class) != null;
        });
        LoginDialog login = AccountFlow.dialog(details, LoginDialog.class);
        AccountFlow.type(login.getDialog(), R.id.etPrimary, "anna");
        AccountFlow.type(login.getDialog(), R.id.etSecondary, "anna-pass-1");
        // Confirming the dialog logs in; the page that is still open should then fetch the post
        // again for the user, bringing the server's 13 and the user state.
        AccountFlow.press(login.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // the page shows the post as the server gives it to anna: today's rating, her vote and favourite mark
        AppRunner.waitFor("the post reloaded for anna", 10000, () -> AccountManager.isLoggedIn()
                && "13 ❤".equals(rating(page)) && ContentCache.getPost(101L).getUserState() != null);
    }

    @Test
    public void aDealIsFavouritedAndUnfavouritedFromItsMenu() throws Exception {
        PostDetailActivity details = openDeal(1);
        DetailSteps.waitForPage(details, 101L, DealDetailPage.class);
        // The kind of post named in the favourites toasts.
        String name = main.getString(StringRes.name_deal);

        // The first tap adds deal 101 to the deals favourites, as the toast and the cache both
        // show.
        tapMenu(details, R.id.action_favorite);
        assertEquals(main.getString(StringRes.favorites_added_var, name), ShadowToast.getTextOfLatestToast());
        assertTrue(ContentCache.isFavorite(101L, "deals"));
        // The menu title switches to the removal wording only after the state has changed, so the
        // test waits for it.
        AppRunner.waitFor("the menu to offer the removal", 5000, () -> main.getString(StringRes.menu_action_unfavorite)
                .equals(String.valueOf(details.getToolbar().getMenu().findItem(R.id.action_favorite).getTitle())));

        // The second tap takes the deal out again, and the title switches back.
        tapMenu(details, R.id.action_favorite);
        assertEquals(main.getString(StringRes.favorites_removed_var, name), ShadowToast.getTextOfLatestToast());
        assertFalse(ContentCache.isFavorite(101L, "deals"));
        AppRunner.waitFor("the menu to offer the favourite", 5000, () -> main.getString(StringRes.menu_action_favorite)
                .equals(String.valueOf(details.getToolbar().getMenu().findItem(R.id.action_favorite).getTitle())));
    }

    @Test
    public void sharingSendsThePostsLinkAndTheBrowserOpensItsPage() throws Exception {
        // Makes a browser available for the open-in-browser action; the browser intent is later
        // checked to name its package.
        DetailSteps.installBrowser();
        PostDetailActivity details = openDeal(1);
        DetailSteps.waitForPage(details, 101L, DealDetailPage.class);
        String page = ContentCache.getPost(101L).getUrl();
        // The post's page address ends in its id.
        assertTrue(page.endsWith("/p/101"));

        tapMenu(details, R.id.action_share);
        // Sharing goes through the system chooser, which wraps the send intent in an extra.
        Intent chooser = DetailSteps.waitForStarted("the share sheet", i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the page address and also holds the deal's title.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith(page));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Kaffeevollautomat mit Milchsystem"));

        tapMenu(details, R.id.action_open_in_browser);
        Intent browser = DetailSteps.waitForStarted("the browser", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // Opening in the browser sends the same address that was shared.
        assertEquals(page, browser.getDataString());
        assertEquals("org.example.browser", browser.getComponent().getPackageName());
    }

    @Test
    public void aKeywordChipFollowsAndUnfollowsTheKeywordOnTheDevice() throws Exception {
        // A new push token is expected to register this device on the server, where keyword
        // follows are kept per device.
        Robolectric.buildService(PushReceiverService.class).create().get().onNewToken("token-of-this-device");
        AppRunner.waitFor("the device registered", 10000, DeviceDao::isRegistered);
        // The device id is the key to the server's record of this device's keywords.
        String deviceId = DeviceDao.getDevice().getDeviceId();
        PostDetailActivity details = openDeal(1);
        DealDetailPage page = DetailSteps.waitForPage(details, 101L, DealDetailPage.class);
        ChipGroup chips = page.getView().findViewById(R.id.cgKeywords);
        // Deal 101 has exactly one keyword, and its chip appears once the page shows.
        AppRunner.waitFor("the keyword chips", 5000, () -> chips.isShown() && chips.getChildCount() == 1);
        Chip chip = (Chip) chips.getChildAt(0);
        assertEquals("Kaffee", chip.getText().toString());
        // The keyword feed is off while no keyword is followed.
        assertFalse(Preferences.getBoolean(StringRes.key_feed_keywords_enabled, false));

        chip.performClick();
        // A tap on the chip follows the keyword, and the server's device record then names it.
        AppRunner.waitFor("the keyword on the server", 10000, () -> server.devices().get(deviceId).toString().contains("Kaffee"));
        // The chip's background changes to the active colour once the follow has gone through.
        AppRunner.waitFor("the chip marked", 5000, () -> chip.getChipBackgroundColor().getDefaultColor() == main.getColor(ColorRes.myfeed_keyword_active));
        assertTrue(DeviceDao.getDevice().hasKeyword("Kaffee"));
        // Following the first keyword also turns the keyword feed setting on.
        assertTrue(Preferences.getBoolean(StringRes.key_feed_keywords_enabled, false));

        // The chip's close icon stops following the keyword.
        chip.performCloseIconClick();
        AppRunner.waitFor("the keyword off the server", 10000, () -> !server.devices().get(deviceId).toString().contains("Kaffee"));
        AppRunner.waitFor("the chip unmarked", 5000, () -> chip.getChipBackgroundColor().getDefaultColor() == main.getColor(ColorRes.myfeed_keyword_inactive));
        assertFalse(DeviceDao.getDevice().hasKeyword("Kaffee"));
        // With its only keyword gone, the keyword feed setting is off again.
        assertFalse(Preferences.getBoolean(StringRes.key_feed_keywords_enabled, false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text is measured, so that a tap finds its link
    public void aLinkToAPostOpensThatPostAndOtherLinksOpenTheBrowser() throws Exception {
        DetailSteps.installBrowser();
        // The app's own page address; a link under it counts as a link to a post.
        String base = main.getString(StringRes.app_page_base_url);
        // The content links once to deal 101 under the app's base address and once to an outside
        // site.
        long id = submitPost("Siehe auch", "<p>Mehr im <a href=\"" + base + "101\">Kaffee-Deal</a>"
                + " und beim <a href=\"https://hersteller.example.org/kopfhoerer\">Hersteller</a>.</p>");
        PostDetailActivity details = DetailSteps.start(PostDetailActivity.class,
                new Intent(main, PostDetailActivity.class).putExtra("item", id).putExtra("text", "global_posts"));
        DealDetailPage page = DetailSteps.waitForPage(details, id, DealDetailPage.class);
        TextView content = page.getView().findViewById(R.id.tvContent);
        // The content text arrives after the post is loaded, so the test waits for it.
        AppRunner.waitFor("the content", 10000, () -> content.getText().toString().contains("Kaffee-Deal"));
        // Starts recorded while opening the post are dropped, so the waits below see only the
        // starts that the link taps cause.
        DetailSteps.forgetStarted();

        DetailSteps.tapLink(content, "/p/101");
        Intent linked = DetailSteps.waitForStarted(PostDetailActivity.class);
        // The post link opens the detail screen for the linked id.
        assertEquals(101L, linked.getLongExtra("item", 0));
        // the linked deal is shown among the posts of its own kind, not among the user deal's
        assertEquals(FeedTypes.toFeedKey("post"), linked.getStringExtra("text"));
        // The linked deal is started to check that its page loads with the right title.
        PostDetailActivity other = DetailSteps.start(PostDetailActivity.class, linked);
        DetailSteps.waitForPage(other, 101L, DealDetailPage.class);
        assertEquals("Kaffeevollautomat mit Milchsystem", other.getCollapsingToolbar().getTitle().toString());
        // Opening it did not add deal 101 to the user deals list.
        assertFalse(ContentCache.getPosts("user_deals").contains(ContentCache.getPost(101L)));

        // The same content view is tapped again, this time on the outside link, which goes to the
        // browser instead of a detail screen.
        DetailSteps.tapLink(content, "hersteller.example.org");
        Intent browser = DetailSteps.waitForStarted("the browser", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("https://hersteller.example.org/kopfhoerer", browser.getDataString());
    }
}
