/*
 * Tests the registration and the password reset reached from the login dialog against the stub
 * server. openRegistration opens the login dialog from the drawer header and presses its neutral
 * button to get the registration dialog. The tests check the messages shown, which dialogs stay or
 * close, and the users and reset requests the server records.
 */
package de.calbezo.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import app.res.R;
import app.res.StringRes;

import com.google.gson.JsonObject;

import de.calbezo.app.AppRunner;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.ui.base.DrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The registration and the password reset that the login dialog leads to. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AccountManager.setSession(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RegisterDialog openRegistration(DrawerActivity activity) throws Exception {
        AccountFlow.tapHeader(activity);
        LoginDialog login = AccountFlow.waitForDialog(activity, LoginDialog.class);
        // The login dialog's neutral button is the one that leads to registration.
        AccountFlow.press(login.getDialog(), AlertDialog.BUTTON_NEUTRAL);
        return AccountFlow.waitForDialog(activity, RegisterDialog.class);
    }

    @Test
    public void aNewUserRegistersAndThenLogsIn() throws Exception {
        DrawerActivity activity = AccountFlow.launch();
        RegisterDialog register = openRegistration(activity);
        AccountFlow.type(register.getDialog(), R.id.etPrimary, "clara");
        AccountFlow.type(register.getDialog(), R.id.etSecondary, "clara@example.org");
        AccountFlow.type(register.getDialog(), R.id.etPassword, "clara-pass-3");
        AccountFlow.type(register.getDialog(), R.id.etPasswordRepeat, "clara-pass-3");
        AccountFlow.press(register.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // The registration dialog closing is taken as the sign that the server accepted the new
        // user.
        AppRunner.waitFor("the registration", 10000, () -> AccountFlow.dialog(activity, RegisterDialog.class) == null);

        assertEquals(LoginTest.string(StringRes.success_register), AccountFlow.latestToast());
        JsonObject clara = null;
        // Looks up the new user among the server's stored users by user name. If none matches,
        // clara stays null and the assertion below fails with a NullPointerException.
        for (JsonObject user : server.users()) {
            if ("clara".equals(user.get("username").getAsString())) {
                clara = user;
            }
        }
        assertEquals("clara@example.org", clara.get("email").getAsString());
        assertFalse("registering does not log in", AccountManager.isLoggedIn());

        AccountFlow.logIn(activity, "clara", "clara-pass-3");
        // The id the app keeps after login is the one the server gave the new user, and the
        // address entered at registration comes back with it.
        assertEquals(clara.get("id").getAsLong(), AccountManager.getUserId());
        assertEquals("clara@example.org", AccountManager.getEmail());
    }

    @Test
    public void registrationRefusesDifferentPasswordsAndATakenName() throws Exception {
        DrawerActivity activity = AccountFlow.launch();
        RegisterDialog register = openRegistration(activity);
        // This name is already taken on the server, so once both local checks below pass, the
        // server itself refuses the registration.
        AccountFlow.type(register.getDialog(), R.id.etPrimary, "anna");
        AccountFlow.type(register.getDialog(), R.id.etSecondary, "anna2@example.org");
        AccountFlow.press(register.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // With no password typed, the empty-password error appears at the password field at once,
        // with no wait.
        assertEquals(LoginTest.string(StringRes.app_error_empty_password),
                String.valueOf(AccountFlow.errorAt(register.getDialog(), R.id.etPassword)));
        AccountFlow.type(register.getDialog(), R.id.etPassword, "one-pass");
        AccountFlow.type(register.getDialog(), R.id.etPasswordRepeat, "other-pass");
        AccountFlow.press(register.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // Passwords that differ are marked at the repeat field, not at the first password field.
        assertEquals(LoginTest.string(StringRes.error_user_password_invalid),
                String.valueOf(AccountFlow.errorAt(register.getDialog(), R.id.etPasswordRepeat)));

        AccountFlow.type(register.getDialog(), R.id.etPasswordRepeat, "one-pass");
        AccountFlow.press(register.getDialog(), AlertDialog.BUTTON_POSITIVE);
        AppRunner.waitFor("the refusal", 10000,
                () -> LoginTest.string(StringRes.app_error_register).equals(AccountFlow.latestToast()));
        assertTrue(register.getDialog().isShowing());
        // The count stays at the two users the server already held, so the refused registration
        // added no one.
        assertEquals(2, server.users().size());
    }

    @Test
    public void aKnownUserGetsAResetMail() throws Exception {
        DrawerActivity activity = AccountFlow.launch();
        AccountFlow.tapHeader(activity);
        LoginDialog login = AccountFlow.waitForDialog(activity, LoginDialog.class);
        // The reset takes the value of the user name field, here an e-mail address; a successful
        // reset closes the login dialog.
        AccountFlow.type(login.getDialog(), R.id.etPrimary, "ben@example.org");
        login.getDialog().findViewById(R.id.bResetPassword).performClick();
        AppRunner.waitFor("the reset", 10000, () -> AccountFlow.dialog(activity, LoginDialog.class) == null);

        assertEquals(LoginTest.string(StringRes.success_reset_password), AccountFlow.latestToast());
        assertEquals(1, server.passwordResets().size());
        // Exactly one reset is recorded, for user id 2, the user with this address.
        assertEquals(2L, server.passwordResets().get(0).get("userId").getAsLong());
    }

    @Test
    public void anUnknownOrEmptyUserGetsNoReset() throws Exception {
        DrawerActivity activity = AccountFlow.launch();
        AccountFlow.tapHeader(activity);
        LoginDialog login = AccountFlow.waitForDialog(activity, LoginDialog.class);

        // With the field empty, the error is set at once and nothing is awaited; only the unknown
        // name below needs the server's answer.
        login.getDialog().findViewById(R.id.bResetPassword).performClick();
        assertEquals(LoginTest.string(StringRes.app_error_empty_username),
                String.valueOf(AccountFlow.errorAt(login.getDialog(), R.id.etPrimary)));

        AccountFlow.type(login.getDialog(), R.id.etPrimary, "nobody");
        login.getDialog().findViewById(R.id.bResetPassword).performClick();
        AppRunner.waitFor("the refusal", 10000,
                () -> LoginTest.string(StringRes.app_error_reset_password).equals(AccountFlow.latestToast()));
        assertTrue(login.getDialog().isShowing());
        // Neither attempt made the server record a reset, and the dialog stays open for another
        // try.
        assertTrue(server.passwordResets().isEmpty());
    }
}
