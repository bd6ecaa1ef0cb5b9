/*
 * Stand-in for the app's server, which cannot be had: a small working replacement used for local
 * runs and tests. This file answers the main API at the server root (the Retrofit 2
 * ReactiveApiService and the Retrofit 1 MainApiService), computing every answer from the Store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

final class MainApi {
    private final Store s;
    private final Chat chat;

    MainApi(Store store, Chat chat) {
        this.s = store;
        this.chat = chat;
    }

    /** Answers a root-path request, or returns null when no route matches. */
    MockResponse handle(Req r) {
        String b = r.base();
        if (r.is("GET", "posts")) return r.page(selectPosts(r, null, viewer(r)));
        if (r.is("GET", "posts", "random")) return randomPost(r);
        if (r.is("GET", "posts", "url")) return Req.ok(s.renderPost(postByUrl(r.q("url")), b, viewer(r)));
        if (r.is("GET", "posts", "#")) return Req.ok(s.renderPost(post(r.num(1)), b, viewer(r)));
        if (r.is("GET", "posts", "*")) return r.page(selectPosts(r, r.seg.get(1), viewer(r)));
        if (r.is("POST", "posts")) return createPost(r);
        if (r.is("GET", "posts", "#", "comments")) return listComments(r, post(r.num(1)), null);
        if (r.is("POST", "posts", "#", "comments")) return createComment(r, r.num(1), null);
        if (r.is("POST", "posts", "#", "comments", "#", "comments")) return createComment(r, r.num(1), r.num(3));
        if (r.is("POST", "posts", "#", "rate")) return rate(r, r.num(1));
        if (r.is("POST", "posts", "#", "thumbnail")) return upload(r, "post", r.num(1), "thumbnail");
        if (r.is("GET", "search", "posts")) {
            if (r.q("q") == null) throw new ApiError(400, "search", "q", "missing_field", "q is required");
            return r.page(selectPosts(r, null, viewer(r)));
        }
        if (r.is("GET", "terms", "*")) return terms(r, r.seg.get(1));
        if (r.is("GET", "comments")) return listComments(r, null, null);
        if (r.is("GET", "comments", "#", "comments")) return listComments(r, null, comment(r.num(1)));
        if (r.is("POST", "comments", "#", "image")) return upload(r, "comment", r.num(1), "image");
        if (r.is("POST", "sessions")) return createSession(r);
        if (r.method.equals("DELETE") && (r.matches("sessions") || r.matches("sessions", "*"))) return deleteSession(r);
        if (r.is("POST", "users")) return register(r);
        if (r.is("POST", "users", "lost-password")) return lostPassword(r);
        if (r.is("GET", "users", "#")) return Req.ok(s.renderUser(user(r.num(1)), b, false));
        if (r.is("GET", "users", "#", "profile")) return profile(r, r.num(1));
        if (r.matches("users", "#", "favorites") || r.matches("users", "#", "favorites", "#")) return favorites(r, r.num(1));
        if (r.is("GET", "users", "#", "feed")) return feed(r, r.num(1));
        if (r.is("POST", "tokens", "*")) return token(r, r.seg.get(1));
        if (r.is("GET", "contents", "fixed")) return fixedContents(r);
        return null;
    }

    // ---------------------------------------------------------------- lookups and auth

    JsonObject post(long id) {
        JsonObject p = s.posts.get(id);
        if (p == null) throw new ApiError(404, "post", "id", "missing", "No post " + id);
        return p;
    }

    JsonObject comment(long id) {
        JsonObject c = s.comments.get(id);
        if (c == null || !s.visibleComment(c)) throw new ApiError(404, "comment", "id", "missing", "No comment " + id);
        return c;
    }

    JsonObject user(long id) {
        JsonObject u = s.users.get(id);
        if (u == null) throw new ApiError(404, "user", "id", "missing", "No user " + id);
        return u;
    }

    /**
     * The session named by header X-Session-Id, query session_id or body token/session_id. An
     * unknown or expired one is a 401; none at all gives null, or a 401 when required.
     */
    Store.Session session(Req r, boolean required) {
        String id = r.header("X-Session-Id");
        if (id == null) id = r.q("session_id");
        if (id == null) id = r.field("session_id", "sessionId", "token");
        if (id == null) {
            if (required) throw new ApiError(401, "session", "session_id", "missing_field", "A session is required");
            return null;
        }
        Store.Session ses = s.sessions.get(id);
        if (ses == null || ses.expiresAt < System.currentTimeMillis()) {
            if (ses != null) s.sessions.remove(id);
            throw new ApiError(401, "session", "session_id", "invalid", "Session unknown or expired");
        }
        return ses;
    }

    private Long viewer(Req r) {
        Store.Session ses = session(r, false);
        return ses == null ? null : ses.userId;
    }

    // ---------------------------------------------------------------- posts

    private static final Comparator<JsonObject> NEWEST_FIRST =
            (a, b) -> Long.compare(Store.lng(b, "time", 0), Store.lng(a, "time", 0));

    /**
     * Posts filtered by path type (or query types), id list, term, status, frontpage and q. The
     * newest come first; with frontpage=1 the fixed posts lead the list.
     */
    List<JsonObject> selectPosts(Req r, String pathType, Long viewer) {
        Set<String> types = new HashSet<>(r.qList("types"));
        if (types.isEmpty() && pathType != null && !pathType.equals("all")) types.add(pathType);
        List<String> ids = r.qList("id");
        Set<Long> terms = expandTerms(r.qList("term"));
        String status = r.q("status");
        boolean frontpage = r.qInt("frontpage", 0) == 1;
        String[] words = r.q("q") == null ? new String[0] : r.q("q").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : s.posts.values()) {
            if (!types.isEmpty() && !types.contains(Store.str(p, "type"))) continue;
            if (!ids.isEmpty() && !ids.contains(String.valueOf(Store.lng(p, "id", 0)))) continue;
            if (!terms.isEmpty() && !intersects(Store.postTermIds(p), terms)) continue;
            if (status != null && !status.equals(s.expired(p) ? "expired" : statusOf(p))) continue;
            if (frontpage && !Store.bool(p, "frontpage", false)) continue;
            if (!containsAll(p, words)) continue;
            hits.add(p);
        }
        hits.sort(NEWEST_FIRST);
        if (frontpage) hits.sort((a, b) -> Boolean.compare(Store.bool(b, "fixed", false), Store.bool(a, "fixed", false)));
        if (!ids.isEmpty()) hits.sort(Comparator.comparingInt(p -> ids.indexOf(String.valueOf(Store.lng(p, "id", 0)))));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : hits) out.add(s.renderPost(p, r.base(), viewer));
        return out;
    }

    private static String statusOf(JsonObject p) {
        String st = Store.str(p, "status");
        return st == null ? "publish" : st;
    }

    /** Term ids given as numbers or slugs, plus the children of each. */
    private Set<Long> expandTerms(List<String> given) {
        Set<Long> out = new HashSet<>();
        for (String g : given) {
            for (JsonObject t : s.terms.values()) {
                long id = Store.lng(t, "id", 0);
                if (g.equals(String.valueOf(id)) || g.equals(Store.str(t, "slug")) || g.equals(String.valueOf(Store.lng(t, "parentId", -1)))) out.add(id);
            }
            if (g.matches("\\d+")) out.add(Long.parseLong(g));
        }
        return out;
    }

    private static boolean intersects(Collection<Long> a, Collection<Long> b) {
        for (Long x : a) if (b.contains(x)) return true;
        return false;
    }

    private boolean containsAll(JsonObject p, String[] words) {
        if (words.length == 0) return true;
        StringBuilder text = new StringBuilder();
        for (String k : new String[]{"title", "subtitle", "content", "description"}) {
            if (Store.str(p, k) != null) text.append(Store.str(p, k)).append(' ');
        }
        String hay = text.toString().toLowerCase(Locale.ROOT);
        for (String w : words) if (!w.isEmpty() && !hay.contains(w)) return false;
        return true;
    }

    private MockResponse randomPost(Req r) {
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject p : s.posts.values()) if (!s.expired(p) && "publish".equals(statusOf(p))) live.add(p);
        if (live.isEmpty()) throw new ApiError(404, "post", "id", "missing", "No posts");
        return Req.ok(s.renderPost(live.get((int) (Math.random() * live.size())), r.base(), viewer(r)));
    }

    private static final Pattern POST_URL = Pattern.compile("/(?:p|go)/(\\d+)");

    JsonObject postByUrl(String url) {
        if (url == null) throw new ApiError(400, "post", "url", "missing_field", "url is required");
        if (url.matches("\\d+")) return post(Long.parseLong(url));
        Matcher m = POST_URL.matcher(url);
        if (m.find() && s.posts.containsKey(Long.parseLong(m.group(1)))) return s.posts.get(Long.parseLong(m.group(1)));
        for (JsonObject p : s.posts.values()) {
            if (url.equals(Store.str(p, "link")) || url.equals(Store.str(p, "slug"))) return p;
        }
        throw new ApiError(404, "post", "url", "missing", "No post for " + url);
    }

    private static final Set<String> SUBMITTABLE = new HashSet<>(java.util.Arrays.asList("userdeal", "usergadget", "beratung"));

    private MockResponse createPost(Req r) {
        Store.Session ses = session(r, false);
        Map<String, String> fields = formFields(r.element("fields", "formFields", "meta"));
        if (ses == null && fields.get("guest_email") == null) {
            throw new ApiError(401, "session", "session_id", "missing_field", "Log in or give guest_email");
        }
        String title = r.require("post", "title");
        String type = r.require("post", "type", "postType", "post_type", "termId", "term_id");
        if (!SUBMITTABLE.contains(type)) throw new ApiError(422, "post", "type", "invalid", "Cannot submit type " + type);
        JsonArray cats = new JsonArray();
        JsonElement ids = r.element("categories", "categoryIds", "category_ids", "terms", "termIds", "ids", "mediaIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                long id = e.getAsLong();
                if (!s.terms.containsKey(id)) throw new ApiError(422, "post", "categories", "invalid", "No term " + id);
                cats.add(id);
            }
        }
        JsonObject p = new JsonObject();
        long id = s.newId();
        p.addProperty("id", id);
        p.addProperty("type", type);
        p.addProperty("status", "publish");
        p.addProperty("title", title);
        Store.put(p, "content", r.field("content", "description", "body"));
        p.add("categories", cats);
        if (ses != null) p.addProperty("authorId", ses.userId);
        else p.addProperty("author", "Gast");
        Store.put(p, "guestEmail", fields.get("guest_email"));
        String link = fields.get("deal_url") != null ? fields.get("deal_url") : fields.get("user_gadget_url");
        Store.put(p, "link", link);
        Store.put(p, "price", number("price", fields.get("price")));
        Store.put(p, "comparisonPrice", number("price_comparison", fields.get("price_comparison")));
        if (fields.get("expiration_date") != null) p.addProperty("expiresAtTime", Store.parseDate(fields.get("expiration_date")));
        p.addProperty("time", System.currentTimeMillis());
        s.posts.put(id, p);
        s.listsUpdated = System.currentTimeMillis();
        return created(s.renderPost(p, r.base(), ses == null ? null : ses.userId), "post", id);
    }

    /** FormField lists arrive as [{name|key, value}] or as one object of name → value. */
    private static Map<String, String> formFields(JsonElement e) {
        Map<String, String> out = new HashMap<>();
        if (e == null) return out;
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (f.getValue().isJsonPrimitive()) out.put(f.getKey(), f.getValue().getAsString());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement f : e.getAsJsonArray()) {
                JsonObject o = f.getAsJsonObject();
                String name = Store.str(o, "name") != null ? Store.str(o, "name") : Store.str(o, "key");
                if (name != null && Store.str(o, "value") != null) out.put(name, Store.str(o, "value"));
            }
        }
        return out;
    }

    private static Double number(String field, String v) {
        if (v == null || v.isEmpty()) return null;
        try {
            return Double.parseDouble(v.replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new ApiError(422, "post", field, "invalid", field + " must be a number");
        }
    }

    private MockResponse created(JsonObject body, String kind, long id) {
        String tx = s.token(16);
        s.transactions.put(tx, new String[]{kind, String.valueOf(id)});
        return Req.json(201, body).setHeader("X-Api-Transaction-Id", tx);
    }

    private MockResponse rate(Req r, long postId) {
        // guests may vote too (the apps that forbid it refuse before asking); all guests count as one voter
        Store.Session ses = session(r, false);
        String voter = ses == null ? "guest" : "user:" + ses.userId;
        JsonObject p = post(postId);
        if (!Store.bool(s.renderPost(p, r.base(), null), "votingEnabled", true)) {
            throw new ApiError(422, "rating", "post_id", "invalid", "Voting is closed for this post");
        }
        JsonElement v = r.element("rating", "value", "vote");
        if (v == null) throw new ApiError(400, "rating", "rating", "missing_field", "rating is required");
        String raw = v.getAsString().toUpperCase(Locale.ROOT);
        int value = raw.startsWith("UP") || raw.equals("1") || raw.equals("+1") ? 1 : raw.startsWith("DOWN") || raw.equals("-1") ? -1 : 0;
        if (value == 0) throw new ApiError(422, "rating", "rating", "invalid", "rating is UPVOTE or DOWNVOTE");
        Map<String, Integer> votes = s.votes.computeIfAbsent(postId, k -> new HashMap<>());
        Integer before = votes.get(voter);
        if (before != null && before == value) throw new ApiError(409, "rating", "rating", "already_exists", "You already voted");
        votes.put(voter, value);
        return Req.ok(Req.obj("rating", s.rating(postId), "postId", postId));
    }

    private MockResponse fixedContents(Req r) {
        JsonArray contents = new JsonArray();
        for (JsonObject f : s.fixedContents) {
            JsonObject p = s.posts.get(Store.lng(f, "postId", -1));
            if (p == null) continue;
            contents.add(Req.obj("page", Store.lng(f, "page", 1), "position", Store.lng(f, "position", 0), "post", s.renderPost(p, r.base(), null)));
        }
        return Req.ok(Req.obj("contents", contents));
    }

    private MockResponse feed(Req r, long userId) {
        // a guest's feed (user 0) is made of the device's filters alone
        if (userId != 0) user(userId);
        Set<Long> terms = expandTerms(r.qList("term"));
        List<String> keywords = r.qList("keyword");
        boolean top = r.qInt("top_posts", 0) == 1;
        String status = r.q("status");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : s.posts.values()) {
            if (status != null && !status.equals(s.expired(p) ? "expired" : statusOf(p))) continue;
            if (feedMatch(p, terms, keywords, top, s.renderPost(p, r.base(), userId))) hits.add(p);
        }
        hits.sort(NEWEST_FIRST);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : hits) out.add(s.renderPost(p, r.base(), userId));
        return r.page(out);
    }

    /** Whether the post is of the terms, has one of the keywords, or is editors' choice (top). */
    private boolean feedMatch(JsonObject p, Set<Long> terms, List<String> keywords, boolean top, JsonObject shown) {
        boolean match = !terms.isEmpty() && intersects(Store.postTermIds(p), terms);
        for (String k : keywords) {
            String kw = k.toLowerCase(Locale.ROOT);
            match |= containsAll(p, new String[]{kw}) || shown.get("keywords").toString().toLowerCase(Locale.ROOT).contains("\"" + kw + "\"");
        }
        return match || top && (Store.bool(p, "editorsChoice", false) || "top".equals(Store.str(p, "type")));
    }

    /**
     * Sends a push for the post as the push server does: to every enabled device, not in its
     * quiet hours, whose flags take the post as its feed would (its terms while
     * term_filter_enabled, its keywords while keyword_filter_enabled, editors' choice while
     * manual_push_enabled, which is on by default). Gives each reached device's token the data.
     */
    Map<String, Map<String, String>> push(long postId, String message, String base) {
        JsonObject p = post(postId);
        Map<String, Map<String, String>> out = new java.util.LinkedHashMap<>();
        for (JsonObject d : s.devices.values()) {
            if (!Store.bool(d, "enabled", true) || quiet(d)) continue;
            JsonObject flags = d.has("flags") ? d.getAsJsonObject("flags") : new JsonObject();
            List<String> terms = new ArrayList<>(), keywords = new ArrayList<>();
            if (Store.bool(flags, "term_filter_enabled", false)) for (JsonElement t : Store.arr(d, "terms")) terms.add(Store.str(t.getAsJsonObject(), "id"));
            if (Store.bool(flags, "keyword_filter_enabled", false)) for (JsonElement k : Store.arr(d, "keywords")) keywords.add(Store.str(k.getAsJsonObject(), "keyword"));
            if (!feedMatch(p, expandTerms(terms), keywords, Store.bool(flags, "manual_push_enabled", true), s.renderPost(p, base, null))) continue;
            Map<String, String> data = new HashMap<>();
            data.put("type", "wp_post");
            data.put("post_id", String.valueOf(postId));
            data.put("post_type", Store.str(p, "type"));
            data.put("title", Store.str(p, "title"));
            data.put("message", message);
            data.put("id", "push-" + s.token(4));
            out.put(Store.str(d, "token"), data);
        }
        return out;
    }

    /**
     * Whether the device is in its quiet hours now: doNotDisturb on and the local time from
     * doNotDisturbFrom till doNotDisturbTill ("HH:mm", over midnight when from is later); without
     * the times the whole time it is on.
     */
    private static boolean quiet(JsonObject d) {
        String from = Store.str(d, "doNotDisturbFrom"), till = Store.str(d, "doNotDisturbTill");
        String now = java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"));
        if (!Store.bool(d, "doNotDisturb", false) || from == null || till == null) return Store.bool(d, "doNotDisturb", false);
        boolean afterFrom = from.compareTo(now) <= 0, beforeTill = now.compareTo(till) < 0;
        return from.compareTo(till) <= 0 ? afterFrom && beforeTill : afterFrom || beforeTill;
    }

    // ---------------------------------------------------------------- terms

    private MockResponse terms(Req r, String taxonomy) {
        String metaKey = r.q("meta_key");
        String metaValue = r.q("meta_value");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : s.terms.values()) {
            if (!taxonomy.equals(Store.str(t, "type"))) continue;
            if (metaKey != null) {
                JsonObject meta = t.has("meta") ? t.getAsJsonObject("meta") : new JsonObject();
                if (!meta.has(metaKey) || (metaValue != null && !metaValue.equals(meta.get(metaKey).getAsString()))) continue;
            }
            list.add(t);
        }
        list.sort(Comparator.comparingLong((JsonObject t) -> Store.lng(t, "sortOrder", 0)).thenComparing(t -> Store.str(t, "name")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list) out.add(s.renderTerm(t, r.base()));
        if (r.q("page") != null) return r.page(out);
        JsonArray all = new JsonArray();
        for (JsonObject o : out) all.add(o);
        return Req.ok(all).setHeader("X-Total-Count", out.size());
    }

    // ---------------------------------------------------------------- comments

    /** All comments (post and parent null), a post's comments, or one comment's replies. */
    private MockResponse listComments(Req r, JsonObject post, JsonObject parent) {
        boolean topLevel = "toplevel".equals(r.q("filter"));
        boolean ascending = post != null || parent != null;
        if ("-created_at".equals(r.q("sort"))) ascending = false;
        if ("created_at".equals(r.q("sort"))) ascending = true;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : s.comments.values()) {
            if (!s.visibleComment(c)) continue;
            if (post != null && Store.lng(c, "postId", -1) != Store.lng(post, "id", 0)) continue;
            if (parent != null && Store.lng(c, "parentId", -1) != Store.lng(parent, "id", 0)) continue;
            if (topLevel && c.has("parentId")) continue;
            hits.add(c);
        }
        hits.sort(NEWEST_FIRST);
        if (ascending) java.util.Collections.reverse(hits);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : hits) out.add(s.renderComment(c, r.base()));
        return r.page(out);
    }

    private MockResponse createComment(Req r, long postId, Long parentId) {
        Store.Session ses = session(r, false);
        JsonObject p = post(postId);
        if (!Store.bool(s.renderPost(p, r.base(), null), "commentable", true)) {
            throw new ApiError(422, "comment", "post_id", "invalid", "Comments are closed for this post");
        }
        if (parentId != null && Store.lng(comment(parentId), "postId", -1) != postId) {
            throw new ApiError(422, "comment", "parent_id", "invalid", "Comment " + parentId + " is not on post " + postId);
        }
        String text = r.require("comment", "message", "content", "text");
        JsonObject c = new JsonObject();
        long id = s.newId();
        c.addProperty("id", id);
        c.addProperty("postId", postId);
        if (parentId != null) c.addProperty("parentId", parentId);
        if (ses != null) {
            c.addProperty("userId", ses.userId);
        } else {
            String guestName = r.require("comment", "username", "name");
            // a guest may not comment under a member's name (the app then asks for another one)
            if (findUser(guestName) != null) throw new ApiError(422, "comment", "username", "invalid", "Username is registered");
            c.addProperty("guestName", guestName);
            c.addProperty("guestEmail", r.require("comment", "email"));
        }
        c.addProperty("content", text);
        c.addProperty("device", r.field("device") != null ? r.field("device") : "android");
        c.addProperty("time", System.currentTimeMillis());
        s.comments.put(id, c);
        return created(s.renderComment(c, r.base()), "comment", id);
    }

    // ---------------------------------------------------------------- uploads

    /** A multipart upload with part transaction_id (from the create answer) and a file part. */
    private MockResponse upload(Req r, String kind, long id, String filePart) {
        if ("post".equals(kind)) post(id);
        else comment(id);
        Map<String, Part> parts = multipart(r);
        Part tx = parts.get("transaction_id");
        if (tx == null) throw new ApiError(400, "upload", "transaction_id", "missing_field", "transaction_id is required");
        String[] target = s.transactions.get(new String(tx.data, StandardCharsets.UTF_8).trim());
        if (target == null || !target[0].equals(kind) || !target[1].equals(String.valueOf(id))) {
            throw new ApiError(422, "upload", "transaction_id", "invalid", "transaction_id does not belong to this " + kind);
        }
        Part file = parts.get(filePart);
        if (file == null || file.data.length == 0) throw new ApiError(400, "upload", filePart, "missing_field", filePart + " file is required");
        String ext = file.filename != null && file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : ".jpg";
        String path = "/uploads/" + kind + "-" + id + "-" + s.token(4) + ext.toLowerCase(Locale.ROOT);
        s.uploads.put(path, file.data);
        if ("post".equals(kind)) {
            s.posts.get(id).addProperty("image", path);
        } else {
            JsonObject c = s.comments.get(id);
            JsonArray images = c.has("images") ? c.getAsJsonArray("images") : new JsonArray();
            images.add(Req.obj("url", path, "thumbnailUrl", path + "?size=thumb"));
            c.add("images", images);
        }
        return Req.json(201, Req.obj("url", r.base() + path, "thumbnailUrl", r.base() + path + "?size=thumb"));
    }

    static final class Part {
        String filename;
        byte[] data;
    }

    static Map<String, Part> multipart(Req r) {
        String ct = r.header("Content-Type");
        Map<String, Part> parts = new HashMap<>();
        if (ct == null || !ct.contains("boundary=")) return parts;
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int dataEnd = next - 2; // the CRLF before the delimiter
            Part part = new Part();
            part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) part.filename = file.group(1);
            if (name.find()) parts.put(name.group(1), part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- sessions and users

    private MockResponse createSession(Req r) {
        String refresh = r.field("refresh_token", "refreshToken", "token");
        String username = r.field("username", "login", "email");
        long userId;
        String refreshToken;
        if (refresh != null && username == null) {
            Long uid = s.refreshTokens.get(refresh);
            if (uid == null) throw new ApiError(401, "session", "refresh_token", "invalid", "refresh_token invalid");
            userId = uid;
            refreshToken = refresh;
        } else {
            if (username == null) throw new ApiError(400, "session", "username", "missing_field", "username is required");
            String password = r.field("password");
            if (password == null) throw new ApiError(400, "session", "password", "missing_field", "password is required");
            JsonObject u = findUser(username);
            if (u == null) throw new ApiError(401, "session", "username", "invalid", "Unknown user " + username);
            if (!password.equals(Store.str(u, "password"))) throw new ApiError(401, "session", "password", "invalid", "Wrong password");
            userId = Store.lng(u, "id", 0);
            refreshToken = s.token(24);
            s.refreshTokens.put(refreshToken, userId);
        }
        long now = System.currentTimeMillis();
        s.sessions.values().removeIf(old -> old.expiresAt < now);
        long minutes = s.cfgInt("sessionMinutes", 60);
        Store.Session ses = new Store.Session(s.token(16), userId, refreshToken, now + minutes * 60_000L);
        s.sessions.put(ses.id, ses);
        return Req.json(201, s.renderSession(ses, r.base()));
    }

    private MockResponse deleteSession(Req r) {
        String id = r.seg.size() > 1 ? r.seg.get(1) : r.header("X-Session-Id");
        Store.Session ses = id == null ? null : s.sessions.remove(id);
        if (ses == null) throw new ApiError(401, "session", "session_id", "invalid", "Session unknown or expired");
        s.refreshTokens.remove(ses.refreshToken);
        s.sessions.values().removeIf(other -> other.refreshToken.equals(ses.refreshToken));
        return Req.empty(204);
    }

    JsonObject findUser(String nameOrEmail) {
        for (JsonObject u : s.users.values()) {
            if (nameOrEmail.equalsIgnoreCase(Store.str(u, "username")) || nameOrEmail.equalsIgnoreCase(Store.str(u, "email"))) return u;
        }
        return null;
    }

    private MockResponse register(Req r) {
        String username = r.require("user", "username");
        String email = r.require("user", "email");
        String password = r.require("user", "password");
        for (JsonObject u : s.users.values()) {
            if (username.equalsIgnoreCase(Store.str(u, "username"))) throw new ApiError(409, "user", "username", "already_exists", "Username taken");
            if (email.equalsIgnoreCase(Store.str(u, "email"))) throw new ApiError(409, "user", "email", "already_exists", "E-mail already registered");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(422, "user", "email", "invalid", "Not an e-mail address");
        if (password.length() < 4) throw new ApiError(422, "user", "password", "invalid", "Password too short");
        JsonObject u = Req.obj("id", s.newId(), "username", username, "email", email, "password", password,
                "admin", false, "time", System.currentTimeMillis());
        s.users.put(Store.lng(u, "id", 0), u);
        s.favorites.put(Store.lng(u, "id", 0), new LinkedHashSet<>());
        return Req.json(201, Req.obj("user", s.renderUser(u, r.base(), true)));
    }

    private MockResponse lostPassword(Req r) {
        String who = r.require("user", "username", "email", "login");
        JsonObject u = findUser(who);
        if (u != null) s.passwordResets.add(Req.obj("userId", Store.lng(u, "id", 0), "time", System.currentTimeMillis()));
        return Req.ok(Req.obj("available", u != null));
    }

    private MockResponse profile(Req r, long userId) {
        session(r, false);
        JsonObject u = user(userId);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(Store.str(u, "username"))).append("</title></head><body><h1>").append(esc(Store.str(u, "username")))
                .append("</h1><p>Mitglied seit ").append(Store.formatDate(Store.lng(u, "time", 0)).substring(0, 10)).append("</p><ul>");
        int n = 0;
        for (JsonObject c : s.comments.values()) {
            if (Store.lng(c, "userId", -1) != userId || !s.visibleComment(c)) continue;
            n++;
            h.append("<li>").append(esc(Store.str(c, "content"))).append("</li>");
        }
        h.append("</ul><p>").append(n).append(" Kommentare</p></body></html>");
        return Req.html(200, h.toString());
    }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** GET list, POST add {postId}, DELETE remove (path or body id), PATCH add {ids}, PUT replace {ids}. */
    private MockResponse favorites(Req r, long userId) {
        Store.Session ses = session(r, true);
        if (ses.userId != userId) throw new ApiError(403, "user", "id", "invalid", "Not your favourites");
        LinkedHashSet<Long> fav = s.favorites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        int status = 200;
        switch (r.method) {
            case "GET":
                if ("posts".equals(r.q("expand"))) {
                    List<JsonObject> out = new ArrayList<>();
                    for (Long id : fav) if (s.posts.containsKey(id)) out.add(s.renderPost(s.posts.get(id), r.base(), userId));
                    return r.page(out);
                }
                break;
            case "POST": {
                long id = Long.parseLong(r.require("favorite", "postId", "post_id", "id"));
                post(id);
                if (!fav.add(id)) throw new ApiError(409, "favorite", "post_id", "already_exists", "Already a favourite");
                status = 201;
                break;
            }
            case "DELETE": {
                String given = r.seg.size() > 3 ? r.seg.get(3) : r.q("post_id") != null ? r.q("post_id") : r.require("favorite", "postId", "post_id", "id");
                if (!fav.remove(Long.parseLong(given))) throw new ApiError(404, "favorite", "post_id", "missing", "Not a favourite");
                break;
            }
            case "PATCH":
            case "PUT": {
                JsonElement ids = r.element("ids", "postIds", "favorites");
                if (ids == null || !ids.isJsonArray()) throw new ApiError(400, "favorite", "ids", "missing_field", "ids is required");
                if ("PUT".equals(r.method)) fav.clear();
                for (JsonElement e : ids.getAsJsonArray()) if (s.posts.containsKey(e.getAsLong())) fav.add(e.getAsLong());
                break;
            }
            default:
                throw new ApiError(405, "favorite", "method", "invalid", r.method + " not allowed");
        }
        JsonArray out = new JsonArray();
        for (Long id : fav) out.add(id);
        return Req.json(status, out);
    }

    private MockResponse token(Req r, String type) {
        if (!"chat-auth-jwt".equals(type)) throw new ApiError(404, "token", "type", "missing", "No token type " + type);
        Store.Session ses = session(r, false);
        return Req.json(201, Req.obj("token", chat.issue(ses == null ? null : s.users.get(ses.userId), r.base())));
    }
}
