/*
 * Stand-in for the app's server, which cannot be had: a small working replacement of every
 * endpoint the app calls, built on OkHttp's MockWebServer with its own Dispatcher. State lives in
 * memory, seeded at start from stubs/server/seed.json (or the file named by system property
 * stubserver.seed), and every answer is computed from that state.
 *
 * BASE PATHS (one port, default 18089, bound to 127.0.0.1)
 *   /             main API (Retrofit 2 ReactiveApiService and Retrofit 1 MainApiService)
 *   /data/        ReactiveDataApiService: meta.json and asset files /data/assets/<name>
 *   /push/        ReactivePushApiService: devices/{id} GET/PUT/PATCH/DELETE, devices/{id}/events,
 *                 applications/{appId}/variants/{variantId}/devices
 *   /bonus/       bonus-deal service (bonusDealsEndpoint = http://<host>/bonus):
 *                 GET /bonus/deals?brand=&api_key=&token=  → [bonus deal]
 *                 GET /bonus/cta?host=&brand=&campaign=&api_key=&token= → {"url","campaign"}
 *                 token = RequestSigner's SHA-256 of the GMT minute + key + salt (±1 minute).
 *   /, /pages/{name}  the linked site's home and the apps' social pages (plain HTML).
 *   /chat         WebSocket chat, protocol in Chat.java
 *   /images/<name>.png (generated), /uploads/..., /p/{id} (post page), /go/{id} (302 → /p/{id}),
 *   /shops/{id}   plain pages and images that the JSON links to.
 *
 * WIRE CONVENTIONS. JSON names are the Java field names (camelCase, Gson default), except the
 * query parameters, form-field names and error fields the code itself spells in snake_case.
 * Request bodies are read leniently: both spellings are accepted (client_id/clientId,
 * refresh_token/refreshToken/token, post_id/postId, ...). Dates are "yyyy-MM-dd'T'HH:mm:ssZ"
 * (UTC, e.g. 2024-05-01T12:00:00+0000). Lists (PostWrapper, CommentList, CategoryList,
 * BonusDealList, FavoriteList) are bare JSON arrays, paged with page (1-based) and per_page
 * (default 15, max 100), with headers X-Total-Count, X-Page, X-Per-Page, X-Total-Pages.
 * Errors: {"errors":[{"resource","field","code","message"}]}, code missing / missing_field /
 * invalid / already_exists; an unknown session is 401 resource "session" field "session_id".
 * Create calls (POST /posts, POST .../comments) answer 201 with header X-Api-Transaction-Id; the
 * upload (POST /posts/{id}/thumbnail part "thumbnail", POST /comments/{id}/image part "image")
 * must send it back as multipart part transaction_id.
 *
 * MODEL FIELDS SERVED
 *   Post: id, type (post|top|bonus|free|coupon|magazin|beratung|userdeal|usergadget), typeName,
 *     status (publish|expired), expired, expiresAt, title, subtitle, content, description,
 *     conditions, minOrderValue (String), bonusDescription, flagLabel, flagDescription, author,
 *     authorId, link, url, imageUrl, price (Double), comparisonPrice (Double), currency, code,
 *     rating (int), userVote (int, only with a session), favorite (only with a session),
 *     commentCount, topLevelCommentCount, commentable, votingEnabled, newCustomersOnly, hot,
 *     fixed, frontpage, editorsChoice, date, createdAt, modifiedAt, category (Category),
 *     shop (Category), categoryIds [long], tagIds [long], keywords [String],
 *     extras [{type (e.g. "VOUCHER"), title, subtitle, url}]
 *   Category / term / shop: id, name, slug, type (= taxonomy: category, post_tag, shop,
 *     magazine_tag, beratungscat, userdealcat), taxonomy, parentId, description, url, imageUrl,
 *     fallbackImageUrl (shops), count, counter {visible, value}, sortOrder, active
 *   Coupon: a Post of type "coupon" with code, shop and a VOUCHER extra
 *   Comment: id, postId, postTitle, parentId, reply, userId, userName, authorName, avatarUrl,
 *     user {id, username, avatar, admin, registeredAt}, content, message, date, createdAt,
 *     published, helpful, device, replyCount, images [{url, thumbnailUrl}]
 *   Session response: sessionId, refreshToken, expiresAt, user {id, username, email, avatar,
 *     admin, registeredAt}
 *   User (POST /users answer): {"user": {...as above}}; lost password: {"available": bool}
 *   Rating: {"rating": int, "postId"}; chat token: {"token"}; upload: {"url", "thumbnailUrl"}
 *   Favorites: bare array of post ids (GET ?expand=posts gives posts)
 *   Fixed contents: {"contents": [{"page", "position", "post": Post}]}
 *   Device: the JSON the app sent (deviceId, token, notificationsEnabled, doNotDisturb,
 *     doNotDisturbFrom, doNotDisturbTill ("HH:mm", the quiet hours in the server's local time),
 *     flags {...}, terms [...], keywords [...]) plus deviceId, registered, enabled, updatedAt,
 *     applicationId, variantId; DeviceEvent {type, value}
 *   Meta: latestVersionCode, updateInfo, listsUpdated, assetsUpdated (epoch ms),
 *     feedCategories [{categoryId, parentId, childIds}], assets, extraAssets ("assets/<name>",
 *     relative to /data/), lastUpdates {taxonomy: epoch ms}
 *   Bonus deal (MyBonusDeal): id, label, title, description, conditions, brand, campaign, host,
 *     imageUrl, validUntil
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServer {
    public static final int DEFAULT_PORT = 18089;

    private final MockWebServer server = new MockWebServer();
    private final Store store;
    private final Chat chat;
    private final MainApi main;
    private final SideApis side;
    private final LinkedList<String> log = new LinkedList<>();
    private Thread drain;

    private StubServer(String seedPath) throws IOException {
        store = new Store(seedPath);
        chat = new Chat(store);
        main = new MainApi(store, chat);
        side = new SideApis(store, main);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), seeded from the default seed file. */
    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("stubserver.seed", "stubs/server/seed.json"));
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        StubServer s = new StubServer(seedPath);
        s.server.setDispatcher(s.new Router());
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        // MockWebServer keeps every request; take them off so a long run does not grow
        s.drain = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) s.server.takeRequest();
            } catch (InterruptedException ignored) {
                // stopped
            }
        }, "stubserver-drain");
        s.drain.setDaemon(true);
        s.drain.start();
        return s;
    }

    public void shutdown() throws IOException {
        if (drain != null) drain.interrupt();
        server.shutdown();
    }

    public int port() {
        return server.getPort();
    }

    /** Absolute URL for a path on this server, e.g. url("/data/") for the data base URL. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + (path.startsWith("/") ? path : "/" + path);
    }

    // ---------------------------------------------------------------- state for tests

    private String base() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public List<JsonObject> posts() {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : store.posts.values()) out.add(store.renderPost(p, base(), null));
            return out;
        }
    }

    public List<JsonObject> comments() {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : store.comments.values()) out.add(store.renderComment(c, base()));
            return out;
        }
    }

    public List<JsonObject> users() {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : store.users.values()) out.add(store.renderUser(u, base(), true));
            return out;
        }
    }

    public List<Long> favorites(long userId) {
        synchronized (store) {
            return store.favorites.containsKey(userId) ? new ArrayList<>(store.favorites.get(userId)) : new ArrayList<Long>();
        }
    }

    /** Device id → device JSON as stored. */
    public Map<String, JsonObject> devices() {
        synchronized (store) {
            Map<String, JsonObject> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonObject> e : store.devices.entrySet()) out.put(e.getKey(), e.getValue().deepCopy());
            return out;
        }
    }

    /**
     * Sends a push for the post as the push server would, to the devices whose filters take it;
     * gives each reached device's token the push's data, which the platform hands to the app.
     */
    public Map<String, Map<String, String>> sendPush(long postId, String message) {
        synchronized (store) {
            return main.push(postId, message, base());
        }
    }

    /** Device events in arrival order: {deviceId, type, value, receivedAt}. */
    public List<JsonObject> events() {
        synchronized (store) {
            return new ArrayList<>(store.events);
        }
    }

    public int sessionCount() {
        synchronized (store) {
            return store.sessions.size();
        }
    }

    /** Lets every session run out, as its time would; the refresh tokens stay valid. */
    public void expireSessions() {
        synchronized (store) {
            store.sessions.replaceAll((id, s) -> new Store.Session(s.id, s.userId, s.refreshToken, 0));
        }
    }

    public List<JsonObject> passwordResets() {
        synchronized (store) {
            return new ArrayList<>(store.passwordResets);
        }
    }

    public List<JsonObject> chatHistory() {
        return chat.history();
    }

    public int chatClients() {
        return chat.connectedClients();
    }

    public JsonObject meta() {
        synchronized (store) {
            return side.meta();
        }
    }

    /** The last (up to 200) requests as "METHOD /path?query → status". */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private final class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            Req r = new Req(request);
            MockResponse out;
            try {
                synchronized (store) {
                    out = route(r);
                }
            } catch (ApiError e) {
                out = e.response();
            } catch (RuntimeException e) {
                out = new ApiError(500, "server", null, "unknown", String.valueOf(e)).response();
            }
            if ("HEAD".equals(r.method)) out.setBody("");
            synchronized (log) {
                log.add(r.method + " " + request.getPath() + " → " + out.getStatus());
                if (log.size() > 200) log.removeFirst();
            }
            return out;
        }
    }

    /** Paths answered without the static Authorization token (data files, pages, images, bonus). */
    private static final java.util.Set<String> OPEN_PATHS = new java.util.HashSet<>(java.util.Arrays.asList(
            "", "data", "bonus", "images", "uploads", "p", "go", "shops", "pages"));

    /** Held so the quieter level set in main is not lost to garbage collection. */
    private static final java.util.logging.Logger MWS_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    private MockResponse route(Req r) {
        String first = r.seg.isEmpty() ? "" : r.seg.get(0);
        if (first.equals("chat") && r.seg.size() == 1) return chat.upgrade(r);
        if (first.equals("push")) checkToken(r, "pushApiToken");
        else if (!OPEN_PATHS.contains(first)) checkToken(r, "apiToken");
        MockResponse m = side.handle(r);
        if (m == null) m = main.handle(r);
        if (m == null) throw new ApiError(404, "route", "path", "missing", "No route for " + r.method + " " + r.path);
        return m;
    }

    /** When the seed's config names a static token, the Authorization header must carry it. */
    private void checkToken(Req r, String key) {
        String expected = store.cfg(key, null);
        if (expected == null || expected.isEmpty()) return;
        String given = r.header("Authorization");
        if (given == null || !(given.equals(expected) || given.equals("Bearer " + expected))) {
            throw new ApiError(401, "api", "authorization", given == null ? "missing_field" : "invalid", "Authorization token missing or wrong");
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        MWS_LOG.setLevel(java.util.logging.Level.WARNING);
        StubServer s = start(port);
        System.out.println("stubserver listening on " + s.url("/") + " (data " + s.url("/data/") + ", push "
                + s.url("/push/") + ", bonus " + s.url("/bonus") + ", chat ws://127.0.0.1:" + s.port() + "/chat)");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                s.shutdown();
            } catch (IOException ignored) {
                // exiting anyway
            }
        }));
        Thread.currentThread().join();
    }
}
