/*
 * Stand-in for the app's server, which cannot be had: a small working replacement used for local
 * runs and tests. This file holds the in-memory state, its seeding from seed.json and the JSON
 * rendering of each model. Field names served are listed in StubServer's header comment.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** All server state. Every access happens while holding the Store's monitor. */
final class Store {
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    final long startedAt = System.currentTimeMillis();
    final JsonObject config;
    final Map<Long, JsonObject> posts = new LinkedHashMap<>();
    final Map<Long, JsonObject> terms = new LinkedHashMap<>();
    final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    /** postId → (voter key → +1/-1). */
    final Map<Long, Map<String, Integer>> votes = new HashMap<>();
    /** userId → favourite post ids, in insertion order. */
    final Map<Long, LinkedHashSet<Long>> favorites = new HashMap<>();
    /** transaction token → {kind ("post"/"comment"), id}. */
    final Map<String, String[]> transactions = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<JsonObject> bonusDeals = new ArrayList<>();
    final List<JsonObject> fixedContents = new ArrayList<>();
    final JsonObject meta;
    final Map<String, String> assets = new LinkedHashMap<>();
    final Map<String, String> extraAssets = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    final List<JsonObject> events = new ArrayList<>();
    final List<JsonObject> passwordResets = new ArrayList<>();
    final JsonArray chatSeed;
    long listsUpdated = startedAt;
    private long nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    static final class Session {
        final String id;
        final long userId;
        final String refreshToken;
        final long expiresAt;

        Session(String id, long userId, String refreshToken, long expiresAt) {
            this.id = id;
            this.userId = userId;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    @SuppressWarnings("deprecation")
    Store(String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
        meta = seed.has("meta") ? seed.getAsJsonObject("meta") : new JsonObject();
        chatSeed = seed.has("chat") ? seed.getAsJsonArray("chat") : new JsonArray();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            stamp(u);
            users.put(u.get("id").getAsLong(), u);
            LinkedHashSet<Long> fav = new LinkedHashSet<>();
            for (JsonElement f : arr(u, "favorites")) fav.add(f.getAsLong());
            favorites.put(u.get("id").getAsLong(), fav);
        }
        JsonObject taxonomies = seed.has("terms") ? seed.getAsJsonObject("terms") : new JsonObject();
        for (Map.Entry<String, JsonElement> tax : taxonomies.entrySet()) {
            int order = 0;
            for (JsonElement e : tax.getValue().getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                t.addProperty("type", tax.getKey());
                if (!t.has("sortOrder")) t.addProperty("sortOrder", order);
                order++;
                terms.put(t.get("id").getAsLong(), t);
            }
        }
        for (JsonElement e : arr(seed, "posts")) {
            JsonObject p = e.getAsJsonObject();
            stamp(p);
            posts.put(p.get("id").getAsLong(), p);
        }
        for (JsonElement e : arr(seed, "comments")) {
            JsonObject c = e.getAsJsonObject();
            stamp(c);
            comments.put(c.get("id").getAsLong(), c);
        }
        for (JsonElement e : arr(seed, "bonusDeals")) bonusDeals.add(e.getAsJsonObject());
        for (JsonElement e : arr(seed, "fixedContents")) fixedContents.add(e.getAsJsonObject());
        if (seed.has("assets")) for (Map.Entry<String, JsonElement> a : seed.getAsJsonObject("assets").entrySet()) assets.put(a.getKey(), a.getValue().getAsString());
        if (seed.has("extraAssets")) for (Map.Entry<String, JsonElement> a : seed.getAsJsonObject("extraAssets").entrySet()) extraAssets.put(a.getKey(), a.getValue().getAsString());
        for (JsonElement e : arr(seed, "devices")) devices.put(e.getAsJsonObject().get("deviceId").getAsString(), e.getAsJsonObject());
        long max = 0;
        for (Map<Long, JsonObject> m : java.util.Arrays.asList(posts, terms, comments, users)) for (Long id : m.keySet()) max = Math.max(max, id);
        for (JsonObject b : bonusDeals) max = Math.max(max, b.get("id").getAsLong());
        nextId = Math.max(nextId, max + 1);
    }

    // ---------------------------------------------------------------- small helpers

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long lng(JsonObject o, String key, long def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) o.add(key, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(key, (Number) v);
        else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
        else o.addProperty(key, v.toString());
    }

    static String formatDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static long parseDate(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            return f.parse(s).getTime();
        } catch (ParseException e) {
            throw new ApiError(422, "request", "date", "invalid", "Dates use " + DATE_FORMAT);
        }
    }

    /** Sets the internal "time" (epoch ms) from "date" or "hoursAgo"; "expiresInHours" likewise. */
    private void stamp(JsonObject o) {
        long t = o.has("date") ? parseDate(str(o, "date"))
                : startedAt - (long) (o.has("hoursAgo") ? o.get("hoursAgo").getAsDouble() * 3600_000L : 0);
        o.addProperty("time", t);
        if (o.has("expiresInHours")) o.addProperty("expiresAtTime", startedAt + (long) (o.get("expiresInHours").getAsDouble() * 3600_000L));
    }

    synchronized long newId() {
        return nextId++;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    int cfgInt(String key, int def) {
        return config.has(key) ? config.get(key).getAsInt() : def;
    }

    String cfg(String key, String def) {
        String v = str(config, key);
        return v == null ? def : v;
    }

    // ---------------------------------------------------------------- derived values

    int rating(long postId) {
        int r = (int) lng(posts.get(postId), "rating", 0);
        Map<String, Integer> v = votes.get(postId);
        if (v != null) for (int x : v.values()) r += x;
        return r;
    }

    boolean visibleComment(JsonObject c) {
        return bool(c, "published", true);
    }

    int commentCount(long postId, boolean topLevelOnly) {
        int n = 0;
        for (JsonObject c : comments.values()) {
            if (lng(c, "postId", -1) == postId && visibleComment(c) && (!topLevelOnly || !c.has("parentId"))) n++;
        }
        return n;
    }

    int replyCount(long commentId) {
        int n = 0;
        for (JsonObject c : comments.values()) if (lng(c, "parentId", -1) == commentId && visibleComment(c)) n++;
        return n;
    }

    /** Published posts carrying this term (as category, tag or shop). */
    int termCount(long termId) {
        int n = 0;
        for (JsonObject p : posts.values()) if (postTermIds(p).contains(termId)) n++;
        return n;
    }

    static Set<Long> postTermIds(JsonObject p) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement e : arr(p, "categories")) ids.add(e.getAsLong());
        for (JsonElement e : arr(p, "tags")) ids.add(e.getAsLong());
        if (p.has("shop")) ids.add(p.get("shop").getAsLong());
        return ids;
    }

    boolean expired(JsonObject p) {
        return "expired".equals(str(p, "status"))
                || (p.has("expiresAtTime") && lng(p, "expiresAtTime", 0) < System.currentTimeMillis());
    }

    static String image(String base, String name) {
        if (name == null) return null;
        return name.startsWith("http") ? name : base + (name.startsWith("/") ? name : "/images/" + name);
    }

    // ---------------------------------------------------------------- rendering

    private static final String[] POST_PASSTHROUGH = {"type", "title", "subtitle", "content", "description",
            "conditions", "minOrderValue", "bonusDescription", "flagLabel", "flagDescription", "link", "price",
            "comparisonPrice", "currency", "code", "hot", "fixed", "frontpage", "editorsChoice", "newCustomersOnly"};

    private static final Map<String, String> TYPE_NAMES = new HashMap<>();

    static {
        String[] names = {"post", "Deal", "top", "Top-Deal", "bonus", "Bonus-Deal", "free", "Gratis", "coupon", "Gutschein",
                "magazin", "Magazin", "guide", "Ratgeber", "ratgeber", "Ratgeber", "beratung", "Beratung",
                "userdeal", "User-Deal", "usergadget", "User-Gadget"};
        for (int i = 0; i < names.length; i += 2) TYPE_NAMES.put(names[i], names[i + 1]);
    }

    JsonObject renderPost(JsonObject p, String base, Long viewerId) {
        long id = lng(p, "id", 0);
        String type = str(p, "type");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String k : POST_PASSTHROUGH) if (p.has(k) && !p.get(k).isJsonNull()) o.add(k, p.get(k));
        // a post always has a content, if an empty one (the app reloads a post that comes without)
        if (!o.has("content")) o.addProperty("content", "");
        if (!o.has("link") && !"magazin".equals(type) && !"beratung".equals(type)) o.addProperty("link", base + "/go/" + id);
        if (!o.has("currency") && p.has("price")) o.addProperty("currency", "EUR");
        put(o, "typeName", TYPE_NAMES.get(type));
        o.addProperty("status", expired(p) ? "expired" : str(p, "status") == null ? "publish" : str(p, "status"));
        o.addProperty("expired", expired(p));
        if (p.has("expiresAtTime")) o.addProperty("expiresAt", formatDate(lng(p, "expiresAtTime", 0)));
        o.addProperty("url", base + "/p/" + id);
        o.addProperty("imageUrl", image(base, p.has("image") ? str(p, "image") : "post-" + id + ".png"));
        JsonObject author = users.get(lng(p, "authorId", -1));
        put(o, "author", author != null ? str(author, "username") : str(p, "author"));
        if (author != null) o.addProperty("authorId", lng(author, "id", 0));
        o.addProperty("rating", rating(id));
        if (viewerId != null) {
            Map<String, Integer> v = votes.get(id);
            Integer mine = v == null ? null : v.get("user:" + viewerId);
            o.addProperty("userVote", mine == null ? 0 : mine);
            o.addProperty("favorite", favorites.containsKey(viewerId) && favorites.get(viewerId).contains(id));
        }
        o.addProperty("commentCount", commentCount(id, false));
        o.addProperty("topLevelCommentCount", commentCount(id, true));
        o.addProperty("commentable", bool(p, "commentable", !"coupon".equals(type)));
        o.addProperty("votingEnabled", bool(p, "votingEnabled", !"magazin".equals(type) && !"beratung".equals(type)));
        String date = formatDate(lng(p, "time", startedAt));
        o.addProperty("date", date);
        o.addProperty("createdAt", date);
        o.addProperty("modifiedAt", formatDate(lng(p, "modifiedTime", lng(p, "time", startedAt))));
        JsonArray catIds = new JsonArray();
        for (JsonElement e : arr(p, "categories")) catIds.add(e.getAsLong());
        o.add("categoryIds", catIds);
        if (catIds.size() > 0 && terms.containsKey(catIds.get(0).getAsLong())) {
            o.add("category", renderTerm(terms.get(catIds.get(0).getAsLong()), base));
        }
        if (p.has("shop") && terms.containsKey(p.get("shop").getAsLong())) o.add("shop", renderTerm(terms.get(p.get("shop").getAsLong()), base));
        JsonArray tagIds = new JsonArray();
        JsonArray keywords = new JsonArray();
        for (JsonElement e : arr(p, "tags")) {
            tagIds.add(e.getAsLong());
            JsonObject t = terms.get(e.getAsLong());
            if (t != null) keywords.add(str(t, "name"));
        }
        for (JsonElement e : arr(p, "keywords")) keywords.add(e.getAsString());
        o.add("tagIds", tagIds);
        o.add("keywords", keywords);
        JsonArray extras = new JsonArray();
        for (JsonElement e : arr(p, "extras")) extras.add(e.deepCopy());
        if (extras.size() == 0 && p.has("code")) {
            extras.add(Req.obj("type", "VOUCHER", "title", str(p, "code"), "subtitle", str(p, "title"), "url", base + "/go/" + id));
        }
        o.add("extras", extras);
        return o;
    }

    JsonObject renderTerm(JsonObject t, String base) {
        long id = lng(t, "id", 0);
        String type = str(t, "type");
        int count = termCount(id);
        JsonObject o = Req.obj("id", id, "name", str(t, "name"), "slug", str(t, "slug") != null ? str(t, "slug")
                : str(t, "name").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"), "type", type, "taxonomy", type);
        if (t.has("parentId")) o.addProperty("parentId", lng(t, "parentId", 0));
        put(o, "description", str(t, "description"));
        put(o, "url", "shop".equals(type) ? base + "/shops/" + id : str(t, "url"));
        put(o, "imageUrl", image(base, t.has("image") ? str(t, "image") : "shop".equals(type) ? "term-" + id + ".png" : null));
        if ("shop".equals(type)) o.addProperty("fallbackImageUrl", base + "/images/fallback-" + id + ".png");
        o.addProperty("count", count);
        o.add("counter", Req.obj("visible", count > 0, "value", count));
        o.addProperty("sortOrder", lng(t, "sortOrder", 0));
        o.addProperty("active", bool(t, "active", true));
        return o;
    }

    JsonObject renderUser(JsonObject u, String base, boolean withEmail) {
        long id = lng(u, "id", 0);
        JsonObject o = Req.obj("id", id, "username", str(u, "username"));
        if (withEmail) put(o, "email", str(u, "email"));
        o.addProperty("avatar", image(base, u.has("avatar") ? str(u, "avatar") : "avatar-" + id + ".png"));
        o.addProperty("admin", bool(u, "admin", false));
        o.addProperty("registeredAt", formatDate(lng(u, "time", startedAt)));
        return o;
    }

    JsonObject renderComment(JsonObject c, String base) {
        long id = lng(c, "id", 0);
        long postId = lng(c, "postId", 0);
        JsonObject u = users.get(lng(c, "userId", 0));
        String name = u != null ? str(u, "username") : str(c, "guestName");
        JsonObject o = Req.obj("id", id, "postId", postId);
        put(o, "postTitle", str(posts.get(postId), "title"));
        if (c.has("parentId")) o.addProperty("parentId", lng(c, "parentId", 0));
        o.addProperty("reply", c.has("parentId"));
        o.addProperty("userId", u != null ? lng(u, "id", 0) : 0);
        put(o, "userName", name);
        put(o, "authorName", name);
        JsonObject user = u != null ? renderUser(u, base, false) : Req.obj("id", 0, "username", name, "admin", false);
        put(o, "avatarUrl", str(user, "avatar"));
        o.add("user", user);
        put(o, "content", str(c, "content"));
        put(o, "message", str(c, "content"));
        String date = formatDate(lng(c, "time", startedAt));
        o.addProperty("date", date);
        o.addProperty("createdAt", date);
        o.addProperty("published", visibleComment(c));
        o.addProperty("helpful", bool(c, "helpful", false));
        put(o, "device", str(c, "device"));
        o.addProperty("replyCount", replyCount(id));
        JsonArray images = new JsonArray();
        for (JsonElement e : arr(c, "images")) {
            JsonObject img = e.getAsJsonObject();
            images.add(Req.obj("url", image(base, str(img, "url")), "thumbnailUrl", image(base, str(img, "thumbnailUrl"))));
        }
        o.add("images", images);
        return o;
    }

    JsonObject renderBonusDeal(JsonObject b, String base) {
        JsonObject o = b.deepCopy();
        o.addProperty("imageUrl", image(base, b.has("image") ? str(b, "image") : "bonus-" + lng(b, "id", 0) + ".png"));
        o.remove("image");
        if (b.has("validDays")) {
            o.addProperty("validUntil", formatDate(startedAt + b.get("validDays").getAsLong() * 86_400_000L));
            o.remove("validDays");
        }
        return o;
    }

    JsonObject renderSession(Session s, String base) {
        return Req.obj("sessionId", s.id, "refreshToken", s.refreshToken, "expiresAt", formatDate(s.expiresAt),
                "user", renderUser(users.get(s.userId), base, true));
    }
}
