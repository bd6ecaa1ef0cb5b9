/*
 * Drives the started app against the stub server to check what a logged-in user sees. This covers
 * the drawer header's name and address, and the account page opened from the header, whose logout
 * ends the session and returns to the deals list. Each test starts a fresh server and clears the
 * session first.
 */
package de.calbezo.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.ui.base.DrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** The drawer header and the account page of a logged-in user, and the logout from there. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // Clears any leftover session so that each test starts logged out, as both tests assume
        // when they first read the login label in the header.
        AccountManager.setSession(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void theHeaderShowsTheLoggedInUser() throws Exception {
        DrawerActivity activity = AccountFlow.launch();
        View header = activity.getHeaderView();
        // While logged out, the header's first text is the login action's label.
        assertEquals(LoginTest.string(StringRes.menu_action_login), AppRunner.texts(header).get(0));

        AccountFlow.logIn(activity, "anna", "anna-pass-1");
        AppRunner.waitFor("the header", 5000, () -> AppRunner.texts(header).contains("anna"));
        assertTrue(AppRunner.texts(header).contains("anna@example.org"));
    }

    @Test
    public void theAccountPageShowsTheUserAndLogoutReturnsToTheDeals() throws Exception {
        MainActivity activity = (MainActivity) AccountFlow.launch();
        AccountFlow.logIn(activity, "anna", "anna-pass-1");

        // Once logged in, the same header tap leads to the account page instead of the login
        // dialog.
        AccountFlow.tapHeader(activity);
        AppRunner.waitFor("the account page", 5000, () -> activity.getCurrentScreen() instanceof Account);
        assertEquals(DrawerItem.ACCOUNT, activity.getSelectedDrawerItem());
        WebView page = activity.getCurrentScreen().getView().findViewById(R.id.wvContent);
        ShadowWebView shadow = shadowOf(page);
        // Waits for either kind of page load, then expects a plain URL load of the profile of the
        // user with id 1 on the stub server.
        AppRunner.waitFor("the profile", 10000, () -> shadow.getLastLoadedUrl() != null || shadow.getLastLoadDataWithBaseURL() != null);
        assertEquals(server.url("/users/1/profile"), shadow.getLastLoadedUrl());
        assertTrue(AppRunner.texts(activity.getToolbar()).contains(activity.getString(StringRes.logged_in_as, "anna")));

        // Logs out through the toolbar menu's logout action, as on the account screen.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_logout, 0);
        AppRunner.waitFor("the deals", 5000, () -> activity.getSelectedDrawerItem() == DrawerItem.DEALS);
        // After the logout, the session and its key are gone, and the header shows the login label
        // again.
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(null, AccountManager.getAccountKey());
        assertEquals(LoginTest.string(StringRes.success_logout), AccountFlow.latestToast());
        assertEquals(Screen.DEALS, activity.getCurrentScreen().getScreen());
        assertEquals(LoginTest.string(StringRes.menu_action_login), AppRunner.texts(activity.getHeaderView()).get(0));
    }
}
