/*
 * Checks the data classes against JSON from a local StubServer fetched with OkHttp, and against
 * JSON written inline. The server runs once for the whole class; get() fetches a path and fails
 * the test on an unsuccessful answer, and post() parses one post with the default Gson. The
 * remaining tests exercise the models' static helpers and companions such as PostListUtils,
 * PageMath and CategoryCounter without the server.
 */
package de.calbezo.core.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.calbezo.core.api.bodies.PasswordSessionBody;
import de.calbezo.core.api.bodies.SessionBody;
import de.calbezo.core.api.content.FixedContentsHandler;
import de.calbezo.core.api.helpers.CategoryCounter;
import de.calbezo.core.api.paging.PageMath;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.api.util.PostListUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The rules the data classes carry: parsing the replacement server's JSON with both Gson set-ups
 * (Retrofit 2's default Gson and Retrofit 1's with the date format), the computed getters, the
 * merge of fixed contents into a page and the page arithmetic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelRulesTest {

    /** Retrofit 2's converter: a default Gson. */
    private static final Gson GSON = new Gson();
    /** Retrofit 1's converter (Api.gsonBuilder). */
    private static final Gson GSON_R1 = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    /**
     * Shared by all tests: started before the first and shut down after the last.
     */
    private static StubServer server;
    private static final OkHttpClient client = new OkHttpClient();

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    private static String get(String path) throws IOException {
        // try-with-resources closes the response, freeing its connection, even when the assertion
        // fails; the body is read before that.
        try (Response response = client.newCall(new Request.Builder().url(server.url(path)).build()).execute()) {
            assertTrue(path + " → " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }

    private static Post post(long id) throws IOException {
        return GSON.fromJson(get("/posts/" + id), Post.class);
    }

    @Test
    public void postParsesFromTheServerWithBothGsonSetups() throws IOException {
        String json = get("/posts/101");
        Post post = GSON.fromJson(json, Post.class);

        assertEquals(101, post.getId());
        assertTrue(post.isHotDeal());
        assertFalse(post.isExpired());
        assertEquals("Alpha Kaufhaus", post.getShop().getName());
        assertEquals("Haushalt", post.getCategoryName());
        assertTrue(post.getKeywords().contains("Kaffee"));
        assertTrue(post.hasLink() && post.hasWebUrl());
        assertTrue(post.getImageUrl().endsWith("/images/post-101.png"));
        // no session, so no user state to keep on reload
        assertNull(post.getUserState());
        // Both Gson set-ups must give the same date, so the server's date string reads alike with
        // and without the explicit pattern.
        assertEquals(GSON_R1.fromJson(json, Post.class).getDate(), post.getDate());
        assertNotNull(post.getDate());

        // the post types the lists and pages branch on
        assertTrue(post(104).isTopDeal());
        assertTrue(post(106).isCoupon());
        assertTrue(post(108).isArticle());
        assertTrue(post(109).isConsultation());
        assertTrue(post(111).isUserDeal());
        assertTrue(post(112).isBonusDeal());

        // Page 1 with 15 per page must parse to a non-empty list; the exact-class check rules out
        // subclasses of Post as elements.
        PostWrapper page = GSON.fromJson(get("/posts/post?page=1&per_page=15"), PostWrapper.class);
        assertFalse(page.isEmpty());
        assertEquals(Post.class, page.get(0).getClass());
    }

    @Test
    public void pricesAreFormattedWithTheirCurrency() throws IOException {
        Post post = post(101);
        // Prices use a comma for decimals and a no-break space before the euro sign; passing true
        // drops the zero decimals of 449,00, and the short price rounds 299,99 to 300.
        assertEquals("299,99\u00a0\u20ac", post.getPriceText(false));
        assertEquals("449,00\u00a0\u20ac", post.getComparisonPriceText(false));
        assertEquals("449\u00a0\u20ac", post.getComparisonPrice(true));
        assertEquals("300\u00a0\u20ac", post.getShortPrice());

        Post noPrice = post(108);
        // Without a price the text and value are null while getPrice gives 0.
        assertNull(noPrice.getPriceText(false));
        assertNull(noPrice.getPriceValue());
        assertEquals(0d, noPrice.getPrice(), 0d);
    }

    @Test
    public void expiryComesFromStatusOrDate() throws IOException {
        // Post 103 is expired by its server data; the inline post below shows that a published
        // status doesn't prevent expiry once expiresAt lies in the past.
        assertTrue(post(103).isExpired());
        // a coupon that expires in the future, with its voucher extra
        Post coupon = post(106);
        assertFalse(coupon.isExpired());
        assertEquals(Extra.Type.VOUCHER, coupon.getExtras().get(0).getType());
        assertEquals("SPAR10", coupon.getExtras().get(0).getTitle());

        Post past = GSON.fromJson("{\"id\":1,\"status\":\"publish\",\"expiresAt\":\"2001-01-01T00:00:00+0000\"}", Post.class);
        assertTrue(past.isExpired());
    }

    @Test
    public void titleMarkupAndLinks() {
        // The ### marker turns "10% ### Rabatt" into "<b>10%</b> Rabatt"; a title without marker
        // is returned as is, and the true flag wraps the whole result in strike tags.
        assertEquals("<b>10%</b> Rabatt", Post.formatTitle("10% ### Rabatt"));
        assertEquals("Plain", Post.formatTitle("Plain"));
        assertEquals("<strike><b>10%</b> Rabatt</strike>", Post.formatTitle("10% ### Rabatt", true));
        // tags are left alone, text matches ignore case
        assertEquals("<b>usb</b> <font color=\"#ff6d00\">Kabel</font>", Post.highlight("kabel", "<b>usb</b> Kabel"));
        // parseId takes the number from a post link such as .../p/123 and returns 0 for a link of
        // another shape, such as a shop page.
        assertEquals(123, Post.parseId("http://127.0.0.1:18089/p/123"));
        assertEquals(0, Post.parseId("http://127.0.0.1:18089/shops/31"));

        // A Post built from a plain string is a message entry: the string is its content and it
        // has no keywords.
        Post message = new Post("Fehler");
        assertTrue(message.isMessageDeal());
        assertEquals("Fehler", message.getContent());
        assertTrue(message.getKeywords().isEmpty());
    }

    @Test
    public void categoriesParseWithTheirDefaults() throws IOException {
        CategoryList categories = GSON.fromJson(get("/terms/category"), CategoryList.class);
        Category audio = null;
        // Every category from the server must read as active; the loop also picks out id 14 to
        // check its parent, type and counter.
        for (Category category : categories) {
            assertTrue(category.isActive());
            if (category.getId() == 14) {
                audio = category;
            }
        }
        assertNotNull(audio);
        assertEquals(Long.valueOf(12), audio.getParentId());
        assertEquals("category", audio.getType());
        assertNotNull(audio.getCounter());

        Category parent = new Category(12, "Elektronik");
        parent.addChild(audio);
        // Child 15 is parsed inactive: with false both children come back, while the no-argument
        // form leaves the inactive one out, here returning just audio.
        parent.addChild(GSON.fromJson("{\"id\":15,\"name\":\"Alt\",\"active\":false}", Category.class));
        assertEquals(2, parent.getSubCategories(false).size());
        assertEquals(Arrays.asList(audio), parent.getSubCategories());
    }

    @Test
    public void commentsKnowTheirReplies() throws IOException {
        CommentList replies = GSON.fromJson(get("/comments/201/comments"), CommentList.class);
        Comment reply = replies.get(0);
        assertEquals(202, reply.getId());
        // A comment fetched under comment 201 is a reply and carries 201 as its parent id.
        assertTrue(reply.isReply());
        assertEquals(Long.valueOf(201), reply.getParentId());
        assertNotNull(reply.getCreatedAt());
    }

    @Test
    public void fixedContentsAreMergedIntoTheirPage() throws IOException {
        FixedContents fixed = GSON.fromJson(get("/contents/fixed"), FixedContents.class);
        // The checks run after handle, and the first content's post must then count as fixed.
        FixedContentsHandler.handle(fixed);
        Post pinned = fixed.getContents().get(0).getPost();
        assertEquals(108, pinned.getId());
        assertTrue(pinned.isFixed());

        // a page that already holds the pinned post gets it once, at its position
        PostWrapper page = new PostWrapper(post(108));
        for (long id : new long[]{101, 102, 103, 104}) {
            page.add(post(id));
        }
        // Page 1 already holds post 108 first, so it is moved rather than added:
        // 108,101,102,103,104 becomes 101,102,103,108,104, still five posts.
        PostListUtils.insertContents(page, fixed.getContents(), 1);
        assertEquals(5, page.size());
        assertEquals(108, page.get(3).getId());
        assertEquals(101, page.get(0).getId());

        PostWrapper second = new PostWrapper(post(105));
        // Asked for page 2, the one-post page gets no fixed content added.
        PostListUtils.insertContents(second, fixed.getContents(), 2);
        assertEquals(1, second.size());
    }

    @Test
    public void nextPageCountsOnlyUnfixedPosts() {
        List<Post> posts = new ArrayList<>();
        // The next page follows from the unfixed posts loaded at 15 per page: none gives page 1,
        // 15 gives 2 even with a fixed post added, and a 16th unfixed post gives 3.
        assertEquals(1, PageMath.offsetForPage(posts, 15));
        for (int i = 0; i < 15; i++) {
            posts.add(GSON.fromJson("{\"id\":" + (i + 1) + "}", Post.class));
        }
        Post fixed = GSON.fromJson("{\"id\":99,\"fixed\":true}", Post.class);
        posts.add(fixed);
        assertEquals(2, PageMath.offsetForPage(posts, 15));
        posts.add(GSON.fromJson("{\"id\":16}", Post.class));
        assertEquals(3, PageMath.offsetForPage(posts, 15));
    }

    @Test
    public void sessionBodyKeepsItsFieldsAsRetrofit2WritesIt() throws IOException {
        // Retrofit 2 writes a body with the adapter of the declared parameter type
        String body = GSON.toJson(new PasswordSessionBody("client", "anna", "anna-pass-1"), SessionBody.class);
        // Gson's reflective adapter for the declared type writes only the fields SessionBody
        // declares, and the server must still accept the login with those.
        Request request = new Request.Builder().url(server.url("/sessions"))
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        String json;
        try (Response response = client.newCall(request).execute()) {
            assertTrue(body + " → " + response.code(), response.isSuccessful());
            json = response.body().string();
        }
        SessionResponse sessionResponse = GSON.fromJson(json, SessionResponse.class);
        assertEquals("anna", sessionResponse.getUser().getUsername());
        // A Session built from the answer must be valid and hold a refresh token, so the reply
        // carries what the app needs to stay signed in.
        Session session = new Session(sessionResponse);
        assertTrue(session.isValid());
        assertNotNull(session.getRefreshToken());
    }

    @Test
    public void deviceTidiesKeywordsAndCountsFeedCategories() {
        // After normalize the token is trimmed, "Kaffee" and "kaffee " count as one keyword that
        // matches ignoring case, the blank one is gone, and the repeated term 11 is kept once,
        // giving two terms.
        Device device = new Device(" token ");
        device.addKeyword("Kaffee");
        device.addKeyword("kaffee ");
        device.addKeyword(" ");
        device.addTerm(11, "category");
        device.addTerm(11, "category");
        device.addTerm(21, "post_tag");
        device.normalize();

        assertEquals("token", device.getToken());
        assertEquals(1, device.getKeywords().size());
        assertTrue(device.hasKeyword("KAFFEE"));
        assertEquals(2, device.getTerms().size());
        // Of the terms 11 (category) and 21 (post_tag), only 11 lies in the set {11, 12}, so the
        // count is 1.
        assertEquals(1, CategoryCounter.count(device.getTerms(), new HashSet<>(Arrays.asList(11L, 12L))));
        assertTrue(device.getFlag("manual_push_enabled", true));
    }

    @Test
    public void metaDataFromTheServer() throws IOException {
        MetaData meta = GSON.fromJson(get("/data/meta.json"), MetaData.class);
        assertTrue(meta.getLastUpdate("category") > 0);
        // A taxonomy the metadata doesn't list yields 0 as last update.
        assertEquals(0, meta.getLastUpdate("unknown"));
        assertEquals(MetaData.DEFAULT_DURATION, meta.getDuration("deals"));
        assertNotNull(meta.getFeedCategories());
    }
}
