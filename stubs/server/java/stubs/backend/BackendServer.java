// Stands in for: the app's backend, the REST API that rest/services/* (UserREST, UserSocialREST, SearchREST,
// ChatREST, SticersREST) and AFMedia.upload call, which cannot be had. Written from those callers and the
// models' @SerializedName names. Success: 2xx {"data": ..., "pagination": {...}}; failure: 4xx/5xx
// {"error": {"code": N, "message": "..."}}. In-process for tests (start(0)) or alone, on loopback only:
//   java -cp <test-classes>:<gson-2.8.5.jar> stubs.backend.BackendServer [port]   (default 8080)
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import stubs.backend.Store.Conv;
import stubs.backend.Store.Device;
import stubs.backend.Store.Msg;
import stubs.backend.Store.Pack;
import stubs.backend.Store.Res;
import stubs.backend.Store.Social;
import stubs.backend.Store.User;

public final class BackendServer {
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> NETWORKS = Arrays.asList("facebook", "twitter", "instagram", "snapchat", "spotify");

    @SuppressWarnings("serial")
    static final class ApiError extends RuntimeException {
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    private static final class Reply {
        final int status; final String type; final byte[] bytes;
        Reply(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private Store store;

    private BackendServer(HttpServer http, ExecutorService pool) { this.http = http; this.pool = pool; }

    // ------------------------------------------------------------------ for tests and main

    /** Starts on the loopback address (port 0 = any free port) with the seed data. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        BackendServer server = new BackendServer(http, pool);
        server.reset();
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).apiUrl());
        new CountDownLatch(1).await();
    }

    public int port() { return http.getAddress().getPort(); }

    /** The value for the app's crush.api.url setting, e.g. "http://localhost:8080/api/". */
    public String apiUrl() { return "http://localhost:" + port() + "/api/"; }

    public String resourceUrl(String resourceId) { return apiUrl() + "resources/" + resourceId; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Back to the seed data; forgets received requests and issued tokens. */
    public synchronized void reset() {
        Store s = new Store();
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs-backend-seed.json")) {
            s.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        store = s;
        received.clear();
    }

    public List<Received> received() { synchronized (received) { return new ArrayList<>(received); } }

    public void clearReceived() { received.clear(); }

    /** The latest request with this method whose path starts with pathPrefix, or null. */
    public Received last(String method, String pathPrefix) {
        List<Received> all = received();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).method.equalsIgnoreCase(method) && all.get(i).path.startsWith(pathPrefix)) return all.get(i);
        return null;
    }

    public synchronized List<Integer> seededUserIds() { return new ArrayList<>(store.seeded); }

    /** The id of the user with this email, or -1. */
    public synchronized int userId(String email) {
        User u = store.byEmail(email);
        return u == null ? -1 : u.id;
    }

    /** The user as profile/my would answer it, or null. */
    public synchronized JsonObject user(int id) {
        User u = store.users.get(id);
        return u == null ? null : userJson(apiUrl() + "resources/", u, true);
    }

    /** A new bearer token for the user, as a log-in gives. */
    public synchronized String tokenFor(int userId) { return store.issueToken(userId); }

    /** Records that one user rated another ("like" / "dislike"), as that user's phone would. */
    public synchronized void rate(int fromId, int toId, String state) { store.ratings.put(fromId + ">" + toId, state); }

    /** A text message from one matched user to the other, as the partner's phone sends it; the stored message. */
    public synchronized JsonObject sendMessage(int fromId, int toId, String text) {
        Conv c = store.conv(fromId, toId);
        if (c == null) throw new IllegalStateException("users " + fromId + " and " + toId + " are not matched");
        return msgJson(apiUrl() + "resources/", store.addMsg(c, fromId, "text", text, null, null, Store.now()));
    }

    /** The bytes served at resources/{id}, or null. */
    public synchronized byte[] resourceBytes(String id) {
        Res r = store.resources.get(id);
        return r == null ? null : bytes(r);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Received rec = null;
        try {
            String uri = ex.getRequestURI().getPath();
            String path = uri.equals("/api") ? "" : uri.startsWith("/api/") ? uri.substring(5) : null;
            while (path != null && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] raw = Wire.readAll(ex.getRequestBody());
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            List<Wire.Part> parts = new ArrayList<>();
            List<String> names = new ArrayList<>();
            JsonObject body = null;
            boolean bad = false;
            if (type.toLowerCase().startsWith("multipart/")) {
                parts = Wire.multipart(type, raw);
                body = new JsonObject();
                for (Wire.Part p : parts) {
                    names.add(p.name);
                    if (p.filename == null) body.addProperty(p.name, p.text());
                }
            } else if (!text.isEmpty()) {
                try {
                    body = new JsonParser().parse(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    bad = true;
                }
            }
            rec = new Received(ex.getRequestMethod().toUpperCase(), path == null ? uri : path,
                    Wire.query(ex.getRequestURI().getRawQuery()), body, names);
            received.add(rec);
            if (path == null) throw new ApiError(404, "Not found: " + uri);
            if (bad) throw new ApiError(400, "The body must be a JSON object.");
            String host = ex.getRequestHeaders().getFirst("Host");
            Call c = new Call(rec, parts, host == null ? apiUrl() + "resources/" : "http://" + host + "/api/resources/",
                    ex.getRequestHeaders().getFirst("Authorization"));
            synchronized (this) { reply = route(c); }
        } catch (ApiError e) {
            reply = error(e.status, e.getMessage());
        } catch (RuntimeException | LinkageError e) {
            reply = error(500, "Server error: " + e);
        }
        if (rec != null) rec.status = reply.status;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private static Reply page(JsonElement data, JsonObject pagination) {
        JsonObject o = obj("data", data, "pagination", pagination);
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonElement data) { return page(data, null); }

    private static Reply error(int status, String message) {
        byte[] b = GSON.toJson(obj("error", obj("code", status, "message", message))).getBytes(StandardCharsets.UTF_8);
        return new Reply(status, "application/json; charset=utf-8", b);
    }

    private static JsonObject pagination(int page, int perPage, int total) {
        return obj("current_page", page, "item_per_page", perPage, "total", total,
                "last_page", Math.max(1, (total + perPage - 1) / perPage));
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    /** One request being answered. */
    private final class Call {
        final Received rec;
        final String base, auth;
        final String[] seg;
        final List<Wire.Part> parts;
        boolean pathKnown;
        private User me;

        Call(Received rec, List<Wire.Part> parts, String base, String auth) {
            this.rec = rec; this.parts = parts; this.base = base; this.auth = auth;
            seg = rec.path.isEmpty() ? new String[0] : rec.path.split("/");
        }

        boolean on(String method, String pattern) {
            String[] p = pattern.isEmpty() ? new String[0] : pattern.split("/");
            if (p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
            pathKnown = true;
            return method.equals(rec.method);
        }

        /** The user the bearer token names; 401 without a valid one. */
        User me() {
            if (me == null) {
                Integer id = auth != null && auth.startsWith("Bearer ") ? store.tokens.get(auth.substring(7).trim()) : null;
                if (id == null || !store.users.containsKey(id)) throw new ApiError(401, "Unauthenticated: sign in first.");
                me = store.users.get(id);
                rec.userId = id;
            }
            return me;
        }

        String str(String k) { return rec.param(k); }

        String need(String k) {
            String v = str(k);
            if (v == null || v.trim().isEmpty()) throw new ApiError(422, "The " + k.replace('_', ' ') + " field is required.");
            return v;
        }

        double number(String k, double dflt, double min, double max) {
            String v = str(k);
            if (v == null || v.isEmpty()) return dflt;
            try {
                double d = Double.parseDouble(v);
                if (d >= min && d <= max) return d;
            } catch (NumberFormatException ignored) {
            }
            throw new ApiError(422, "The " + k + " must be a number from " + min + " to " + max + ".");
        }

        /** The user whose id is path segment i (signed in first); 404 when there is none. */
        User user(int i) {
            me();
            User u = seg[i].matches("\\d{1,9}") ? store.users.get(Integer.parseInt(seg[i])) : null;
            if (u == null) throw new ApiError(404, "User not found.");
            return u;
        }

        /** Path segment i must be the signed-in user's id. */
        User self(int i) {
            if (user(i) != me()) throw new ApiError(403, "You can only do this for your own account.");
            return me;
        }
    }

    private Reply route(Call c) {
        if (c.on("POST", "login")) return ok(login(c));
        if (c.on("POST", "register")) return ok(register(c));
        if (c.on("POST", "login/fb")) return ok(socialLogin(c, "facebook"));
        if (c.on("POST", "login/twitter")) return ok(socialLogin(c, "twitter"));
        if (c.on("POST", "login/instagram")) return ok(socialLogin(c, "instagram"));
        if (c.on("POST", "email/check")) return ok(obj("email", emailFree(c.need("email").trim(), null), "available", true));
        if (c.on("POST", "accounts/forgot_password")) return ok(forgotPassword(c));
        if (c.on("POST", "accounts/change_password")) return ok(changePassword(c));
        if (c.on("DELETE", "")) return ok(logout(c));
        if (c.on("GET", "profile/my")) return ok(userJson(c.base, c.me(), true));
        if (c.on("PUT", "profile/my")) return ok(updateProfile(c, false));
        if (c.on("PUT", "profile/my/setup")) return ok(updateProfile(c, true));
        if (c.on("POST", "profile/my/last_activity")) return ok(lastActivity(c));
        if (c.on("POST", "profile/my/invite_people")) return ok(invite(c));
        if (c.on("GET", "users/*")) return ok(userJson(c.base, c.user(1), c.user(1) == c.me()));
        if (c.on("GET", "users/*/connected")) return ok(connected(c));
        if (c.on("POST", "users/*/services/*")) return ok(connect(c));
        if (c.on("DELETE", "users/*/services/*/0")) return ok(disconnect(c));
        if (c.on("POST", "users/*/report")) return ok(report(c));
        if (c.on("POST", "users/*/block")) return ok(block(c));
        if (c.on("GET", "users/*/matches/search")) return search(c);
        if (c.on("POST", "users/*/matches")) return ok(rate(c));
        if (c.on("POST", "devices")) return ok(addDevice(c));
        if (c.on("DELETE", "devices/*")) return ok(deleteDevice(c));
        if (c.on("POST", "feedback")) return ok(feedback(c));
        if (c.on("POST", "uploads")) return ok(upload(c));
        if (c.on("GET", "resources/*")) return resource(c);
        if (c.on("GET", "chat/conversations")) return conversations(c);
        if (c.on("GET", "chat/conversations/*/messages")) return messages(c);
        if (c.on("POST", "chat/conversations/*/messages")) return ok(send(c));
        if (c.on("DELETE", "chat/conversations/*/messages/0")) return ok(clear(c));
        if (c.on("GET", "stickers")) return ok(stickers(c));
        if (c.pathKnown) throw new ApiError(405, c.rec.method + " is not allowed on " + c.rec.path + ".");
        throw new ApiError(404, "Not found: " + c.rec.path);
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject account(Call c, User u) {
        c.rec.userId = u.id;
        return obj("token", store.issueToken(u.id), "user", userJson(c.base, u, true));
    }

    private JsonObject login(Call c) {
        User u = store.byEmail(c.need("email").trim());
        if (u == null || u.password == null || !u.password.equals(c.need("password")))
            throw new ApiError(401, "The email or password is incorrect.");
        return account(c, u);
    }

    private String emailFree(String email, User except) {
        if (!email.matches(EMAIL)) throw new ApiError(422, "The email must be a valid email address.");
        User other = store.byEmail(email);
        if (other != null && other != except) throw new ApiError(422, "The email has already been taken.");
        return email;
    }

    private static String passwordRule(String password) {
        if (password.length() < 6) throw new ApiError(422, "The password must be at least 6 characters.");
        return password;
    }

    private JsonObject register(Call c) {
        String first = c.need("first_name").trim(), last = c.need("last_name").trim();
        String email = emailFree(c.need("email").trim(), null), password = passwordRule(c.need("password"));
        User u = store.newUser();
        u.f.put("first_name", first);
        u.f.put("last_name", last);
        u.f.put("email", email);
        u.password = password;
        return account(c, u);
    }

    /** The token names the social account: its first use creates the user, later uses sign that user in. */
    private JsonObject socialLogin(Call c, String network) {
        String token = c.need("access_token").trim();
        if (network.equals("twitter")) c.need("access_secret");
        Integer id = store.socialLogins.get(network + ":" + token);
        User u = id == null ? null : store.users.get(id);
        if (u == null) {
            u = store.newUser();
            u.f.put("first_name", Character.toUpperCase(network.charAt(0)) + network.substring(1));
            u.f.put("last_name", "User");
            u.f.put("register_source", network);
            store.connect(u, network, token);
        }
        return account(c, u);
    }

    private JsonObject forgotPassword(Call c) {
        User u = store.byEmail(c.need("email").trim());
        if (u == null) throw new ApiError(404, "We can't find a user with that email address.");
        store.passwordResets.add(obj("user_id", u.id, "at", Store.now()));
        return obj("message", "A password reset link was sent to " + u.g("email") + ".");
    }

    private JsonObject changePassword(Call c) {
        User me = c.me();
        if (me.password != null && !me.password.equals(c.need("current_password")))
            throw new ApiError(422, "The current password is incorrect.");
        me.password = passwordRule(c.need("new_password"));
        return obj("message", "The password was changed.");
    }

    private JsonObject logout(Call c) {
        User me = c.me();
        store.devices.removeIf(d -> d.userId == me.id && d.deviceId.equals(c.str("device_id")));
        store.tokens.remove(c.auth.substring(7).trim());
        return new JsonObject();
    }

    // ------------------------------------------------------------------ profile

    private JsonObject userJson(String base, User u, boolean own) {
        JsonObject p = obj("id", u.id, "user_id", u.id, "education", u.g("education"), "occupation", u.g("occupation"),
                "birthday", u.g("birthday"), "gender", u.g("gender"), "latitude", u.lat, "longitude", u.lng,
                "created_at", u.g("created_at"), "notification_new_crush_enabled", u.notifications ? 1 : 0,
                "notification_new_message_enabled", u.notifications ? 1 : 0);
        JsonObject socials = new JsonObject();
        for (Social s : u.socials.values()) socials.addProperty(s.network, s.url);
        JsonArray resources = new JsonArray();
        for (String id : u.resources) resources.add(resJson(base, id));
        Social insta = u.socials.get("instagram");
        String media = u.g("media_id");
        return obj("id", u.id, "email", own ? u.g("email") : "", "bio", u.f.get("bio"), "language", u.f.getOrDefault("language", "en"),
                "notifications", u.notifications, "username", u.g("username"), "register_source", u.g("register_source"),
                "user_instagram_id", insta == null ? null : insta.handle, "media_id", media,
                "media_url", media.isEmpty() ? null : base + media, "first_name", u.g("first_name"),
                "last_name", u.g("last_name"), "has_password", own && u.password != null, "is_profile_setup", u.setup,
                "profile", p, "socials", socials, "resources", resources);
    }

    private JsonObject resJson(String base, String id) {
        Res r = store.resources.get(id);
        return obj("id", id, "url", base + id, "mime_type", r == null ? "image/png" : r.mime);
    }

    private String resourceRef(String id) {
        if (!store.resources.containsKey(id)) throw new ApiError(422, "There is no uploaded resource " + id + ".");
        return id;
    }

    /** profile/my (PUT) and profile/my/setup; nothing is stored unless every field passes. */
    private JsonObject updateProfile(Call c, boolean setup) {
        User u = c.me().copy();
        JsonObject b = c.rec.body == null ? new JsonObject() : c.rec.body;
        for (String k : new String[]{"first_name", "last_name", "username", "bio", "education", "occupation", "interested_in", "language"}) {
            String v = c.str(k);
            if (v != null && (k.endsWith("_name") || k.equals("language")) && v.trim().isEmpty())
                throw new ApiError(422, "The " + k.replace('_', ' ') + " may not be empty.");
            if (v != null) u.f.put(k, k.endsWith("_name") ? v.trim() : v);
        }
        String v = c.str("email");   // an empty value (User.toDictionary of a blank User) changes nothing
        if (v != null && !v.trim().isEmpty() && !v.trim().equalsIgnoreCase(u.g("email"))) u.f.put("email", emailFree(v.trim(), c.me()));
        if ((v = c.str("gender")) != null && !v.isEmpty()) {
            if (!v.matches("(?i)male|female")) throw new ApiError(422, "The gender must be male or female.");
            u.f.put("gender", v.toLowerCase());
        }
        if ((v = c.str("birthday")) != null && !v.isEmpty()) {
            LocalDate d = Store.date(v);
            if (d == null) throw new ApiError(422, "The birthday must be a date (yyyy-MM-dd).");
            if (d.isAfter(LocalDate.now().minusYears(18))) throw new ApiError(422, "You must be at least 18 years old.");
            u.f.put("birthday", d.toString());
        }
        for (String k : new String[]{"media_id", "resource_id"})
            if ((v = c.str(k)) != null && !v.isEmpty()) u.f.put("media_id", resourceRef(v));
        JsonElement r = b.get("resources");
        if (r != null && r.isJsonArray()) {
            u.resources = new ArrayList<>();
            for (JsonElement x : r.getAsJsonArray()) u.resources.add(resourceRef(x.getAsString()));
        }
        if (c.str("latitude") != null) u.lat = c.number("latitude", 0, -90, 90);
        if (c.str("longitude") != null) u.lng = c.number("longitude", 0, -180, 180);
        if ((v = c.str("notifications")) != null) {
            if (!v.matches("1|0|true|false")) throw new ApiError(422, "The notifications field must be 1 or 0.");
            u.notifications = v.equals("1") || v.equals("true");
        }
        if (setup) {
            List<String> missing = new ArrayList<>();
            for (String k : new String[]{"gender", "birthday", "email", "media_id"}) if (u.g(k).isEmpty()) missing.add(k.equals("media_id") ? "photo" : k);
            if (!missing.isEmpty()) throw new ApiError(422, "The profile still needs: " + String.join(", ", missing) + ".");
            u.setup = true;
        }
        store.users.put(u.id, u);
        return userJson(c.base, u, true);
    }

    private JsonObject lastActivity(Call c) {
        c.me().f.put("last_activity", Store.now());
        return obj("last_activity", c.me().g("last_activity"), "device_id", c.str("device_id"));
    }

    private JsonObject invite(Call c) {
        int me = c.me().id;
        List<String> emails = new ArrayList<>();
        JsonElement e = c.rec.body == null ? null : c.rec.body.get("emails");
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) emails.add(x.getAsString().trim());
        if (emails.isEmpty()) throw new ApiError(422, "Give at least one email to invite.");
        for (String m : emails) if (!m.matches(EMAIL)) throw new ApiError(422, "Not an email address: " + m);
        for (String m : emails) store.invites.add(obj("user_id", me, "email", m));
        return obj("invited", emails.size());
    }

    private static JsonObject socialJson(Social s) {
        return obj("id", s.id, "url", s.url, "is_token_active", true,
                "is_write_token_active", s.network.equals("facebook") ? false : null);
    }

    private JsonObject connected(Call c) {
        c.me();
        JsonObject o = new JsonObject();
        for (Social s : c.user(1).socials.values()) o.add(s.network, socialJson(s));
        return o;
    }

    private String network(Call c) {
        if (!NETWORKS.contains(c.seg[3])) throw new ApiError(404, "Unknown network: " + c.seg[3]);
        return c.seg[3];
    }

    private JsonObject connect(Call c) {
        User u = c.self(1);
        String network = network(c);
        String handle = c.need(network.equals("snapchat") ? "username" : "access_token").trim();
        if (network.equals("twitter")) c.need("access_secret");
        Integer owner = store.socialLogins.get(network + ":" + handle);
        if (owner != null && owner != u.id) throw new ApiError(422, "This " + network + " account belongs to another user.");
        return socialJson(store.connect(u, network, handle));
    }

    private JsonObject disconnect(Call c) {
        User u = c.self(1);
        Social s = u.socials.remove(network(c));
        if (s == null) throw new ApiError(404, "No " + c.seg[3] + " account is connected.");
        store.socialLogins.remove(s.network + ":" + s.handle);
        return new JsonObject();
    }

    private JsonObject report(Call c) {
        User me = c.me(), target = c.user(1);
        String reason = c.need("reason").trim();
        if (target == me) throw new ApiError(422, "You cannot report yourself.");
        store.reported.add(me.id + ">" + target.id);   // a reported user leaves the reporter's search
        return obj("reporter_id", me.id, "user_id", target.id, "reason", reason);
    }

    private JsonObject block(Call c) {
        User me = c.me(), target = c.user(1);
        String reason = c.need("reason").trim();
        if (target == me) throw new ApiError(422, "You cannot block yourself.");
        store.blocked.add(me.id + ">" + target.id);
        return obj("blocker_id", me.id, "user_id", target.id, "reason", reason);
    }

    /** A block hides the pair from each other's search and conversation lists. */
    private boolean blocked(int a, int b) {
        return store.blocked.contains(a + ">" + b) || store.blocked.contains(b + ">" + a);
    }

    private JsonObject addDevice(Call c) {
        Device d = new Device();
        d.userId = c.me().id;
        d.deviceId = c.need("device_id");
        d.token = c.str("token");
        store.devices.removeIf(x -> x.deviceId.equals(d.deviceId));
        store.devices.add(d);
        return obj("device_id", d.deviceId, "user_id", d.userId, "token", d.token, "type", c.str("type"));
    }

    private JsonObject deleteDevice(Call c) {
        int me = c.me().id;
        String key = c.seg[1];
        if (!store.devices.removeIf(d -> d.userId == me && (key.equals(d.deviceId) || key.equals(d.token))))
            throw new ApiError(404, "No such device is registered.");
        return new JsonObject();
    }

    private JsonObject feedback(Call c) {
        int me = c.me().id;
        String type = c.need("type"), message = c.need("message").trim(), media = c.str("media_id");
        if (!type.equals("bug") && !type.equals("feedback")) throw new ApiError(422, "The type must be bug or feedback.");
        JsonObject f = obj("id", store.feedback.size() + 1, "user_id", me, "type", type, "message", message,
                "media_id", media == null || media.isEmpty() ? null : resourceRef(media));
        store.feedback.add(f);
        return f;
    }

    // ------------------------------------------------------------------ uploads

    private JsonObject upload(Call c) {
        c.me();
        Wire.Part file = null;
        for (Wire.Part p : c.parts) if (p.name.equals("file")) file = p;
        if (file == null || file.data.length == 0) throw new ApiError(422, "The file field is required.");
        String name = c.str("filename") != null ? c.str("filename") : String.valueOf(file.filename);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
        String mime = file.contentType != null ? file.contentType : ext.equals("png") ? "image/png" : "image/jpeg";
        if (ext.isEmpty() || !name.contains(".")) ext = mime.substring(mime.indexOf('/') + 1);
        return resJson(c.base, store.addResource(Store.uploadId(ext), mime, file.data, 0).id);
    }

    private static byte[] bytes(Res r) {
        boolean sticker = r.id.startsWith("sticker-");
        if (r.bytes == null) r.bytes = Wire.solidPng(r.rgb, sticker ? 64 : 96, sticker ? 64 : 128);
        return r.bytes;
    }

    private Reply resource(Call c) {
        Res r = store.resources.get(c.seg[1]);
        if (r == null) throw new ApiError(404, "No resource " + c.seg[1] + ".");
        return new Reply(200, r.mime, bytes(r));
    }

    // ------------------------------------------------------------------ discover

    private Reply search(Call c) {
        User me = c.self(1);
        String gender = c.str("gender");
        if (gender != null && !gender.matches("male|female|")) throw new ApiError(422, "The gender must be male or female.");
        double minAge = c.number("minimum_age", 0, 0, 200), maxAge = c.number("maximum_age", 999, 0, 200);
        String[] loc = {"location[latitude]", "location[longitude]", "location[radius]"};
        int given = 0;
        for (String k : loc) if (c.str(k) != null) given++;
        if (given % 3 != 0) throw new ApiError(422, "The location needs latitude, longitude and radius.");
        double lat = c.number(loc[0], 0, -90, 90), lng = c.number(loc[1], 0, -180, 180), radius = c.number(loc[2], 0, 0, 40000);
        int page = (int) c.number("page", 1, 1, 1e6), perPage = (int) c.number("per_page", 30, 1, 100);
        List<User> found = new ArrayList<>();
        for (User u : store.users.values()) {
            Integer age = u.age();
            if (u == me || !u.setup || store.reported.contains(me.id + ">" + u.id) || store.ratings.containsKey(me.id + ">" + u.id) || blocked(me.id, u.id))
                continue;
            if (gender != null && !gender.isEmpty() && !gender.equals(u.g("gender"))) continue;
            if ((c.str("minimum_age") != null || c.str("maximum_age") != null) && (age == null || age < minAge || age > maxAge)) continue;
            if (given == 3 && (u.lat == null || Store.km(lat, lng, u.lat, u.lng) > radius)) continue;
            found.add(u);
        }
        if (given == 3) found.sort(Comparator.comparingDouble(u -> Store.km(lat, lng, u.lat, u.lng)));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++)
            data.add(userJson(c.base, found.get(i), false));
        return page(data, pagination(page, perPage, found.size()));
    }

    /** A like answers "match" when the other side already liked the caller, and opens their conversation. */
    private JsonObject rate(Call c) {
        User me = c.me(), target = c.user(1);
        String state = c.need("state");
        if (!state.matches("like|dislike")) throw new ApiError(422, "The state must be like or dislike.");
        if (target == me) throw new ApiError(422, "You cannot rate yourself.");
        store.ratings.put(me.id + ">" + target.id, state);
        if (state.equals("like") && "like".equals(store.ratings.get(target.id + ">" + me.id))) {
            store.openConv(target.id, me.id, me.id, Store.now());
            state = "match";
        }
        return obj("state", state);
    }

    // ------------------------------------------------------------------ chat

    private JsonObject msgJson(String base, Msg m) {
        return obj("id", m.id, "user_id", m.userId, "type", m.type, "text", m.text, "reference", m.reference,
                "resource_id", m.resourceId, "created_at", m.createdAt,
                "resource", m.resourceId == null ? null : resJson(base, m.resourceId));
    }

    private JsonObject convJson(String base, Conv conv, int owner) {
        List<Msg> shown = conv.visible(owner);
        int unseen = 0;
        for (Msg m : shown) if (m.userId != owner && m.id > conv.seen.getOrDefault(owner, 0)) unseen++;
        Msg last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        return obj("id", conv.view(owner), "owner_id", owner, "partner_id", conv.partner(owner),
                "partner", userJson(base, store.users.get(conv.partner(owner)), false),
                "last_message", last == null ? null : msgJson(base, last), "last_message_id", last == null ? null : last.id,
                "unseen_count", unseen, "updated_at", conv.updatedAt);
    }

    /** Newest first; older_than pages on updated_at. */
    private Reply conversations(Call c) {
        int me = c.me().id, perPage = (int) c.number("per_page", 20, 1, 100), skipped = 0;
        String olderThan = c.str("older_than");
        List<Conv> mine = new ArrayList<>();
        for (Conv conv : store.convs) if (conv.has(me) && !blocked(me, conv.partner(me))) mine.add(conv);
        mine.sort(Comparator.comparing((Conv x) -> x.updatedAt).thenComparing(x -> x.view(me)).reversed());
        JsonArray data = new JsonArray();
        for (Conv conv : mine) {
            if (olderThan != null && !olderThan.isEmpty() && conv.updatedAt.compareTo(olderThan) >= 0) skipped++;
            else if (data.size() < perPage) data.add(convJson(c.base, conv, me));
        }
        return page(data, pagination(skipped / perPage + 1, perPage, mine.size()));
    }

    /** Newest first; older_than_id pages on message id. The first page marks the partner's messages seen. */
    private Reply messages(Call c) {
        User me = c.me(), partner = c.user(2);
        int perPage = (int) c.number("per_page", 20, 1, 100), skipped = 0;
        double olderThanId = c.number("older_than_id", Double.MAX_VALUE, 0, Double.MAX_VALUE);
        Conv conv = store.conv(me.id, partner.id);
        List<Msg> all = conv == null ? new ArrayList<>() : conv.visible(me.id);
        Collections.reverse(all);
        JsonArray data = new JsonArray();
        for (Msg m : all) {
            if (m.id >= olderThanId) skipped++;
            else if (data.size() < perPage) data.add(msgJson(c.base, m));
        }
        if (conv != null && c.str("older_than_id") == null && !all.isEmpty())
            conv.seen.put(me.id, Math.max(conv.seen.getOrDefault(me.id, 0), all.get(0).id));
        return page(data, pagination(skipped / perPage + 1, perPage, all.size()));
    }

    private JsonObject send(Call c) {
        User me = c.me(), partner = c.user(2);
        Conv conv = partner == me ? null : store.conv(me.id, partner.id);
        if (conv == null) throw new ApiError(403, "You can only write to your matches.");
        String reference = c.need("reference"), type = c.need("type"), text = c.str("text"), res = c.str("resource_id");
        for (Msg m : conv.msgs)   // a resend of a stored message answers that message
            if (m.userId == me.id && reference.equals(m.reference)) return msgJson(c.base, m);
        if (type.equals("text")) {
            res = null;
            c.need("text");
        } else if (type.equals("image")) {
            resourceRef(c.need("resource_id"));
        } else if (type.equals("sticker")) {
            if (!store.isSticker(c.need("resource_id"))) throw new ApiError(422, "There is no sticker " + res + ".");
        } else {
            throw new ApiError(422, "The type must be text, image or sticker.");
        }
        return msgJson(c.base, store.addMsg(conv, me.id, type, text, res, reference, Store.now()));
    }

    /** messages/0: clears the history for the caller only. */
    private JsonObject clear(Call c) {
        User me = c.me();
        Conv conv = store.conv(me.id, c.user(2).id);
        if (conv == null) throw new ApiError(404, "There is no conversation with this user.");
        conv.cleared.put(me.id, conv.msgs.get(conv.msgs.size() - 1).id);
        return new JsonObject();
    }

    private JsonArray stickers(Call c) {
        c.me();
        JsonArray out = new JsonArray();
        for (Pack p : store.packs) {
            JsonArray list = new JsonArray();
            for (String id : p.stickers) list.add(obj("id", id, "url", c.base + id, "mime_type", "image/png"));
            String cover = p.stickers.get(0);
            out.add(obj("id", p.id, "name", p.name, "resource_id", cover, "resource_url", c.base + cover, "stickers", list));
        }
        return out;
    }
}
