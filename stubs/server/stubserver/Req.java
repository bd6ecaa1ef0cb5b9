/*
 * Stand-in for the app's server, which cannot be had: a small working replacement used for local
 * runs and tests. This file holds the request wrapper, the error type and the response helpers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** One incoming request: method, path segments, query, headers and the body (raw and as JSON). */
final class Req {
    final RecordedRequest raw;
    final String method;
    final String path;
    final List<String> seg;
    final HttpUrl url;
    final byte[] body;
    private JsonObject json;

    Req(RecordedRequest raw) {
        this.raw = raw;
        this.method = raw.getMethod() == null ? "GET" : raw.getMethod().toUpperCase();
        HttpUrl u = raw.getRequestUrl();
        if (u == null) u = HttpUrl.parse("http://127.0.0.1/");
        this.url = u;
        this.path = u.encodedPath();
        List<String> s = new ArrayList<>();
        for (String p : u.pathSegments()) if (!p.isEmpty()) s.add(p);
        this.seg = s;
        this.body = raw.getBody() == null ? new byte[0] : raw.getBody().clone().readByteArray();
    }

    String q(String name) {
        String v = url.queryParameter(name);
        return v == null || v.isEmpty() ? null : v;
    }

    int qInt(String name, int def) {
        String v = q(name);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, "request", name, "invalid", name + " must be a number");
        }
    }

    /** A comma list from the query, empty when absent. */
    List<String> qList(String name) {
        String v = q(name);
        if (v == null) return Collections.emptyList();
        List<String> out = new ArrayList<>();
        for (String p : v.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    String header(String name) {
        String v = raw.getHeader(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** "http://host:port" as the client addressed this server, for absolute URLs in answers. */
    String base() {
        String host = header("Host");
        return "http://" + (host != null ? host : url.host() + ":" + url.port());
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty or non-object body gives an empty object. */
    @SuppressWarnings("deprecation")
    JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            String t = text().trim();
            if (!t.isEmpty()) {
                try {
                    JsonElement e = new JsonParser().parse(t);
                    if (e.isJsonObject()) json = e.getAsJsonObject();
                } catch (RuntimeException e) {
                    // not JSON (a multipart or form body): no fields
                }
            }
        }
        return json;
    }

    /** First non-empty string among the given body keys (both spellings of a field are accepted). */
    String field(String... names) {
        JsonObject o = json();
        for (String n : names) {
            JsonElement e = o.get(n);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) return e.getAsString();
        }
        return null;
    }

    JsonElement element(String... names) {
        for (String n : names) {
            JsonElement e = json().get(n);
            if (e != null && !e.isJsonNull()) return e;
        }
        return null;
    }

    String require(String resource, String... names) {
        String v = field(names);
        if (v == null) throw new ApiError(400, resource, names[0], "missing_field", names[0] + " is required");
        return v;
    }

    // ---------------------------------------------------------------- responses

    static MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body == null ? "" : body.toString());
    }

    static MockResponse ok(JsonElement body) {
        return json(200, body);
    }

    static MockResponse html(int status, String html) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    static MockResponse empty(int status) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Length", "0");
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) Store.put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** One page of a list (page is 1-based), with X-Total-Count / X-Page / X-Per-Page headers. */
    MockResponse page(List<JsonObject> all) {
        int page = Math.max(1, qInt("page", 1));
        int per = Math.min(100, Math.max(1, qInt("per_page", 15)));
        int from = Math.min(all.size(), (page - 1) * per);
        int to = Math.min(all.size(), from + per);
        JsonArray arr = new JsonArray();
        for (JsonObject o : all.subList(from, to)) arr.add(o);
        return ok(arr).setHeader("X-Total-Count", all.size()).setHeader("X-Page", page)
                .setHeader("X-Per-Page", per)
                .setHeader("X-Total-Pages", (all.size() + per - 1) / per);
    }

    boolean is(String m, String... pattern) {
        if (!method.equals(m) && !("HEAD".equals(method) && "GET".equals(m))) return false;
        return matches(pattern);
    }

    /** Pattern segments: a literal, "*" (any) or "#" (a number). */
    boolean matches(String... pattern) {
        if (pattern.length != seg.size()) return false;
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i], s = seg.get(i);
            if (p.equals("*")) continue;
            if (p.equals("#")) {
                if (!s.matches("-?\\d+")) return false;
                continue;
            }
            if (!p.equals(s)) return false;
        }
        return true;
    }

    long num(int index) {
        return Long.parseLong(seg.get(index));
    }

    @Override
    public String toString() {
        return method + " " + raw.getPath() + " " + Arrays.toString(new int[]{body.length});
    }
}
