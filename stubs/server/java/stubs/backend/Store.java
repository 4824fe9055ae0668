// Stands in for: the data of the app's backend (behind rest/services/* and AFMedia.upload), which cannot be
// had. In-memory state seeded from stubs-backend-seed.json; BackendServer locks it.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {
    /** Text fields are kept under their JSON names: email, first_name, gender, birthday (yyyy-MM-dd), media_id... */
    static final class User {
        int id;
        Map<String, String> f = new HashMap<>();
        String password;
        boolean notifications = true, setup;
        Double lat, lng;
        List<String> resources = new ArrayList<>();
        Map<String, Social> socials = new LinkedHashMap<>();

        String g(String k) { return f.getOrDefault(k, ""); }

        Integer age() {
            LocalDate b = date(g("birthday"));
            return b == null ? null : Period.between(b, LocalDate.now()).getYears();
        }

        User copy() {
            User u = new User();
            u.id = id; u.f = new HashMap<>(f); u.password = password; u.notifications = notifications; u.setup = setup;
            u.lat = lat; u.lng = lng; u.resources = resources; u.socials = socials;
            return u;
        }
    }

    static final class Social { int id; String network, handle, url; }

    static final class Res { String id, mime; byte[] bytes; int rgb; }

    static final class Msg { int id, userId; String type, text, resourceId, reference, createdAt; }

    static final class Conv {
        int a, b, viewA, viewB;
        String updatedAt;
        final List<Msg> msgs = new ArrayList<>();
        final Map<Integer, Integer> seen = new HashMap<>(), cleared = new HashMap<>();

        boolean has(int u) { return a == u || b == u; }
        int partner(int u) { return a == u ? b : a; }
        int view(int u) { return a == u ? viewA : viewB; }

        /** What the user still sees (after a clear), oldest first. */
        List<Msg> visible(int u) {
            List<Msg> out = new ArrayList<>();
            for (Msg m : msgs) if (m.id > cleared.getOrDefault(u, 0)) out.add(m);
            return out;
        }
    }

    static final class Pack { int id; String name; final List<String> stickers = new ArrayList<>(); }

    static final class Device { int userId; String deviceId, token; }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<Integer> seeded = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Integer> socialLogins = new HashMap<>();   // "network:handle" -> user id
    final Map<String, Res> resources = new HashMap<>();
    final Map<String, String> ratings = new HashMap<>();         // "from>to" -> like | dislike
    final List<Conv> convs = new ArrayList<>();
    final List<Pack> packs = new ArrayList<>();
    final List<Device> devices = new ArrayList<>();
    final Set<String> reported = new HashSet<>();                // "reporter>user"
    final Set<String> blocked = new HashSet<>();                 // "blocker>user"
    final List<JsonObject> feedback = new ArrayList<>(), invites = new ArrayList<>(),
            passwordResets = new ArrayList<>();
    int nextUser = 1, nextMsg = 1, nextView = 1, nextSocial = 1;
    private static int uploads;   // not reset, so an upload's URL is never reused in one JVM

    static String stamp(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

    static String now() { return stamp(System.currentTimeMillis()); }

    static LocalDate date(String s) {
        try { return LocalDate.parse(s.substring(0, 10)); } catch (RuntimeException e) { return null; }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(h));
    }

    User newUser() {
        User u = new User();
        u.id = nextUser++;
        u.f.put("created_at", now());
        u.f.put("register_source", "email");
        users.put(u.id, u);
        return u;
    }

    User byEmail(String email) {
        for (User u : users.values()) if (email != null && email.equalsIgnoreCase(u.g("email"))) return u;
        return null;
    }

    String issueToken(int userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, userId);
        return t;
    }

    Res addResource(String id, String mime, byte[] bytes, int rgb) {
        Res r = new Res();
        r.id = id; r.mime = mime; r.bytes = bytes; r.rgb = rgb;
        resources.put(id, r);
        return r;
    }

    static synchronized String uploadId(String ext) { return "upload-" + (++uploads) + "." + ext; }

    Social connect(User u, String network, String handle) {
        Social old = u.socials.remove(network);
        if (old != null) socialLogins.remove(network + ":" + old.handle);
        Social s = new Social();
        s.id = nextSocial++; s.network = network; s.handle = handle;
        s.url = (network.equals("facebook") ? "https://www.facebook.com/" : network.equals("twitter") ? "https://twitter.com/"
                : network.equals("instagram") ? "https://www.instagram.com/" : network.equals("snapchat")
                ? "https://www.snapchat.com/add/" : "https://open.spotify.com/user/") + handle;
        u.socials.put(network, s);
        socialLogins.put(network + ":" + handle, u.id);
        return s;
    }

    Conv conv(int x, int y) {
        for (Conv c : convs) if (c.has(x) && c.has(y)) return c;
        return null;
    }

    /** The pair's conversation, opened with a "match" message when there is none yet. */
    Conv openConv(int x, int y, int by, String at) {
        Conv c = conv(x, y);
        if (c != null) return c;
        c = new Conv();
        c.a = x; c.b = y; c.viewA = nextView++; c.viewB = nextView++;
        convs.add(c);
        addMsg(c, by, "match", null, null, null, at);
        return c;
    }

    Msg addMsg(Conv c, int from, String type, String text, String resourceId, String reference, String at) {
        Msg m = new Msg();
        m.id = nextMsg++; m.userId = from; m.type = type; m.text = text; m.resourceId = resourceId; m.createdAt = at;
        m.reference = reference != null ? reference : "srv-" + m.id;
        c.msgs.add(m);
        c.updatedAt = at;
        c.seen.put(from, m.id);
        return m;
    }

    boolean isSticker(String id) {
        for (Pack p : packs) if (p.stickers.contains(id)) return true;
        return false;
    }

    void load(InputStream in) {
        JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            nextUser = Math.max(nextUser, u.id + 1);
            u.f.put("register_source", "email");
            u.f.put("created_at", stamp(now - 30 * 86400000L));
            for (Map.Entry<String, JsonElement> p : o.entrySet())
                if (p.getValue().isJsonPrimitive()) u.f.put(p.getKey(), p.getValue().getAsString());
            u.password = u.f.remove("password");
            if (o.has("age"))   // an age keeps the seeded user that old on any day
                u.f.put("birthday", LocalDate.now().minusYears(o.get("age").getAsInt()).minusDays(40).toString());
            if (o.has("latitude")) { u.lat = o.get("latitude").getAsDouble(); u.lng = o.get("longitude").getAsDouble(); }
            int n = 0;
            if (o.has("photos")) for (JsonElement p : o.getAsJsonArray("photos")) {
                String id = "user-" + u.id + "-" + (++n) + ".png";
                addResource(id, "image/png", null, Integer.parseInt(p.getAsString().substring(1), 16));
                if (n == 1) u.f.put("media_id", id); else u.resources.add(id);
            }
            u.setup = !u.g("gender").isEmpty() && !u.g("birthday").isEmpty() && !u.g("media_id").isEmpty();
            users.put(u.id, u);
            seeded.add(u.id);
            if (o.has("socials")) for (Map.Entry<String, JsonElement> s : o.getAsJsonObject("socials").entrySet())
                connect(u, s.getKey(), s.getValue().getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("likes"))
            ratings.put(e.getAsJsonArray().get(0).getAsInt() + ">" + e.getAsJsonArray().get(1).getAsInt(), "like");
        for (JsonElement e : seed.getAsJsonArray("conversations")) {
            JsonObject o = e.getAsJsonObject();
            int x = o.getAsJsonArray("users").get(0).getAsInt(), y = o.getAsJsonArray("users").get(1).getAsInt();
            ratings.put(x + ">" + y, "like");
            ratings.put(y + ">" + x, "like");
            Conv c = openConv(x, y, y, stamp(now - o.get("matched_minutes_ago").getAsInt() * 60000L));
            for (JsonElement me : o.getAsJsonArray("messages")) {
                JsonObject m = me.getAsJsonObject();
                addMsg(c, m.get("from").getAsInt(), "text", m.get("text").getAsString(), null, null,
                        stamp(now - m.get("minutes_ago").getAsInt() * 60000L));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("sticker_packs")) {
            JsonObject o = e.getAsJsonObject();
            Pack p = new Pack();
            p.id = o.get("id").getAsInt();
            p.name = o.get("name").getAsString();
            for (JsonElement c : o.getAsJsonArray("stickers")) {
                String id = "sticker-" + p.id + "-" + (p.stickers.size() + 1) + ".png";
                addResource(id, "image/png", null, Integer.parseInt(c.getAsString().substring(1), 16));
                p.stickers.add(id);
            }
            packs.add(p);
        }
    }
}
