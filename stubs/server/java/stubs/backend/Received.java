// Stands in for: nothing of the app; one request the backend stand-in received, for tests to read.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;

public final class Received {
    /** method: "GET", "POST"...; path: below the API root, e.g. "users/3/matches" ("" for the root). */
    public final String method, path;
    /** Query parameters; a repeated "key[]" is listed under "key". */
    public final Map<String, List<String>> query;
    /** The JSON body, or a multipart body's text fields; null when there was none. */
    public final JsonObject body;
    /** Names of the multipart parts, in order. */
    public final List<String> parts;
    /** The user the bearer token named (null if none); the HTTP status answered. */
    public volatile Integer userId;
    public volatile int status;

    Received(String method, String path, Map<String, List<String>> query, JsonObject body, List<String> parts) {
        this.method = method; this.path = path; this.query = query; this.body = body; this.parts = parts;
    }

    /** A query or body parameter as text, or null. */
    public String param(String name) {
        List<String> q = query.get(name);
        if (q != null) return q.get(0);
        JsonElement e = body == null ? null : body.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    @Override
    public String toString() { return method + " " + path + " " + query + " " + body + " -> " + status; }
}
