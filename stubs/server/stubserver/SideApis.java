/*
 * Stand-in for the app's server, which cannot be had: a small working replacement used for local
 * runs and tests. This file answers the data service (/data/), the push device registry (/push/),
 * the bonus-deal service (/bonus/) and the plain web pages and images the answers link to.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class SideApis {
    private final Store s;
    private final MainApi main;
    private final Map<String, byte[]> images = new HashMap<>();

    SideApis(Store store, MainApi main) {
        this.s = store;
        this.main = main;
    }

    MockResponse handle(Req r) {
        // the linked site's home page (linked_app_url)
        if (r.seg.isEmpty()) return "GET".equals(r.method) ? Req.html(200, "<html><body><h1>Deals</h1></body></html>") : null;
        switch (r.seg.get(0)) {
            case "data": return data(r);
            case "push": return push(r);
            case "bonus": return bonus(r);
            case "images": return r.seg.size() == 2 ? png(r.seg.get(1)) : null;
            case "uploads": {
                byte[] b = s.uploads.get(r.path);
                if (b == null) throw new ApiError(404, "upload", "path", "missing", "No upload " + r.path);
                return new MockResponse().setHeader("Content-Type", r.path.endsWith(".png") ? "image/png" : "image/jpeg").setBody(new Buffer().write(b));
            }
            case "p": return r.matches("p", "#") ? postPage(r, main.post(r.num(1))) : null;
            case "go": // deal links: /go/{postId} redirects to the post's page
                if (r.matches("go", "#")) return new MockResponse().setResponseCode(302).setHeader("Location", r.base() + "/p/" + main.post(r.num(1)).get("id"));
                if (r.matches("go", "bonus", "*")) return Req.html(200, "<html><body><h1>Bonus " + MainApi.esc(r.seg.get(2)) + "</h1></body></html>");
                return null;
            case "pages": // the apps' social pages (facebookUrl)
                return r.matches("pages", "*") ? Req.html(200, "<html><body><h1>" + MainApi.esc(r.seg.get(1)) + "</h1></body></html>") : null;
            case "shops":
                if (!r.matches("shops", "#") || !s.terms.containsKey(r.num(1))) return null;
                return Req.html(200, "<html><body><h1>" + MainApi.esc(Store.str(s.terms.get(r.num(1)), "name")) + "</h1></body></html>");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- /data/

    private MockResponse data(Req r) {
        if (r.is("GET", "data", "meta.json")) return Req.ok(meta());
        if (r.method.equals("GET") && r.seg.size() >= 3 && r.seg.get(1).equals("assets")) {
            String name = r.path.substring("/data/assets/".length());
            String body = s.assets.containsKey(name) ? s.assets.get(name) : s.extraAssets.get(name);
            if (body == null) throw new ApiError(404, "asset", "name", "missing", "No asset " + name);
            String type = name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html" : name.endsWith(".css") ? "text/css" : "text/plain";
            return new MockResponse().setHeader("Content-Type", type + "; charset=utf-8").setBody(body);
        }
        return null;
    }

    JsonObject meta() {
        JsonObject m = s.meta.deepCopy();
        long assetsUpdated = s.startedAt - Store.lng(s.meta, "assetsAgeMinutes", 0) * 60_000L;
        m.remove("assetsAgeMinutes");
        m.addProperty("listsUpdated", s.listsUpdated);
        m.addProperty("assetsUpdated", assetsUpdated);
        JsonArray assets = new JsonArray();
        for (String a : s.assets.keySet()) assets.add("assets/" + a);
        JsonArray extra = new JsonArray();
        for (String a : s.extraAssets.keySet()) extra.add("assets/" + a);
        m.add("assets", assets);
        m.add("extraAssets", extra);
        JsonObject lastUpdates = new JsonObject();
        for (JsonObject t : s.terms.values()) lastUpdates.addProperty(Store.str(t, "type"), s.startedAt);
        lastUpdates.addProperty("shop_top", s.startedAt);
        m.add("lastUpdates", lastUpdates);
        if (!m.has("feedCategories")) m.add("feedCategories", new JsonArray());
        return m;
    }

    // ---------------------------------------------------------------- /push/

    private MockResponse push(Req r) {
        if (r.is("POST", "push", "applications", "#", "variants", "#", "devices")) {
            int app = s.cfgInt("pushApplicationId", 1), variant = s.cfgInt("pushVariantId", 1);
            if (r.num(2) != app) throw new ApiError(404, "application", "application_id", "missing", "No application " + r.seg.get(2));
            if (r.num(4) != variant) throw new ApiError(404, "variant", "variant_id", "missing", "No variant " + r.seg.get(4));
            JsonObject d = r.json().deepCopy();
            String id = Store.str(d, "deviceId");
            if (id == null) id = Store.str(d, "id");
            if (id == null) id = s.token(12);
            JsonObject old = s.devices.get(id);
            d.addProperty("applicationId", app);
            d.addProperty("variantId", variant);
            return Req.json(old == null ? 201 : 200, saveDevice(id, d));
        }
        if (r.matches("push", "devices", "*")) {
            String id = r.seg.get(2);
            JsonObject d = s.devices.get(id);
            switch (r.method) {
                case "GET":
                    if (d == null) throw deviceMissing(id);
                    return Req.ok(d);
                case "PUT":
                case "PATCH": {
                    if ("INVALID".equals(id)) throw new ApiError(422, "device", "device_id", "invalid", "Device has no id");
                    JsonObject next = r.method.equals("PUT") || d == null ? r.json().deepCopy() : d.deepCopy();
                    if (r.method.equals("PATCH")) for (Map.Entry<String, JsonElement> e : r.json().entrySet()) next.add(e.getKey(), e.getValue());
                    if (d != null && d.has("applicationId")) {
                        next.add("applicationId", d.get("applicationId"));
                        next.add("variantId", d.get("variantId"));
                    }
                    return Req.json(d == null ? 201 : 200, saveDevice(id, next));
                }
                case "DELETE":
                    if (s.devices.remove(id) == null) throw deviceMissing(id);
                    return Req.empty(204);
                default:
                    return null;
            }
        }
        if (r.is("POST", "push", "devices", "*", "events")) {
            String id = r.seg.get(2);
            if (!s.devices.containsKey(id)) throw deviceMissing(id);
            String type = r.require("event", "type");
            s.events.add(Req.obj("deviceId", id, "type", type, "value", r.field("value"), "receivedAt", Store.formatDate(System.currentTimeMillis())));
            return Req.empty(204);
        }
        return null;
    }

    private static ApiError deviceMissing(String id) {
        return new ApiError(404, "device", "device_id", "missing", "No device " + id);
    }

    /** Keeps the client's device JSON as sent, adding deviceId, registered and enabled. */
    private JsonObject saveDevice(String id, JsonObject d) {
        String token = Store.str(d, "token");
        if (token == null || token.isEmpty()) throw new ApiError(400, "device", "token", "missing_field", "token is required");
        d.addProperty("deviceId", id);
        d.addProperty("registered", true);
        // a device that turned notifications off stays stored but is marked disabled
        d.addProperty("enabled", Store.bool(d, "notificationsEnabled", true));
        d.addProperty("updatedAt", Store.formatDate(System.currentTimeMillis()));
        s.devices.put(id, d);
        return d;
    }

    // ---------------------------------------------------------------- /bonus/

    private MockResponse bonus(Req r) {
        boolean list = r.is("GET", "bonus") || r.is("GET", "bonus", "deals");
        boolean cta = r.is("GET", "bonus", "cta");
        if (!list && !cta) return null;
        String brand = r.q("brand");
        if (brand == null) throw new ApiError(400, "bonus", "brand", "missing_field", "brand is required");
        String key = r.q("api_key") != null ? r.q("api_key") : r.q("apiKey") != null ? r.q("apiKey") : r.q("key");
        if (key == null) throw new ApiError(400, "bonus", "api_key", "missing_field", "api_key is required");
        if (!key.equals(s.cfg("bonusApiKey", key))) throw new ApiError(401, "bonus", "api_key", "invalid", "Unknown api_key");
        String token = r.q("token");
        if (token == null) throw new ApiError(400, "bonus", "token", "missing_field", "token is required");
        if (!signatureOk(token)) throw new ApiError(401, "bonus", "token", "invalid", "Signature token does not match the current minute");
        if (cta) {
            String campaign = r.q("campaign");
            if (campaign == null) throw new ApiError(400, "bonus", "campaign", "missing_field", "campaign is required");
            for (JsonObject d : s.bonusDeals) {
                if (brandMatches(d, brand) && campaign.equals(Store.str(d, "campaign"))) {
                    String host = r.q("host") != null ? r.q("host") : Store.str(d, "host");
                    return Req.ok(Req.obj("url", r.base() + "/go/bonus/" + campaign + (host == null ? "" : "?host=" + host), "campaign", campaign));
                }
            }
            throw new ApiError(404, "bonus", "campaign", "missing", "No campaign " + campaign);
        }
        JsonArray out = new JsonArray();
        for (JsonObject d : s.bonusDeals) {
            if (!brandMatches(d, brand)) continue;
            JsonObject shown = s.renderBonusDeal(d, r.base());
            shown.addProperty("brand", brand);
            out.add(shown);
        }
        return Req.ok(out);
    }

    /** A seeded deal without "brand" belongs to every brand the app asks for. */
    private static boolean brandMatches(JsonObject deal, String brand) {
        return deal.get("brand") == null || brand.equals(Store.str(deal, "brand"));
    }

    /**
     * The app's signer: upper-case hex SHA-256 of the GMT minute "ddMMyyyyHHmm" + key + salt. The
     * minute before and after are accepted too.
     */
    boolean signatureOk(String token) {
        String key = s.cfg("bonusSignKey", null), salt = s.cfg("bonusSignSalt", null);
        if (key == null || salt == null) return !token.isEmpty();
        SimpleDateFormat f = new SimpleDateFormat("ddMMyyyyHHmm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        for (long d = -1; d <= 1; d++) {
            if (sha256Hex(f.format(new Date(now + d * 60_000L)) + key + salt).equalsIgnoreCase(token)) return true;
        }
        return false;
    }

    static String sha256Hex(String data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- pages and images

    private MockResponse postPage(Req r, JsonObject p) {
        JsonObject shown = s.renderPost(p, r.base(), null);
        return Req.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + MainApi.esc(Store.str(shown, "title"))
                + "</title></head><body><h1>" + MainApi.esc(Store.str(shown, "title")) + "</h1><img src=\"" + Store.str(shown, "imageUrl")
                + "\"><div>" + (Store.str(shown, "content") == null ? "" : Store.str(shown, "content")) + "</div></body></html>");
    }

    /** A plain 320x200 PNG whose colour follows from the name, made once per name. */
    private MockResponse png(String name) {
        byte[] b = images.get(name);
        if (b == null) {
            BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            for (int y = 0; y < 200; y++) for (int x = 0; x < 320; x++) img.setRGB(x, y, (x / 40 + y / 40) % 2 == 0 ? c.getRGB() : c.darker().getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            b = out.toByteArray();
            images.put(name, b);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(b));
    }
}
