/*
 * Drives the Repository end to end against a StubServer that is started for each test. The
 * in-memory session is cleared first, so a login never carries over between tests. Each test calls
 * Repository methods, blocks on the returned RxJava sources, and checks both the parsed models and
 * what reached the server. The server side is read through its inspection methods, such as
 * requests(), users(), devices() and favorites(). Logins go through the repository itself, so
 * later calls in the same test carry that session through AccountManager. Small helpers map
 * results to ids or names, unwrap failures and count logged requests.
 */
package de.calbezo.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.google.gson.JsonObject;

import de.calbezo.app.AppRunner;
import de.calbezo.core.api.bodies.CommentBody;
import de.calbezo.core.api.bodies.FormField;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.enums.PostRating;
import de.calbezo.core.api.exceptions.ApiException;
import de.calbezo.core.api.exceptions.FieldMissingException;
import de.calbezo.core.api.exceptions.FormatInvalidException;
import de.calbezo.core.api.exceptions.ResourceAlreadyExistsException;
import de.calbezo.core.api.exceptions.ResourceMissingException;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.response.UploadResponse;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.base.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's Repository as its object graph builds it (DealApp → DaggerAppComponent, injected into
 * the app's push service), called the way the screens call it, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /**
     * Started in setUp and shut down in tearDown. The expected ids, titles and counts in the tests
     * below are the ones this server answers with.
     */
    private StubServer server;
    private Application app;
    /**
     * Kept so that a test can hand it a push token directly; the repository under test is also
     * read out of it.
     */
    private PushReceiverService pushService;
    private Repository repository;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        app = RuntimeEnvironment.getApplication();
        // the session is held in memory across the tests of one run
        AccountManager.setSession(null);
        // the platform creates the app's messaging service, which injects itself from the graph
        pushService = Robolectric.buildService(PushReceiverService.class).create().get();
        // The field is private, so reflection reads the instance the service had injected. Calls
        // therefore go through the object the app's graph wires up, not a separately built one.
        Field field = PushReceiverService.class.getDeclaredField("repository");
        field.setAccessible(true);
        repository = (Repository) field.get(pushService);
    }

    @After
    public void tearDown() throws Exception {
        // Each test starts its own server in setUp, so each one is shut down here.
        server.shutdown();
    }

    /**
     * Maps mixed result lists to their ids, so assertions compare plain numbers in order. Items
     * that are neither Post nor Comment are cast to Category, so any other type throws
     * ClassCastException.
     */
    private static List<Long> ids(List<? extends Object> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(item instanceof Post ? ((Post) item).getId()
                    : item instanceof Comment ? ((Comment) item).getId() : ((Category) item).getId());
        }
        return ids;
    }

    /**
     * Category names in the order returned, so the assertions also check ordering.
     */
    private static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    /**
     * Logs in a user the server knows. blockingAwait rethrows a failed login, so a test stops here
     * instead of going on without a session.
     */
    private void login() {
        repository.loginUser("anna", "anna-pass-1").blockingAwait();
    }

    /**
     * Blocks on a Single that is expected to fail and returns the reason. blockingGet wraps a
     * checked exception in a RuntimeException, so the cause is taken when there is one, and the
     * thrown exception itself otherwise.
     */
    private static Throwable errorOf(io.reactivex.Single<?> call) {
        try {
            call.blockingGet();
        } catch (RuntimeException e) {
            return e.getCause() != null ? e.getCause() : e;
        }
        // fail throws, so a call that succeeds fails the test; the return after it only satisfies
        // the compiler.
        fail("the call should fail");
        return null;
    }

    /**
     * Counts the logged request lines from index from onward that start with request, such as
     * "POST /sessions". Taking the log size before a call and passing it here counts only that
     * call's traffic.
     */
    private int count(String request, int from) {
        int n = 0;
        List<String> log = server.requests();
        for (String line : log.subList(from, log.size())) {
            if (line.startsWith(request)) {
                n++;
            }
        }
        return n;
    }

    private File imageFile(String name) throws Exception {
        // Written into the app's cache directory, replacing any file of the same name from an
        // earlier call.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // a PNG signature and a few bytes are enough for the upload
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0});
        }
        return file;
    }

    /**
     * Each step lists posts the way one screen does and compares the ids and their order with what
     * the server answers.
     */
    @Test
    public void postPagesSearchAndFeed() {
        // the deals tab of DEAL_DOCTOR: front page posts of three types, the fixed post first and
        // the fixed contents merged in
        PostWrapper deals = repository.getPostsByFilter(1, false, null, "post", "userdeal", "magazin").blockingGet();
        // The first page holds 15 posts and starts with 102, then 101. The fixed content 108 sits
        // at index 3, merged into the page rather than appended to it.
        assertEquals(15, deals.size());
        assertEquals(Arrays.asList(102L, 101L), ids(deals.subList(0, 2)));
        assertEquals("Kaffeevollautomat mit Milchsystem", deals.get(1).getTitle());
        assertEquals("the fixed content at its position", 108L, deals.get(3).getId());
        assertTrue(deals.get(3).isFixed());
        // Page 2 with the same filter must be non-empty and share no id with page 1.
        PostWrapper next = repository.getPostsByFilter(2, false, null, "post", "userdeal", "magazin").blockingGet();
        assertFalse(next.isEmpty());
        for (Post post : next) {
            assertFalse("pages do not overlap", ids(deals).contains(post.getId()));
        }

        // a category list takes the category and its children
        assertEquals(Collections.singletonList(102L),
                ids(repository.getPostsByOptions(1, false, false, Collections.singletonList("12"), "post").blockingGet()));

        // the posts of received pushes, in the order of their ids
        assertEquals(Arrays.asList(104L, 101L), ids(repository.getPostsByIds(1, Arrays.asList(104L, 101L), null).blockingGet()));

        // the search screen
        assertEquals(Arrays.asList(101L, 111L, 108L), ids(repository.searchPosts("kaffee", 1, false).blockingGet()));

        // my feed: the user's categories and the editors' choice
        assertEquals(Arrays.asList(111L, 104L),
                ids(repository.getUserFeed(1, 1, false, true, Collections.singletonList("61"), null).blockingGet()));
    }

    @Test
    public void aPostByIdByUrlAndAtRandom() {
        // Without a login, the post carries no user state; registerLoginPasswordResetAndLogout
        // checks the opposite after a login.
        Post post = repository.getPost(101).blockingGet();
        assertEquals("Kaffeevollautomat mit Milchsystem", post.getTitle());
        assertNull("no session, no user state", post.getUserState());

        // links to the app's own pages and deal links resolve to their posts
        assertEquals(102L, repository.getPostByUrl(server.url("/p/102")).blockingGet().getId());
        assertEquals(104L, repository.getPostByUrl(server.url("/go/104")).blockingGet().getId());
        // A /go/ link resolves to the post whose id is in its path, while resolveLink returns that
        // post's /p/ URL, so the /go/ link of 101 gives server.url("/p/101").
        assertEquals(server.url("/p/101"), repository.resolveLink(server.url("/go/101")).blockingGet());

        // The randomly picked post is only checked for not being expired.
        Post random = repository.getRandomPost().blockingGet();
        assertFalse(random.isExpired());
    }

    @Test
    public void categoriesShopsAndTags() {
        // The category taxonomy gives four names in the order the server returns them.
        assertEquals(Arrays.asList("Haushalt", "Elektronik", "Audio", "Gratisproben"),
                names(repository.getCategories("category").blockingGet()));
        // push filter tags only, and the top shops
        assertEquals(Arrays.asList("Kaffee", "Bluetooth"), names(repository.getCategories("post_tag").blockingGet()));
        assertEquals(Arrays.asList("Alpha Kaufhaus", "Beta Markt"), names(repository.getCategories("shop_top").blockingGet()));
        // the shops screen pages through all shops
        assertEquals(Arrays.asList(31L, 32L, 33L), ids(repository.getTermCategories("shop", 1).blockingGet()));
    }

    @Test
    public void commentsRepliesAndAGuestCommentWithImage() throws Exception {
        // all comments, newest first
        assertEquals(Arrays.asList(204L, 202L, 201L, 203L), ids(repository.getComments(1, 15).blockingGet()));

        // a post's top-level comments, oldest first, and the replies of one
        CommentList comments = repository.getPostComments(101, 1, 15, "created_at", "toplevel").blockingGet();
        // Sorted by created_at and restricted to toplevel, 201 comes before 204, and the reply 202
        // is left out.
        assertEquals(Arrays.asList(201L, 204L), ids(comments));
        Comment first = comments.get(0);
        assertEquals(1, first.getReplyCount());
        // The known reply count is passed as the number to load. After the new reply below, 2 is
        // passed to get both replies.
        CommentList replies = repository.loadReplies(first.getId(), first.getReplyCount(), "created_at", null).blockingGet();
        assertEquals(Collections.singletonList(202L), ids(replies));

        // a guest replies, then attaches an image with the transaction id of the answer
        ApiResponse<Comment> reply = repository.createCommentReply(101, first.getId(),
                new CommentBody("Gast", "gast2@example.org", "Gilt das auch online?")).blockingFirst();
        // The token from the create answer is what uploadCommentImage sends along with the new
        // comment's id.
        assertNotNull(reply.getToken());
        assertEquals(Long.valueOf(201), reply.getData().getParentId());
        File image = imageFile("reply.png");
        UploadResponse upload = repository.uploadCommentImage(reply.getToken(), reply.getData().getId(),
                Uri.fromFile(image)).blockingFirst();
        // The upload URL is checked by its prefix only: /uploads/comment- followed by the new
        // comment's id.
        assertTrue(upload.getUrl(), upload.getUrl().startsWith(server.url("/uploads/comment-" + reply.getData().getId())));
        assertTrue("the user's own image file stays", image.exists());
        assertEquals(2, repository.loadReplies(first.getId(), 2, "created_at", null).blockingGet().size());

        // a top-level comment
        ApiResponse<Comment> top = repository.createCommentReply(109, null,
                new CommentBody("Gast", "gast2@example.org", "Danke!")).blockingFirst();
        // A null parent makes a top-level comment, so post 109 then lists two top-level comments.
        assertNull(top.getData().getParentId());
        assertEquals(2, repository.getPostComments(109, 1, 15, "created_at", "toplevel").blockingGet().size());
    }

    @Test
    public void registerLoginPasswordResetAndLogout() {
        // The user count of 3 afterwards includes the newly registered user.
        repository.registerUser("carla", "carla@example.org", "carla-pass-3").blockingAwait();
        assertEquals(3, server.users().size());

        repository.loginUser("carla", "carla-pass-3").blockingAwait();
        assertTrue(AccountManager.isLoggedIn());
        assertEquals("carla", AccountManager.getUsername());
        assertEquals("carla@example.org", AccountManager.getEmail());
        assertNotNull(AccountManager.getAccountKey());
        // The login opened exactly one session on the server.
        assertEquals(1, server.sessionCount());
        // session-bound calls now carry the user's session
        assertNotNull(repository.getPostById(101).blockingGet().getUserState());

        // the login dialog's password reset
        assertTrue(repository.requestPasswordReset("anna").blockingGet());
        assertFalse(repository.requestPasswordReset("nobody").blockingGet());
        assertEquals(1, server.passwordResets().size());

        // the app's logout drops the session, so a submission without a guest e-mail lacks one
        AccountManager.logout(app);
        assertFalse(AccountManager.isLoggedIn());
        // Without a session or a guest e-mail, the submission is refused with
        // FieldMissingException on session_id. createPost returns an Observable, so singleOrError
        // turns it into the Single that errorOf expects.
        Throwable error = errorOf(repository.createPost("Kaffee", "Frisch", "userdeal", new ArrayList<>(),
                Collections.singletonList(61L)).singleOrError());
        assertTrue(String.valueOf(error), error instanceof FieldMissingException);
        assertEquals("session_id", ((ApiException) error).getField());
    }

    @Test
    public void ratingAndFavourites() {
        login();
        // The rating before voting is the baseline. An upvote adds one and repeating it is
        // refused. Switching to a downvote lands one below the baseline, a move of two from the
        // upvoted state.
        int before = repository.getPostById(101).blockingGet().getRating();
        assertEquals(before + 1, (int) repository.ratePost(101, PostRating.UPVOTE).blockingGet());
        // the same vote twice already exists
        Throwable again = errorOf(repository.ratePost(101, PostRating.UPVOTE));
        assertTrue(String.valueOf(again), again instanceof ResourceAlreadyExistsException);
        assertEquals(before - 1, (int) repository.ratePost(101, PostRating.DOWNVOTE).blockingGet());

        // the device's favourites join the account's (101) on the server
        assertEquals(Arrays.asList(101L, 104L, 102L), repository.updateFavorites(1, Arrays.asList(104L, 102L)).blockingGet());
        assertEquals(Arrays.asList(101L, 104L, 102L), server.favorites(1));
    }

    @Test
    public void aUserDealWithImage() throws Exception {
        login();
        List<FormField> fields = new ArrayList<>();
        fields.add(new FormField("deal_url", "https://shop.example.org/kaffee"));
        // The price is sent as text with a decimal comma and comes back as the number 9.99.
        fields.add(new FormField("price", "9,99"));
        ApiResponse<Post> created = repository.createPost("Kaffee im Angebot", "Frisch geröstet", "userdeal",
                fields, Collections.singletonList(61L)).blockingFirst();
        Post post = created.getData();
        assertEquals("Kaffee im Angebot", post.getTitle());
        assertEquals(9.99, post.getPrice(), 0.001);

        File image = imageFile("deal.png");
        // Uses the token from the post's create answer together with the new post id. Afterwards,
        // reading the post again yields an image URL.
        UploadResponse upload = repository.uploadPostImage(created.getToken(), post.getId(),
                Uri.fromFile(image)).blockingFirst();
        assertTrue(upload.getUrl(), upload.getUrl().startsWith(server.url("/uploads/post-" + post.getId())));
        assertTrue("the user's own image file stays", image.exists());
        assertNotNull(repository.getPost(post.getId()).blockingGet().getImageUrl());
    }

    @Test
    public void deviceRegistrationAndEvents() throws Exception {
        // a new push token reaches the app's messaging service, which registers the device
        pushService.onNewToken("token-1");
        // Registration after onNewToken runs asynchronously, so the test polls DeviceDao for a
        // device id, with a limit of 10000, before reading it.
        AppRunner.waitFor("the device registration", 10000, DeviceDao::hasDeviceId);
        String deviceId = DeviceDao.getDeviceId();
        JsonObject stored = server.devices().get(deviceId);
        assertEquals("token-1", stored.get("token").getAsString());
        // The applicationId of 1 is the app id ApiConfig gives for this variant, as ApiConfigTest
        // checks.
        assertEquals(1, stored.get("applicationId").getAsInt());
        assertTrue(DeviceDao.isRegistered());

        // later updates go under the device's own id
        Device device = DeviceDao.currentDevice();
        // Turning notifications off and registering again reuses deviceId. The server still holds
        // one device, now disabled, and getDevice reads the flag back.
        device.setNotificationsEnabled(false);
        assertEquals(deviceId, repository.registerDevice(device).blockingGet().getDeviceId());
        assertEquals(1, server.devices().size());
        assertFalse(server.devices().get(deviceId).get("enabled").getAsBoolean());
        assertFalse(repository.getDevice(deviceId).blockingGet().isNotificationsEnabled());

        // an opened push is reported as an event of the device
        repository.createDeviceEvent(deviceId, "push_opened", "101").blockingAwait();
        // The first recorded event is the one just sent, with its type and value as strings.
        JsonObject event = server.events().get(0);
        assertEquals("push_opened", event.get("type").getAsString());
        assertEquals("101", event.get("value").getAsString());
    }

    @Test
    public void serverErrorsBecomeApiExceptions() {
        // An unknown post id comes back as ResourceMissingException.
        Throwable missing = errorOf(repository.getPostById(9999));
        assertTrue(String.valueOf(missing), missing instanceof ResourceMissingException);

        // the login dialog tells a wrong password by the field of the invalid value
        Throwable invalid = repository.loginUser("anna", "wrong").blockingGet();
        // blockingGet on the Completable above returns the error rather than throwing it, so no
        // errorOf is needed. A wrong password is reported as an invalid value of the field
        // password.
        assertTrue(String.valueOf(invalid), invalid instanceof FormatInvalidException);
        assertEquals("password", ((ApiException) invalid).getField());
        // A failed login leaves no session behind.
        assertFalse(AccountManager.isLoggedIn());

        // a guest comment under a member's name: the comments screen asks for another name
        Throwable taken = errorOf(repository.createCommentReply(101, null,
                new CommentBody("anna", "gast3@example.org", "Hallo")).singleOrError());
        // A guest name that belongs to a registered member is refused as an invalid username, with
        // a message that mentions "registered".
        assertTrue(String.valueOf(taken), taken instanceof FormatInvalidException);
        assertEquals("username", ((ApiException) taken).getField());
        assertTrue(((ApiException) taken).getApiMessage().contains("registered"));
    }

    /**
     * Builds a Session through the app's own JSON parser and SessionResponse. Its expiry lies far
     * ahead, so the app side still holds it as valid and only the server rejects it.
     */
    private static Session session(String id, String refreshToken) {
        return new Session(AppContext.getJsonParser().fromJson("{\"sessionId\":\"" + id + "\",\"refreshToken\":\""
                + refreshToken + "\",\"expiresAt\":\"2099-01-01T00:00:00+0000\"}", SessionResponse.class));
    }

    @Test
    public void anExpiredSessionIsRefreshedOnce() {
        login();
        // The refresh token from the real login is kept, so the refresh in the first case can
        // succeed.
        String refreshToken = AccountManager.getToken();
        // the server no longer knows the session the app still holds
        AccountManager.setSession(session("expired-1", refreshToken));
        // Counting starts from this index, so the login's own requests are not included.
        int from = server.requests().size();
        // Expected traffic: a rejected rate request, one POST /sessions refresh, then one retried
        // rate request, which gives 1 refresh and 2 rates. The rating 9 is post 102's after the
        // upvote, and the account key then belongs to the new session.
        int rating = repository.ratePost(102, PostRating.UPVOTE).blockingGet();
        assertEquals(9, rating);
        assertEquals(1, count("POST /sessions", from));
        assertEquals(2, count("POST /posts/102/rate", from));
        assertNotEquals("expired-1", AccountManager.getAccountKey());

        // when the refresh fails too, the call fails once without further tries
        AccountManager.setSession(session("expired-2", "no-such-token"));
        // With an unknown refresh token, the refresh fails as well. The call then fails with
        // FormatInvalidException on session_id after one rate request and one refresh request,
        // with no retry.
        from = server.requests().size();
        Throwable error = errorOf(repository.ratePost(104, PostRating.UPVOTE));
        assertTrue(String.valueOf(error), error instanceof FormatInvalidException);
        assertEquals("session_id", ((ApiException) error).getField());
        assertEquals(1, count("POST /sessions", from));
        assertEquals(1, count("POST /posts/104/rate", from));
    }
}
