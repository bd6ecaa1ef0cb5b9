/*
 * Tests the login dialog opened from the drawer header against the stub server. Good credentials
 * create one server session and close the dialog. Refused credentials leave the dialog open and
 * create no session, and empty fields are marked without any login request being sent.
 */
package de.calbezo.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.AppRunner;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.ui.base.DrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Logging in from the drawer header's login dialog against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // A session left from an earlier test would make the header open the account page instead
        // of the login dialog.
        AccountManager.setSession(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void goodCredentialsLogTheUserIn() throws Exception {
        DrawerActivity activity = AccountFlow.launch();
        AccountFlow.logIn(activity, "anna", "anna-pass-1");

        assertEquals("anna", AccountManager.getUsername());
        assertNotNull("the session the API layer sends", AccountManager.getAccountKey());
        // One login creates exactly one session on the server.
        assertEquals(1, server.sessionCount());
        AppRunner.waitFor("the dialog to close", 5000, () -> AccountFlow.dialog(activity, LoginDialog.class) == null);
        assertEquals(string(StringRes.success_login), AccountFlow.latestToast());
    }

    @Test
    public void aWrongPasswordOrUnknownUserIsShownAndLeavesNoSession() throws Exception {
        DrawerActivity activity = AccountFlow.launch();
        AccountFlow.tapHeader(activity);
        LoginDialog login = AccountFlow.waitForDialog(activity, LoginDialog.class);

        AccountFlow.type(login.getDialog(), R.id.etPrimary, "anna");
        AccountFlow.type(login.getDialog(), R.id.etSecondary, "wrong");
        AccountFlow.press(login.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // Both refusals are reported by toast. The wait compares against the latest toast, so each
        // check passes only once the matching message is the newest one.
        AppRunner.waitFor("the password message", 10000,
                () -> string(StringRes.error_session_password_invalid).equals(AccountFlow.latestToast()));

        // The password field still holds "wrong", so this attempt differs from the first only in
        // the user name.
        AccountFlow.type(login.getDialog(), R.id.etPrimary, "nobody");
        AccountFlow.press(login.getDialog(), AlertDialog.BUTTON_POSITIVE);
        AppRunner.waitFor("the user name message", 10000,
                () -> string(StringRes.error_session_username_invalid).equals(AccountFlow.latestToast()));

        assertFalse(AccountManager.isLoggedIn());
        assertEquals(null, AccountManager.getAccountKey());
        // Neither refused attempt leaves a session on the server.
        assertEquals(0, server.sessionCount());
        assertTrue("the dialog stays for another try", login.getDialog().isShowing());
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() throws Exception {
        DrawerActivity activity = AccountFlow.launch();
        AccountFlow.tapHeader(activity);
        LoginDialog login = AccountFlow.waitForDialog(activity, LoginDialog.class);
        // Counts the requests made so far, so the check at the end looks only at those sent while
        // the dialog is in use.
        int before = server.requests().size();

        AccountFlow.press(login.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // The field check is asserted right after the press with no wait. With both fields empty,
        // the user name field gets the empty-name error.
        assertEquals(string(StringRes.app_error_empty_username), String.valueOf(AccountFlow.errorAt(login.getDialog(), R.id.etPrimary)));

        AccountFlow.type(login.getDialog(), R.id.etPrimary, "anna");
        AccountFlow.press(login.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // Once the name is filled, its error is cleared, and the still empty password field now
        // shows its own error.
        assertEquals(null, AccountFlow.errorAt(login.getDialog(), R.id.etPrimary));
        assertEquals(string(StringRes.app_error_empty_password), String.valueOf(AccountFlow.errorAt(login.getDialog(), R.id.etSecondary)));

        // The condition holds at once, so this call matters only for what AppRunner.waitFor does
        // before it checks, ahead of reading the request log.
        AppRunner.waitFor("the answers so far", 500, () -> true);
        // Requests are checked as text by how they start; a login would start with POST /sessions,
        // and the request itself serves as the failure message.
        for (String request : server.requests().subList(before, server.requests().size())) {
            assertFalse(request, request.startsWith("POST /sessions"));
        }
    }

    /**
     * Resolves a string resource through the running application; the other account tests in this
     * package use it too.
     */
    static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
