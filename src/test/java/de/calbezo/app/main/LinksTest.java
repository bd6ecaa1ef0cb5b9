/*
 * Hands links to MainActivity under Robolectric and checks where the app goes. Post and redirect
 * links start the post details activity, while site paths and links of the app's own scheme switch
 * the drawer item and the main pager's page. Each test starts the stub server, clears the session,
 * starts the activity through MainScreens.start and delivers links with newIntent. One test builds
 * the activity with the link as its start intent, and one replaces the Facebook SDK's
 * deferred-link fetch with a shadow. Results are compared as single strings built by shown() or
 * postOpened().
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.applinks.AppLinkData;

import de.calbezo.app.AppRunner;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.fragment.ScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.StubServer;

/** The app's links handed to its main screen as the platform hands a tapped link (ACTION_VIEW). */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Built on the loopback address and AppRunner.PORT, the port the stub server is started on, so
     * SITE links point at that server.
     */
    private static final String SITE = "http://127.0.0.1:" + AppRunner.PORT;

    private StubServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // Set before the activity starts, so every test here begins with a null session.
        AccountManager.setSession(null);
        controller = MainScreens.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The running app (launch mode singleTask) gets the link as a new intent. */
    private void open(String link) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** The drawer item, main screen and page shown, e.g. "DEALS DEALS PAGE_FREE_DEALS". */
    private String shown() {
        // The text is the selected drawer item, then the main screen's Screen, then the current
        // page only when the main screen is a pager. With no main screen at all it reads, for
        // example, "DEALS null".
        MainActivity activity = controller.get();
        ScreenFragment main = activity.getMainScreen();
        String text = activity.getSelectedDrawerItem() + " " + (main == null ? null : main.getScreen());
        if (main instanceof PagerMaster) {
            text += " " + ((PagerMaster) main).getPageScreen(((PagerMaster) main).getCurrentPage());
        }
        return text;
    }

    private void assertShows(String expected) throws Exception {
        try {
            // Polls for up to 10 s; on timeout the wait's AssertionError is dropped and
            // assertEquals repeats the comparison, so the failure shows expected and actual
            // strings.
            AppRunner.waitFor(expected, 10000, () -> expected.equals(shown()));
        } catch (AssertionError e) {
            assertEquals(expected, shown());
        }
    }

    /** The post that the app opened in its details: "id list-type". */
    private String postOpened() throws Exception {
        AppRunner.waitFor("the post details", 10000, () -> {
            // peek leaves the intent in the queue, so getNextStartedActivity below can take it
            // once the details intent is first.
            Intent next = shadowOf(controller.get()).peekNextStartedActivity();
            return next != null && PostDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        // Missing extras read as 0 and null, giving "0 null"; /p/102 gives "102 bonus_deals".
        return detail.getLongExtra("item", 0) + " " + detail.getStringExtra("text");
    }

    @Test
    public void aPostLinkOpensThePost() throws Exception {
        open(SITE + "/p/102");
        assertEquals("102 bonus_deals", postOpened());
    }

    @Test
    public void aGotoLinkIsResolvedThroughTheServer() throws Exception {
        open(SITE + "/go/104");
        // The /go/ link ends in the same result string as a direct post link: id 104 and the
        // bonus_deals list type.
        assertEquals("104 bonus_deals", postOpened());
    }

    @Test
    public void bonusDealsLinkOpensTheBonusDeals() throws Exception {
        open(SITE + "/bonus-deals");
        assertShows("DEALS DEALS PAGE_BONUS_DEALS");
    }

    @Test
    public void dealsOverviewLinkOpensTheCategorizedDeals() throws Exception {
        open(SITE + "/kostenloses"); // away from the first page
        assertShows("DEALS DEALS PAGE_FREE_DEALS");
        open(SITE + "/schnaeppchen-uebersicht/");
        // Starting from the free deals makes the switch to the categorized deals visible in the
        // page part of the string.
        assertShows("DEALS DEALS PAGE_CATEGORIZED_DEALS");
    }

    @Test
    public void userDealsAndSubmissionLinksOpenTheUserDeals() throws Exception {
        open(SITE + "/user-deals/deals/");
        assertShows("DEALS DEALS PAGE_USER_DEALS");
        open(SITE + "/beratung"); // away from the deals
        assertShows("COMMUNITY COMMUNITY PAGE_CONSULTING");
        open(SITE + "/einsendung");
        // A submission link lands on the same user deals page as the user deals link.
        assertShows("DEALS DEALS PAGE_USER_DEALS");
    }

    @Test
    public void freeDealsLinkOpensTheFreeDeals() throws Exception {
        open(SITE + "/kostenloses");
        assertShows("DEALS DEALS PAGE_FREE_DEALS");
    }

    @Test
    public void magazineLinkOpensTheMagazine() throws Exception {
        open(SITE + "/magazin/");
        assertShows("MAGAZINE MAGAZINE PAGE_MAGAZINE");
    }

    @Test
    public void consultingLinkOpensTheConsulting() throws Exception {
        open(SITE + "/beratung");
        assertShows("COMMUNITY COMMUNITY PAGE_CONSULTING");
    }

    @Test
    public void aLinkStartsTheAppAtItsScreen() throws Exception {
        // The running activity is torn down so a new one is built with the link as its starting
        // intent instead of receiving it through newIntent.
        controller.pause().stop().destroy();
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/kostenloses"))).setup();
        assertShows("DEALS DEALS PAGE_FREE_DEALS");
    }

    @Test
    public void appSchemeLinksOpenThePageOfTheirHost() throws Exception {
        // The host names the page: myfeed opens the feed and kostenloses the free deals, while an
        // unknown host leaves the free deals page shown before it.
        open("dealdoctor://myfeed");
        assertShows("FEED FEED PAGE_FEED");
        open("dealdoctor://kostenloses");
        assertShows("DEALS DEALS PAGE_FREE_DEALS");
        open("dealdoctor://unknown");
        assertShows("DEALS DEALS PAGE_FREE_DEALS");
    }

    @Test
    public void anAppSchemeLinkWithoutAHostIsIgnored() throws Exception {
        open("dealdoctor://kostenloses");
        assertShows("DEALS DEALS PAGE_FREE_DEALS");
        // Three slashes leave the host empty, so the screen stays on the free deals page opened
        // just before.
        open("dealdoctor:///");
        assertShows("DEALS DEALS PAGE_FREE_DEALS");
    }

    /** Facebook's SDK, whose fetch hands over the link of an ad that led to the install (from its own thread). */
    @Implements(AppLinkData.class)
    public static class ShadowDeferredAppLink {
        /**
         * Static and read when the fetch runs; null hands the handler a null link. A test sets it
         * before the fetch and clears it after.
         */
        static String targetUrl;

        @Implementation
        protected static void fetchDeferredAppLinkData(Context context, String applicationId, AppLinkData.CompletionHandler handler) {
            // Wraps the URL under al_applink_data in an intent extra, the shape
            // createFromAlApplinkData reads the target_url from.
            Bundle data = new Bundle();
            data.putString("target_url", targetUrl);
            AppLinkData link = targetUrl == null ? null : AppLinkData.createFromAlApplinkData(new Intent().putExtra("al_applink_data", data));
            // The callback runs off the main thread, so the result appears only after some delay,
            // which assertShows waits out.
            new Thread(() -> handler.onDeferredAppLinkDataFetched(link)).start();
        }
    }

    @Test
    @Config(shadows = ShadowDeferredAppLink.class)
    public void aDeferredFacebookLinkOpensItsPage() throws Exception {
        ShadowDeferredAppLink.targetUrl = SITE + "/kostenloses";
        // targetUrl is set after the activity started, so the test relies on pause and resume to
        // run the shadowed fetch again.
        controller.pause().resume();
        assertShows("DEALS DEALS PAGE_FREE_DEALS");
        // Cleared so the static value does not reach other tests that use this shadow.
        ShadowDeferredAppLink.targetUrl = null;
    }
}
