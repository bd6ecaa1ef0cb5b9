/*
 * Drives the main activity's navigation drawer under Robolectric against a stub server: which menu
 * entries are visible, which one is checked, and what tapping each entry leads to. Each test
 * starts the server, launches the activity through MainFlow and taps entries by their menu ids.
 * Entries with screens are checked on the main screen's pager. The others are checked through the
 * intents the activity queued, and the tests build container activities from those intents
 * themselves. tearDown finishes the activity before it shuts the server down.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.AppRunner;
import de.calbezo.app.account.LoginDialog;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.CommunityPage;
import de.calbezo.app.posts.DealsListPosts;
import de.calbezo.app.posts.FeedPagerPosts;
import de.calbezo.app.settings.SettingsActivity;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.ContainerActivity;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.fragment.ScreenFragment;

import stubserver.StubServer;

/** The navigation drawer of DEAL_DOCTOR: its items and where each displayed one leads. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * JUnit makes a fresh instance for each test, so if startServer throws in setUp this stays
     * null, which is why tearDown checks it.
     */
    private StubServer server;
    /**
     * Typed as a plain Activity controller; setUp casts its instance to MainActivity so the tests
     * can use the main screen and navigator getters.
     */
    private ActivityController<Activity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        controller = MainFlow.launch();
        activity = (MainActivity) controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Teardown runs in the reverse order of setUp: the activity is finished first, then the
        // server is shut down.
        MainFlow.finish(controller);
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Entries are addressed by the menu id their enum constant carries, the same id the first test
     * looks up in the NavigationView's menu.
     */
    private void tap(DrawerItem item) throws Exception {
        MainFlow.tapDrawerItem(activity, item.getMenuItemId());
    }

    /**
     * Reads the highlighted entry from the NavigationView itself, a separate source from the
     * activity's getSelectedDrawerItem, so the tests can compare the two.
     */
    private MenuItem checkedItem() {
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        return navigation.getCheckedItem();
    }

    /** The main screen is a pager of the given class showing the given page. */
    private void assertShows(Class<?> screenClass, Screen page) throws Exception {
        // Two waits: up to 20 s for a main screen of the wanted class whose view exists, then up
        // to 5 s for its pager to land on the page. After that the pager must be the top screen
        // with nothing pushed over it on the navigator.
        AppRunner.waitFor(page + " on the main screen", 20000, () -> screenClass.isInstance(activity.getMainScreen())
                && activity.getMainScreen().getView() != null);
        PagerMaster pager = MainFlow.pager(activity);
        AppRunner.waitFor(page + " selected", 5000, () -> pager.getPageScreen(pager.getCurrentPage()) == page);
        assertSame(pager, activity.getCurrentScreen());
        assertEquals(0, activity.getNavigator().getBackStackCount());
    }

    @Test
    public void theDrawerShowsTheItemsOfTheVariant() {
        // Every DrawerItem constant must have a menu entry, and that entry's visibility must equal
        // isDisplayed; the item name is the failure message.
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        List<DrawerItem> shown = new ArrayList<>();
        for (DrawerItem item : DrawerItem.values()) {
            MenuItem menuItem = navigation.getMenu().findItem(item.getMenuItemId());
            assertNotNull(item.name(), menuItem);
            assertEquals(item.name(), item.isDisplayed(), menuItem.isVisible());
            if (menuItem.isVisible()) {
                shown.add(item);
            }
        }
        // shown is filled by iterating values(), so this list is in enum declaration order;
        // reordering the constants or changing which are displayed changes it.
        assertEquals(Arrays.asList(DrawerItem.DEALS, DrawerItem.BONUS_DEALS, DrawerItem.CONSULTING, DrawerItem.COMMUNITY,
                DrawerItem.ACCOUNT, DrawerItem.SETTINGS, DrawerItem.PUSH_SETTINGS, DrawerItem.FACEBOOK, DrawerItem.RATE,
                DrawerItem.SHARE, DrawerItem.CONTACT, DrawerItem.ABOUT, DrawerItem.PRIVACY_POLICY, DrawerItem.IMPRINT), shown);
        // With no tap yet, the deals entry is the one checked at start.
        assertEquals(R.id.menu_deals, checkedItem().getItemId());
    }

    @Test
    public void itemsWithScreensShowThemOnTheMainScreen() throws Exception {
        // The bonus deals use the same pager class as the categorized deals checked at the end;
        // only the page differs.
        tap(DrawerItem.BONUS_DEALS);
        assertShows(DealsListPosts.class, Screen.PAGE_BONUS_DEALS);
        assertEquals(R.id.menu_bonus_deals, checkedItem().getItemId());
        MainFlow.waitForList(activity, Screen.PAGE_BONUS_DEALS);
        // The title comes from the stub server's data, so waitForList must see the list loaded
        // before the titles are read.
        assertTrue(MainFlow.titles(MainFlow.page(activity, Screen.PAGE_BONUS_DEALS)).contains("50 Euro Bonus beim Girokonto"));

        tap(DrawerItem.COMMUNITY);
        assertShows(CommunityPage.class, Screen.PAGE_SOCKET_CHAT);
        // The activity's selected item and the view's checked entry are compared separately for
        // the community entry.
        assertSame(DrawerItem.COMMUNITY, activity.getSelectedDrawerItem());
        assertEquals(R.id.menu_community, checkedItem().getItemId());

        tap(DrawerItem.CONSULTING);
        // Consulting opens the same CommunityPage class as community, on another page.
        assertShows(CommunityPage.class, Screen.PAGE_CONSULTING);
        assertEquals(R.id.menu_consulting, checkedItem().getItemId());

        // the push settings of DEAL_DOCTOR are the feed's filter page
        tap(DrawerItem.PUSH_SETTINGS);
        assertShows(FeedPagerPosts.class, Screen.PAGE_FEED_FILTER);
        // The tapped entry is PUSH_SETTINGS but the activity records FEED as selected; no checked
        // menu entry is asserted for this step.
        assertSame(DrawerItem.FEED, activity.getSelectedDrawerItem());

        // Tapping DEALS last brings the drawer back to its start state, on the categorized deals
        // page.
        tap(DrawerItem.DEALS);
        assertShows(DealsListPosts.class, Screen.PAGE_CATEGORIZED_DEALS);
        assertSame(DrawerItem.DEALS, activity.getSelectedDrawerItem());
        assertEquals(R.id.menu_deals, checkedItem().getItemId());
        MainFlow.waitForList(activity, Screen.PAGE_CATEGORIZED_DEALS);
    }

    /** Opens the container activity the app started, as the platform would, and returns its screen. */
    private ScreenFragment openContainer(Intent started) throws Exception {
        // Only intents aimed at ContainerActivity are accepted; Robolectric queues started intents
        // instead of launching them, so the test builds the activity from the intent.
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        try {
            // Waits up to 5 s for a fragment in R.id.container; the cast throws ClassCastException
            // if it is not a ScreenFragment.
            AppRunner.waitFor("the page", 5000, () -> container.getSupportFragmentManager().findFragmentById(R.id.container) != null);
            Fragment page = container.getSupportFragmentManager().findFragmentById(R.id.container);
            return (ScreenFragment) page;
        } finally {
            // The container is finished whether or not the wait succeeded; callers only read the
            // returned fragment's screen.
            container.finish();
        }
    }

    /**
     * Each getNextStartedActivity removes one intent from Robolectric's queue, so skipped
     * onboarding intents are consumed and never show up in a later call. The loop stops at null,
     * at an implicit intent with no component, or at any other class.
     */
    private Intent nextStarted() {
        ShadowActivity shadow = shadowOf(activity);
        Intent intent = shadow.getNextStartedActivity();
        // the first start opens the onboarding on top; it is not what the drawer opened
        while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(OnboardingActivity.class.getName())) {
            intent = shadow.getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void itemsWithoutScreensOpenTheirActivitiesAndDialogs() throws Exception {
        // Drains the onboarding and the next intent that the launch may have queued, so each call
        // below sees the intent of the tap just made.
        nextStarted();
        tap(DrawerItem.ABOUT);
        assertSame(Screen.ABOUT, openContainer(nextStarted()).getScreen());
        tap(DrawerItem.IMPRINT);
        assertSame(Screen.IMPRINT, openContainer(nextStarted()).getScreen());
        tap(DrawerItem.PRIVACY_POLICY);
        assertSame(Screen.PRIVACY_POLICY, openContainer(nextStarted()).getScreen());
        // the Facebook page opens in an app made for it, not in this app, which takes the links of
        // its site (here the host of the Facebook page too); with none, in the app's page
        tap(DrawerItem.FACEBOOK);
        assertSame(Screen.FACEBOOK, openContainer(nextStarted()).getScreen());
        // Registers an app for ACTION_VIEW on the page's address with the shadow package manager;
        // from then on the same tap starts an intent aimed at that package instead of the
        // container.
        ResolveInfo facebookApp = new ResolveInfo();
        facebookApp.activityInfo = new ActivityInfo();
        facebookApp.activityInfo.packageName = "org.example.facebook";
        facebookApp.activityInfo.name = "org.example.facebook.Page";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.getInstance().getFacebookUrl())), facebookApp);
        tap(DrawerItem.FACEBOOK);
        Intent facebook = nextStarted();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(ApiConfig.getInstance().getFacebookUrl(), facebook.getDataString());
        assertEquals("org.example.facebook", facebook.getComponent().getPackageName());

        tap(DrawerItem.SETTINGS);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(DrawerItem.RATE);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is built from the running package name; the tap also records the app as
        // rated, the preference that MainExtrasTest shows stops the rating prompt.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        assertTrue(Preferences.getBoolean(StringRes.key_app_is_rated, false));

        tap(DrawerItem.SHARE);
        Intent share = nextStarted();
        // Sharing wraps an ACTION_SEND in a chooser; the wrapped intent sits in EXTRA_INTENT and
        // its text carries the store address.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));

        // with a mail app on the device, the contact item writes to the app's contact address
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        // The resolve info matches SENDTO on an empty mailto: address; MainExtrasTest shows that
        // with no such app the contact entry starts nothing.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")), mailApp);
        tap(DrawerItem.CONTACT);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Exactly one recipient, and a body that includes the device id line.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device ID"));

        // logged out, the account item asks for the login
        tap(DrawerItem.ACCOUNT);
        // The login dialog is looked for among the activity's fragments and must be showing, not
        // only added.
        AppRunner.waitFor("the login dialog", 5000, () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof LoginDialog && ((LoginDialog) f).getDialog() != null && ((LoginDialog) f).getDialog().isShowing()) {
                    return true;
                }
            }
            return false;
        });
        // none of these changed the main screen
        assertTrue(activity.getMainScreen() instanceof DealsListPosts);
        // DEALS, selected since start, stays selected after all these taps.
        assertSame(DrawerItem.DEALS, activity.getSelectedDrawerItem());
    }
}
