/*
 * Tests the app's server work: the update from meta.json and the device refresh when the app
 * starts, the RoboSpice requests, and some pieces that need no activity. Each test starts a stub
 * server; launch() builds the main activity through AppRunner and reads its repository field by
 * reflection so a test can log a user in. Result subclasses the app's Callback and records either
 * the data or the error of a request, and its done() is what the tests wait on. Error text, body
 * conversion, request signing across locales, the version upgrade and image loading are tested
 * without launching.
 */
package de.calbezo.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.AppRunner;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.api.requests.AddFavoriteRequest;
import de.calbezo.core.api.requests.CategoryListRequest;
import de.calbezo.core.api.requests.RemoveFavoriteRequest;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.Preferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.res.StringRes;
import retrofit.RetrofitError;
import stubserver.StubServer;

/**
 * What the app does with its server as it comes to the foreground: Meta's update from meta.json,
 * the device refresh, and the RoboSpice service that the start brings up running the app's
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private StubServer server;
    private Application app;
    /**
     * Set only by launch(), so it stays null in tests that never launch and tearDown then skips
     * it.
     */
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        app = RuntimeEnvironment.getApplication();
        // the session is held in memory across the tests of one run
        AccountManager.setSession(null);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // the last activity stopping stops the RoboSpice service again
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private Repository launch() throws Exception {
        controller = AppRunner.launch();
        // Reads the field by reflection; a renamed field makes launch throw NoSuchFieldException.
        Field field = Class.forName("de.calbezo.app.main.MainActivity").getDeclaredField("repository");
        field.setAccessible(true);
        return (Repository) field.get(controller.get());
    }

    /** Collects what a RoboSpice request hands to the app's Callback. */
    private static final class Result<T> extends Callback<T> {
        T data;
        SpiceException error;

        Result(Application app) {
            super(app, Callback.HIDE_DETAILS);
        }

        @Override
        public void onRequestSuccess(T result) {
            data = result;
        }

        @Override
        protected void onErrorStart(SpiceException exception) {
            error = exception;
        }

        boolean done() {
            return data != null || error != null;
        }
    }

    /**
     * Parses a Post that has only an id, for example {"id":101}, so that reload fetches the rest
     * from the server.
     */
    private static Post post(long id) {
        return AppContext.getJsonParser().fromJson("{\"id\":" + id + "}", Post.class);
    }

    @Test
    public void theStartUpdatesFromMetaJsonAndRefreshesTheDevice() throws Exception {
        // a device registered with a push token before
        PushReceiverService push = Robolectric.buildService(PushReceiverService.class).create().get();
        push.onNewToken("token-1");
        AppRunner.waitFor("the device registration", 10000, DeviceDao::hasDeviceId);
        // Kept to match the device's PUT lines in the request log below.
        String deviceId = DeviceDao.getDeviceId();

        launch();
        AppRunner.waitFor("the meta data", 15000, () -> Meta.getMetaData() != null);
        // The stub's meta.json reports 1 as the latest version code.
        assertEquals(1, Meta.getMetaData().getLatestVersionCode());

        // assets and lists are updated since the server changed them after the last update
        File files = app.getFilesDir();
        // The assets are written below the app's files directory.
        AppRunner.waitFor("the assets", 15000, () -> new File(files, "assets/imprint.html").exists()
                && new File(files, "assets/faq.html").exists() && new File(files, "assets/onboarding.json").exists());
        assertTrue(Preferences.getLong(StringRes.key_app_last_assets_update) > 0);
        assertTrue(Preferences.getLong(StringRes.key_app_last_lists_update) > 0);
        AppRunner.waitFor("the feed categories", 5000, () -> ContentCache.getFeedCategoryMappings().size() == 3);

        // the stored device is registered again under its own id
        AppRunner.waitFor("the device refresh", 10000, () -> server.requests().stream()
                .anyMatch(line -> line.startsWith("PUT /push/devices/" + deviceId + " → HTTP/1.1 200")));

        // the app goes to the background, which registers the device, and comes back: refreshed again
        Callable<Long> refreshes = () -> server.requests().stream()
                .filter(line -> line.startsWith("PUT /push/devices/" + deviceId + " → HTTP/1.1 200")).count();
        long before = refreshes.call();
        controller.pause().stop();
        AppRunner.waitFor("the registration on stop", 10000, () -> refreshes.call() > before);
        long stopped = refreshes.call();
        controller.start().resume();
        AppRunner.waitFor("the device refresh on return", 10000, () -> refreshes.call() > stopped);
    }

    @Test
    public void theRoboSpiceServiceRunsCategoryPostAndFavouriteRequests() throws Exception {
        Repository repository = launch();

        Result<CategoryList> tags = new Result<>(app);
        Api.execute(new CategoryListRequest("post_tag"), tags);
        AppRunner.waitFor("the tags", 10000, tags::done);
        List<String> names = new ArrayList<>();
        for (Category tag : tags.data) {
            names.add(tag.getName());
        }
        // The server's post_tag list is expected to give just these two names, in this order.
        assertEquals("only the push filter tags", Arrays.asList("Kaffee", "Bluetooth"), names);

        Result<Post> post = new Result<>(app);
        post(101).reload(post);
        AppRunner.waitFor("the post", 10000, post::done);
        assertEquals("Kaffeevollautomat mit Milchsystem", post.data.getTitle());

        // a logged-in user's favourites, as the favourite buttons sync them
        repository.loginUser("anna", "anna-pass-1").blockingAwait();
        Result<retrofit.client.Response> added = new Result<>(app);
        Api.execute(new AddFavoriteRequest(104), added);
        AppRunner.waitFor("the added favourite", 10000, added::done);
        Result<retrofit.client.Response> removed = new Result<>(app);
        Api.execute(new RemoveFavoriteRequest(101), removed);
        AppRunner.waitFor("the removed favourite", 10000, removed::done);
        // Expects user 1's favourites to be only 104 after adding 104 and removing 101. If the
        // removal failed, its error becomes the assert message.
        assertEquals(String.valueOf(removed.error), Arrays.asList(104L), server.favorites(1));
    }

    @Test
    public void aRoboSpiceRequestWithAnExpiredSessionLogsInAgain() throws Exception {
        Repository repository = launch();
        repository.loginUser("anna", "anna-pass-1").blockingAwait();
        // the server no longer knows the session the app still holds
        AccountManager.setSession(new Session(AppContext.getJsonParser().fromJson("{\"sessionId\":\"expired-1\","
                + "\"refreshToken\":\"" + AccountManager.getToken() + "\",\"expiresAt\":\"2099-01-01T00:00:00+0000\"}",
                SessionResponse.class)));

        Result<Post> post = new Result<>(app);
        post(101).reload(post);
        AppRunner.waitFor("the post", 20000, post::done);
        assertNotNull(String.valueOf(post.error), post.data);
        // The user state is only present when the post was loaded with a user's session.
        assertNotNull("loaded with the user's session", post.data.getUserState());
        // The account key has changed away from the unknown session id.
        assertNotEquals("expired-1", AccountManager.getAccountKey());
        assertTrue(AccountManager.isLoggedIn());
    }

    @Test
    public void anHttpErrorShowsItsStatusLineWithDetails() {
        // Uses the Callback constructor without HIDE_DETAILS, unlike Result.
        Callback<Post> shown = new Callback<Post>(app) {
            @Override
            public void onRequestSuccess(Post result) {
            }
        };
        RetrofitError error = RetrofitError.httpError("http://127.0.0.1/posts/1",
                new retrofit.client.Response("http://127.0.0.1/posts/1", 404, "Not Found", new ArrayList<>(), null), null, Post.class);
        // Status 404 with reason "Not Found" gives "404 - Not Found".
        assertEquals("404 - Not Found", shown.getErrorMessage(new SpiceException(error)));
    }

    @Test
    public void aStringBodyGoesOutAsText() {
        // A plain String body is sent as UTF-8 text.
        assertEquals("text/plain; charset=utf-8", new PostGsonConverter(new Gson()).toBody("Kaffee").mimeType());
    }

    @Test
    public void theSignatureIsTheSameInALocaleWithOtherDigits() {
        // Signs the same key and timestamp under a locale with Latin digits and again under
        // Arabic, where number formatting can use other digits. The finally block restores the
        // default locale so later tests are not affected.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            String latin = RequestSigner.signWithTimestamp("key", 0);
            Locale.setDefault(Locale.forLanguageTag("ar"));
            assertEquals(latin, RequestSigner.signWithTimestamp("key", 0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void anUpgradeFromAnOlderVersionRunsEachLaterStep() {
        // The installed version code is set above the stored one, so constructing Meta runs the
        // upgrade steps. The session stored under the old preference key should then become the
        // account's key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 53200;
        Preferences.putInt(StringRes.key_app_version_code, 50300);
        Session old = new Session(AppContext.getJsonParser().fromJson("{\"sessionId\":\"old-1\"}", SessionResponse.class));
        Preferences.putObject("PREF_KEY_SESSION", old, new TypeToken<Session>() {});

        new Meta(app, null, null, null, null, null, null);
        assertEquals("the session moved to the account", "old-1", AccountManager.getAccountKey());
    }

    @Test
    public void anImageWithARelativePathLoadsFromTheServer() throws Exception {
        // Picasso's threads of an earlier test are gone
        Field picasso = ImageLoader.class.getDeclaredField("picasso");
        picasso.setAccessible(true);
        picasso.set(null, null);
        new ImageLoader(app, "/images/post-101.png", new ImageView(app)).show();
        // The relative path is expected to reach the stub server as a GET for that same path.
        AppRunner.waitFor("the image request", 10000, () -> server.requests().stream()
                .anyMatch(line -> line.startsWith("GET /images/post-101.png")));
    }
}
