/*
 * Exercises AccountManager's static account state under a plain android.app.Application. Each test
 * starts from a cleared session and a listener that counts logouts. A helper stores a parsed login
 * answer and writes the credentials into Preferences the way a login does. The tests then read the
 * profile, session and keys back through AccountManager's getters and check what a logout or a
 * guest name leaves behind.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.base.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res.StringRes;

/**
 * The account as a login leaves it and as a logout leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountManagerTest {

    /** A session as the server answers POST /sessions. */
    private static final String SESSION_JSON = "{\"sessionId\":\"s-1\",\"refreshToken\":\"r-1\","
            + "\"expiresAt\":\"2099-01-01T00:00:00+0000\",\"user\":{\"id\":1,\"username\":\"anna\","
            + "\"email\":\"anna@example.org\",\"avatar\":\"http://127.0.0.1:18089/images/anna.png\"}}";

    private Application app;
    /**
     * Counts onLogout calls from the listener set in setUp; a single logout must give exactly 1.
     */
    private int logouts;

    @Before
    public void setUp() {
        app = DaoTestSupport.startApp();
        // the session is held in memory across tests of one run
        AccountManager.setSession(null);
        logouts = 0;
        // Replaces any listener from an earlier test; onLogin stays empty because only logouts are
        // counted.
        AccountManager.setListener(new AccountManager.Listener() {
            @Override public void onLogin() {
            }

            @Override public void onLogout() {
                logouts++;
            }
        });
    }

    private static void login() {
        // The user block of the parsed answer is where the profile getters get id 1, anna and the
        // e-mail. The password is stored through encodePassword, and getPassword gives back the
        // plain text, as the first test checks.
        AccountManager.storeSession(DaoTestSupport.GSON.fromJson(SESSION_JSON, SessionResponse.class));
        // the login call also keeps the credentials, as ApiRepository.loginUser does
        Preferences.edit()
                .putString(AccountManager.getPrefix() + app().getString(StringRes.key_login_name), "anna")
                .putString(AccountManager.getPrefix() + app().getString(StringRes.key_password), AccountManager.encodePassword("anna-pass-1"))
                .commit();
    }

    /**
     * The running application, reachable from the static login helper, which cannot use the app
     * field.
     */
    private static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void aLoginLeavesASessionAndTheProfile() {
        login();

        assertTrue(AccountManager.isLoggedIn());
        assertEquals(1L, AccountManager.getUserId());
        assertEquals("anna", AccountManager.getUsername());
        assertEquals("anna", AccountManager.getDisplayName());
        assertEquals("anna@example.org", AccountManager.getEmail());
        assertFalse(AccountManager.isProfileIncomplete());
        assertEquals("the session requests send", "s-1", AccountManager.getAccountKey());
        assertEquals("the token that renews it", "r-1", AccountManager.getToken());
        assertTrue(AccountManager.getSession().isValid());
        assertEquals("anna-pass-1", AccountManager.getPassword());
        // Read back under the account prefix plus the key_session string and parsed as a Session.
        assertEquals("the session is kept in the preferences", "s-1", Preferences.getObject(
                AccountManager.getPrefix() + app.getString(StringRes.key_session),
                de.calbezo.core.api.model.Session.class).getSessionId());
    }

    @Test
    public void aLogoutLeavesAGuestAndTellsTheListener() {
        login();
        // A chat token is set first, so the test can see that logout clears it too.
        AccountManager.setChatToken("jwt-1");

        // By the time logout returns, the listener has fired once and isLoggingOut reads false.
        AccountManager.logout(app);

        assertEquals(1, logouts);
        assertFalse(AccountManager.isLoggedIn());
        assertFalse(AccountManager.getInstance().isLoggingOut());
        assertNull(AccountManager.getSession());
        assertNull("requests go out without a session", AccountManager.getAccountKey());
        assertNull(AccountManager.getToken());
        assertNull(AccountManager.getPassword());
        assertNull(AccountManager.getEmail());
        assertNull(AccountManager.getChatToken());
        // After logout, the display name falls back to the app's guest string.
        assertEquals(app.getString(StringRes.guest), AccountManager.getDisplayName());
    }

    @Test
    public void aGuestKeepsTheNameItCommentsUnderWithoutBeingLoggedIn() {
        // A name and an e-mail without any session are enough for a complete profile and a display
        // name, while isLoggedIn stays false.
        AccountManager.setUsername("Gast");
        AccountManager.setEmail("gast@example.org");

        assertFalse(AccountManager.isLoggedIn());
        assertFalse(AccountManager.isProfileIncomplete());
        assertEquals("Gast", AccountManager.getDisplayName());
        assertEquals("gast@example.org", AccountManager.getEmail());
        assertNull(AccountManager.getAccountKey());
    }
}
