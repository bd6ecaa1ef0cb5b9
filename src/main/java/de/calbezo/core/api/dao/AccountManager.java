package de.calbezo.core.api.dao;

import android.content.Context;
import android.util.Base64;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.model.User;
import de.calbezo.core.api.requests.CreateSessionRequest;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.Preferences;

import java.nio.charset.StandardCharsets;

import app.res.StringRes;

/**
 * The user's account: the server session that requests send as X-Session-Id, the login
 * credentials that open a new one, and the profile. Everything is kept in the preferences under
 * getPrefix() plus a key name (e.g. key_user_id); the session as JSON under key_session.
 * A user is logged in while a user id is stored; a guest may still have a name and e-mail for
 * comments and submissions.
 */
public final class AccountManager {

    /** Told when a login ends in a session and when the user logs out. */
    public interface Listener {
        void onLogin();

        void onLogout();
    }

    /** The outcome of one login; each method returns true when it handled the outcome itself. */
    public interface AccountCallback {
        boolean onCancelled();

        boolean onLoggedIn();
    }

    private static final AccountManager INSTANCE = new AccountManager();

    private static Session session;
    private static boolean sessionLoaded;
    private static boolean loginInProgress;
    private static Listener listener;

    private volatile boolean loggingOut;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** True while logout is clearing the account, so no request renews the session meanwhile. */
    public boolean isLoggingOut() {
        return loggingOut;
    }

    public static void setListener(Listener accountListener) {
        listener = accountListener;
    }

    // keys

    /** The prefix of every account key, e.g. "dealdoctor_". */
    public static String getPrefix() {
        return ApiConfig.getAppKey() + "_";
    }

    public static String getKeyPrefix() {
        return getPrefix();
    }

    private static String key(int keyResId) {
        return getPrefix() + AppContext.getContext().getString(keyResId);
    }

    private static String getString(int keyResId) {
        return Preferences.getString(key(keyResId));
    }

    private static void putString(int keyResId, String value) {
        if (value == null) {
            Preferences.edit().remove(key(keyResId)).commit();
        } else {
            Preferences.edit().putString(key(keyResId), value).commit();
        }
    }

    // session

    /**
     * The current session, read once from the preferences; null when there is none.
     */
    public static synchronized Session getSession() {
        if (!sessionLoaded) {
            session = Preferences.getObject(key(StringRes.key_session), Session.class);
            sessionLoaded = true;
        }
        return session;
    }

    /**
     * Makes the session current and stores it; null drops it.
     */
    public static synchronized void setSession(Session newSession) {
        session = newSession;
        sessionLoaded = true;
        if (newSession == null) {
            Preferences.remove(key(StringRes.key_session));
        } else {
            Preferences.edit().putString(key(StringRes.key_session), AppContext.getJsonParser().toJson(newSession)).commit();
        }
    }

    public static void saveSession(Session newSession) {
        setSession(newSession);
    }

    /** The id of the current session, sent as X-Session-Id; null without a session. */
    public static String getAccountKey() {
        Session current = getSession();
        return current != null ? current.getSessionId() : null;
    }

    /** The refresh token that opens the next session without the password; null without one. */
    public static String getToken() {
        Session current = getSession();
        return current != null ? current.getRefreshToken() : null;
    }

    // login and logout

    public static boolean isLoggedIn() {
        return getUserId() > 0;
    }

    public static boolean isLoginInProgress() {
        return loginInProgress;
    }

    /**
     * Opens a new session with the stored refresh token, or else the stored login name and
     * password, and stores it with the profile the server sends. The callback hears the outcome
     * first; unless it handled it, a successful login that is not silent is passed to the
     * listener. A silent login shows no error messages.
     */
    public static void login(Context context, final boolean silent, final AccountCallback callback) {
        synchronized (AccountManager.class) {
            loginInProgress = true;
        }
        CreateSessionRequest request = new CreateSessionRequest(getToken(), getUsername(), getPassword());
        Api.execute(request, new Callback<SessionResponse>(context, silent ? Callback.HIDE_DETAILS : StringRes.app_error_login) {
            @Override
            public void onRequestSuccess(SessionResponse response) {
                loginInProgress = false;
                storeSession(response);
                boolean handled = callback != null && callback.onLoggedIn();
                if (!handled && !silent && listener != null) {
                    listener.onLogin();
                }
            }

            @Override
            protected void onErrorStart(SpiceException exception) {
                loginInProgress = false;
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });
    }

    /**
     * Renews the session of a logged-in user when it is forced or the session is no longer valid.
     */
    public static void refreshSession(Context context, boolean force, AccountCallback callback) {
        Session current = getSession();
        if (isLoggedIn() && (force || current == null || !current.isValid())) {
            login(context, true, callback);
        }
    }

    /**
     * Loads the profile again (it comes with a new session) when forced or when the session is no
     * longer valid; the callback then hears whether that worked. Without a refresh it hears an
     * error, as the stored profile stays as it is.
     */
    public static void refreshAccount(Context context, boolean force, final ImageLoader.EmptyCallback callback) {
        Session current = getSession();
        if (isLoggedIn() && (force || current == null || !current.isValid())) {
            login(context, true, new AccountCallback() {
                @Override public boolean onCancelled() {
                    if (callback != null) {
                        callback.onError(new IllegalStateException("The account could not be refreshed"));
                    }
                    return true;
                }

                @Override public boolean onLoggedIn() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return true;
                }
            });
        } else if (callback != null) {
            callback.onError(new IllegalStateException("The account was not refreshed"));
        }
    }

    /** Stores the outcome of a login: the session, and the profile when the server sent one. */
    static void storeSession(SessionResponse response) {
        setSession(new Session(response));
        User user = response.getUser();
        if (user != null) {
            Preferences.edit()
                    .putLong(key(StringRes.key_user_id), user.getId())
                    .putString(key(StringRes.key_username), user.getUsername())
                    .putString(key(StringRes.key_email), user.getEmail())
                    .putString(key(StringRes.key_avatar), user.getAvatar())
                    .commit();
        }
    }

    /**
     * Drops the session, the credentials and the profile, then tells the listener and the user.
     */
    public static void logout(Context context) {
        INSTANCE.loggingOut = true;
        try {
            setSession(null);
            Preferences.edit()
                    .remove(key(StringRes.key_user_id))
                    .remove(key(StringRes.key_username))
                    .remove(key(StringRes.key_email))
                    .remove(key(StringRes.key_avatar))
                    .remove(key(StringRes.key_login_name))
                    .remove(key(StringRes.key_password))
                    .remove(key(StringRes.key_chat_jwt_token))
                    .commit();
        } finally {
            INSTANCE.loggingOut = false;
        }
        if (listener != null) {
            listener.onLogout();
        }
        ImageClickHelper.showToast(context, StringRes.success_logout);
    }

    // credentials

    /** The client id sent with every login. */
    public static String getClientId() {
        return ApiConfig.getInstance().getClientId();
    }

    /** The password as stored: Base64 of its UTF-8 bytes. */
    public static String encodePassword(String password) {
        return password == null ? null : Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getPassword() {
        String encoded = getString(StringRes.key_password);
        return encoded == null ? null : new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    // profile

    public static long getUserId() {
        return Preferences.getLong(key(StringRes.key_user_id), 0L);
    }

    /** The user's name: the account's, or the name a guest gave for comments. */
    public static String getUsername() {
        return getString(StringRes.key_username);
    }

    public static void setUsername(String username) {
        putString(StringRes.key_username, username);
    }

    /** The name to show: the user's name, or "guest" without one. */
    public static String getDisplayName() {
        String username = getUsername();
        return username != null ? username : AppContext.getResources().getString(StringRes.guest);
    }

    public static String getEmail() {
        return getString(StringRes.key_email);
    }

    public static void setEmail(String email) {
        putString(StringRes.key_email, email);
    }

    public static String getAvatarUrl() {
        return getString(StringRes.key_avatar);
    }

    /** True for a logged-in user whose name, e-mail or avatar is not known. */
    public static boolean isProfileIncomplete() {
        return isLoggedIn() && (getUsername() == null || getEmail() == null || getAvatarUrl() == null);
    }

    /** The chat's token (a JWT) of this user, kept until logout; null before the chat fetched one. */
    public static String getChatToken() {
        return getString(StringRes.key_chat_jwt_token);
    }

    public static void setChatToken(String token) {
        putString(StringRes.key_chat_jwt_token, token);
    }
}
