/*
 * Stand-in for the app's server, which cannot be had: a small working replacement used for local
 * runs and tests. This file is the API error, answered in the server's error format.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/** An API failure, answered as {"errors":[{"resource","field","code","message"}]}. */
final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;
    final String resource, field, code;

    ApiError(int status, String resource, String field, String code, String message) {
        super(message);
        this.status = status;
        this.resource = resource;
        this.field = field;
        this.code = code;
    }

    MockResponse response() {
        JsonObject e = Req.obj("resource", resource, "field", field, "code", code, "message", getMessage());
        JsonArray arr = new JsonArray();
        arr.add(e);
        JsonObject body = new JsonObject();
        body.add("errors", arr);
        return Req.json(status, body);
    }
}
