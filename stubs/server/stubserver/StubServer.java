/*
 * Stand-in for the app's backend API (test and local use only). An HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's endpoints from in-memory state loaded from
 * seed.json.
 *
 * Run: java -cp <classes>:<gson.jar> stubserver.StubServer [port] [seed.json]
 * Tests: StubServer server = StubServer.shared(); System.setProperty("takenmate.api.base",
 * server.baseUrl()); ... server.lastCode("+1 555 010 0001");
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.Store.User;

import static stubserver.Store.o;
import static stubserver.Store.str;

public final class StubServer {

    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private static StubServer shared;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final Api api = new Api(store);
    private final String seedText;
    private final String base;

    private StubServer(InetSocketAddress address, String seedText) throws IOException {
        this.seedText = seedText;
        http = HttpServer.create(address, 0);
        InetAddress host = http.getAddress().getAddress();
        base = "http://" + (host.isAnyLocalAddress() ? "localhost" : host.getHostAddress()) + ":" + http.getAddress().getPort() + "/";
        store.load(seedText, base);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
        Api.log("listening at " + base);
    }

    /**
     * One server for the whole JVM, started on first use on a free loopback port and reset to its
     * seed on every call. The app reads its base URL once per class loader, so tests that share one
     * should share this.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), defaultSeed());
        } else {
            shared.reset();
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : defaultSeed();
        new StubServer(new InetSocketAddress(port), seed);
    }

    /** seed.json from the class path. */
    private static String defaultSeed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The base URL, ending with "/": the value for the system property takenmate.api.base. */
    public String baseUrl() {
        return base;
    }

    /** Drops every change and loads the seed again. */
    public void reset() {
        synchronized (store) {
            store.load(seedText, base);
        }
    }

    // ---- state for tests

    private User find(String idEmailOrPhone) {
        User u = store.userById(idEmailOrPhone);
        if (u == null) u = store.userByEmail(idEmailOrPhone);
        if (u == null) u = store.userByPhone(idEmailOrPhone);
        return u;
    }

    /** Id of the last link sent to an e-mail address or phone number (sign-up or e-mail confirmation). */
    public String lastLinkId(String emailOrPhone) {
        synchronized (store) {
            return store.lastLink.get(Store.addressKey(emailOrPhone));
        }
    }

    /** The last link sent to an e-mail address or phone number, as the message would carry it. */
    public String lastLink(String emailOrPhone) {
        synchronized (store) {
            String id = lastLinkId(emailOrPhone);
            Store.Link link = id == null ? null : store.links.get(id);
            if (link == null) return null;
            return base + ("email".equals(link.kind) ? "verification-success/?id=" : "login-success/?id=") + id;
        }
    }

    /** The last one-time code (phone OTP or passcode reset) sent to an e-mail address or phone number. */
    public String lastCode(String emailOrPhone) {
        synchronized (store) {
            return store.lastCode.get(Store.addressKey(emailOrPhone));
        }
    }

    /** A user, found by id, legit id, e-mail or phone, as the app sees its own profile; null if none. */
    public JsonObject user(String idEmailOrPhone) {
        synchronized (store) {
            User u = find(idEmailOrPhone);
            return u == null ? null : store.userJson(u, u);
        }
    }

    /** A session token for the user, so a test can start signed in. */
    public String sessionToken(String idEmailOrPhone) {
        synchronized (store) {
            User u = find(idEmailOrPhone);
            return u == null ? null : store.sessionOf(u);
        }
    }

    public boolean hasSession(String token) {
        synchronized (store) {
            return store.sessions.containsKey(token);
        }
    }

    /** Whether a user vouches for a user, business, soft profile or phone number. */
    public boolean isVouched(String fromUserId, String target) {
        synchronized (store) {
            User from = find(fromUserId);
            for (String key : targets(target)) {
                if (store.vouched(from, key)) return true;
            }
            return false;
        }
    }

    public int vouchCount(String target) {
        synchronized (store) {
            int n = 0;
            for (String key : targets(target)) n += store.count(key);
            return n;
        }
    }

    private List<String> targets(String target) {
        List<String> keys = new ArrayList<>();
        User u = store.userById(target);
        if (u != null) keys.add("u:" + u.id);
        JsonObject b = store.sponsor(target);
        if (b != null) keys.add("s:" + str(b, "appFBId"));
        if (store.softProfiles.containsKey(target)) keys.add("p:" + target);
        if (keys.isEmpty()) keys.add("t:" + Store.phoneKey(target));
        return keys;
    }

    /**
     * Marks the user's token of a linked network ("facebook", "linkedin", ...) as expired, as the
     * backend does when the network refuses it.
     */
    public void expireToken(String idEmailOrPhone, String network) {
        synchronized (store) {
            User u = find(idEmailOrPhone);
            ("facebook".equals(network) ? u.fbInfo : u.networks.get(network)).addProperty("token_expired", true);
        }
    }

    public JsonArray invites() {
        synchronized (store) {
            JsonArray a = new JsonArray();
            for (JsonObject i : store.invites) a.add(i.deepCopy());
            return a;
        }
    }

    /** Couples two users, as the partner's approval of a couple request does. */
    public void couple(String idA, String idB) {
        synchronized (store) {
            User a = find(idA), b = find(idB);
            if (!a.coupleProfileIds.contains(b.id)) a.coupleProfileIds.add(b.id);
            if (!b.coupleProfileIds.contains(a.id)) b.coupleProfileIds.add(a.id);
        }
    }

    /** Registered push devices: device token to user id. */
    public Map<String, String> devices() {
        synchronized (store) {
            return new LinkedHashMap<>(store.devices);
        }
    }

    public byte[] upload(String fileName) {
        synchronized (store) {
            return store.uploads.get(fileName);
        }
    }

    // ---- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.US);
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.startsWith("api/")) {
                apiCall(ex, method, path, query, raw);
            } else {
                synchronized (store) {
                    other(ex, method, path, query);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void apiCall(HttpExchange ex, String method, String path, Map<String, String> query, byte[] raw) throws IOException {
        Api.Handler h = api.routes.get(method + " " + path);
        if (h == null && path.startsWith("api/sponsor/profile/")) h = api.routes.get(method + " api/sponsor/profile/");
        if (h == null) {
            boolean known = api.routes.containsKey("GET " + path) || api.routes.containsKey("POST " + path);
            sendJson(ex, known ? 405 : 404, envelope(null, known ? "405" : "404", known ? "Method not allowed" : "Unknown endpoint"), null);
            Api.log(method + " " + path + " -> " + (known ? 405 : 404));
            return;
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        JsonElement body = null;
        if (contentType == null || !contentType.startsWith("multipart/")) {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            try {
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            } catch (RuntimeException e) {
                sendJson(ex, 400, envelope(null, "400", "The request body is not JSON."), null);
                return;
            }
        }
        Api.Call call = new Api.Call(path, query, ex.getRequestHeaders(), raw, body);
        JsonObject reply;
        int status = 200;
        synchronized (store) {
            try {
                reply = envelope(h.handle(call), null, null);
                Api.log(method + " " + path + " -> ok");
            } catch (Api.ApiError e) {
                reply = envelope(null, e.code, e.getMessage());
                Api.log(method + " " + path + " -> " + e.code + " " + e.getMessage());
            } catch (IllegalStateException | ClassCastException | UnsupportedOperationException | NumberFormatException e) {
                status = 400;
                reply = envelope(null, "400", "The request is not valid: " + e.getMessage());
                Api.log(method + " " + path + " -> 400 " + e);
            }
        }
        sendJson(ex, status, reply, call.sessionToken);
    }

    private static JsonObject envelope(JsonElement data, String code, String message) {
        JsonArray errors = new JsonArray();
        if (code != null) errors.add(o("code", code, "message", message));
        JsonObject j = o("result", o("status", code == null, "errors", errors));
        j.add("responseData", data == null ? com.google.gson.JsonNull.INSTANCE : data);
        return j;
    }

    /** Links, pages and images outside the API: what the app or a browser opens directly. */
    private void other(HttpExchange ex, String method, String path, Map<String, String> query) throws IOException {
        if (path.equals("json") || path.equals("json/")) {
            sendJson(ex, 200, store.seed.getAsJsonObject("geoIp"), null);
        } else if (path.equals("facebook/me")) {
            facebookMe(ex, query.get("access_token"));
        } else if (path.startsWith("uploads/") && store.uploads.containsKey(path.substring(8))) {
            String name = path.substring(8);
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", store.uploads.get(name));
        } else if (path.startsWith("images/")) {
            send(ex, 200, "image/png", PIXEL);
        } else if (path.startsWith("auth/status")) {
            page(ex, 200, query.containsKey("success") ? "Connected" : "Not connected", "You can go back to the app.");
        } else if (path.startsWith("auth/")) {
            networkSignIn(ex, path, query);
        } else if (path.startsWith("help/")) {
            page(ex, 200, path.substring(5), "This page stands in for the app's help page \"" + path.substring(5) + "\".");
        } else if (path.startsWith("login-success") || path.startsWith("verification-success")
                || path.startsWith("profile/") || path.startsWith("business/")) {
            page(ex, 200, "Open the app", "Open this link on your phone to continue in the app.");
        } else {
            page(ex, 404, "Not found", path);
        }
    }

    /** Facebook Graph "me" for a token: the signed-in user it belongs to, or a stand-in member. */
    private void facebookMe(HttpExchange ex, String token) throws IOException {
        if (token == null || token.isEmpty()) {
            sendJson(ex, 400, o("error", o("message", "An active access token must be used", "type", "OAuthException", "code", 2500)), null);
            return;
        }
        for (User u : store.users.values()) {
            if (token.equals(u.fbToken) && u.fbInfo != null) {
                JsonObject me = store.fbInfoJson(u);
                me.addProperty("id", u.id);
                sendJson(ex, 200, me, null);
                return;
            }
        }
        JsonObject me = store.seed.getAsJsonObject("facebookMe").deepCopy();
        me.addProperty("id", "3" + String.format("%014d", Math.abs((long) token.hashCode())));
        sendJson(ex, 200, me, null);
    }

    /**
     * The web sign-in of a network (the auth_url of the reference data). The user comes from the
     * query (appFBId, fbAppId, userId, id or legit_id), a path segment after the network, or the
     * session-token header; the account is linked and the browser sent to auth/status?success=.
     */
    private void networkSignIn(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        String[] seg = path.split("/");
        String network = seg.length > 1 ? seg[1] : "";
        JsonObject cfg = store.networkConfig(network);
        String id = null;
        for (String k : new String[]{"appFBId", "fbAppId", "userId", "id", "legit_id"}) {
            if (id == null) id = query.get(k);
        }
        if (id == null && seg.length > 2) id = seg[2];
        User u = store.userById(id);
        String token = ex.getRequestHeaders().getFirst("session-token");
        if (u == null && token != null && store.sessions.containsKey(token)) u = store.users.get(store.sessions.get(token));
        String target;
        if (cfg == null || !cfg.has("profile") || u == null || query.containsKey("deny")) {
            target = base + "auth/status?error=" + (query.containsKey("deny") ? "access_denied" : "unknown_user") + "&network=" + network;
        } else {
            String name = Store.fullName(u) != null ? Store.fullName(u) : "Member " + u.id;
            String profile = cfg.getAsJsonObject("profile").toString()
                    .replace("${name}", name).replace("${id}", u.id).replace("${email}", u.email != null ? u.email : "");
            if (network.equals("facebook")) {
                u.fbInfo = JsonParser.parseString(profile).getAsJsonObject();
            } else {
                u.networks.put(network, JsonParser.parseString(profile).getAsJsonObject());
            }
            Api.log("user " + u.id + " linked " + network);
            target = base + "auth/status?success=true&network=" + network;
        }
        ex.getResponseHeaders().set("Location", target);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void page(HttpExchange ex, int status, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject json, String sessionToken) throws IOException {
        if (sessionToken != null) putRaw(ex.getResponseHeaders(), "session-token", sessionToken);
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /**
     * Puts a header whose name keeps its lower case. Headers capitalizes names ("Session-token"),
     * but the app reads the session token from the header copied under exactly "session-token".
     */
    @SuppressWarnings("unchecked")
    private static void putRaw(Headers headers, String name, String value) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field f = unsafeClass.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            Method offset = unsafeClass.getMethod("objectFieldOffset", Field.class);
            Method get = unsafeClass.getMethod("getObject", Object.class, long.class);
            long off = (Long) offset.invoke(unsafe, Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) get.invoke(unsafe, headers, off);
            List<String> values = new ArrayList<>();
            values.add(value);
            map.put(name, values);
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.set(name, value);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
