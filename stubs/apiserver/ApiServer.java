// Stand-in for the app's API server (and the OSS, GK and web hosts the app names): an in-process HTTP
// server on 127.0.0.1 (port chosen by the system) plus a ProxySelector that sends those hosts to it.
package apiserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Entry point: {@link #start()} once per JVM (later calls do nothing), then the app's plain-HTTP requests to
 * the hosts below land here. Tests read and seed state through {@link #store()}.
 */
public final class ApiServer {

    /** App API hosts of every environment (ServerUrls). */
    public static final Set<String> API_HOSTS = new HashSet<>(Arrays.asList(
            "api.appserver.example", "dev-api.appserver.example", "test-api.appserver.example",
            "alpha-api.appserver.example"));
    public static final String GK_HOST = "gk.example";
    /** The statistics SDK's log collector (beacon host): the uploads it gets are kept in order. */
    public static final String BEACON_HOST = "collector.example";
    private static final List<String> BEACON_LOGS = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Web hosts the app opens pages from (hybrid fallback links, agreements, image CDN). */
    public static final Set<String> WEB_HOSTS = new HashSet<>(Arrays.asList(
            "wap-front.dev.example", "static.example", "pages.example", "img.cdn.example"));

    /**
     * Outside hosts the SDKs call over HTTPS at start (Bugly's report servers, the message channel's
     * broker gateway): their tunnels (CONNECT) are sent here too and refused, so no run reaches them.
     */
    public static final Set<String> REFUSED_HOSTS = new HashSet<>(Arrays.asList(
            "android.bugly.qq.com", "astat.bugly.qcloud.com", "astat.bugly.cros.wr.pvp.net", "h.trace.qq.com",
            "broker.example"));

    /** The account SDK's sign-in service (HTTPS): its tunnels end here, in TLS with a certificate the JVM trusts. */
    public static final String ACCOUNT_HOST = "testnewsapi.example";

    private static int port = -1;
    private static Store store;
    private static Api api;
    private static Oss oss;

    private ApiServer() {
    }

    /** Starts the server and installs the proxy routing; idempotent. Returns the port. */
    public static synchronized int start() {
        if (port > 0) {
            return port;
        }
        try {
            store = new Store();
            api = new Api(store);
            oss = new Oss(store);
            Http http = new Http(ApiServer::handle);
            Tls.prepare(Collections.singleton(ACCOUNT_HOST));
            http.tls = true;
            port = http.start();
        } catch (Exception e) {
            throw new IllegalStateException("apiserver: cannot start", e);
        }
        final List<Proxy> toServer = Collections.singletonList(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        final List<Proxy> direct = Collections.singletonList(Proxy.NO_PROXY);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "http".equalsIgnoreCase(uri.getScheme()) && routed(uri.getHost())
                        || uri.getHost() != null && (REFUSED_HOSTS.contains(uri.getHost().toLowerCase())
                        || ACCOUNT_HOST.equalsIgnoreCase(uri.getHost())) ? toServer : direct;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // The OSS SDK resolves hosts through its own HTTP DNS service (a fixed IP) unless a proxy is
        // configured; naming this server as the HTTP proxy turns that lookup off. Requests themselves
        // are still routed by the ProxySelector above.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized int port() {
        return port;
    }

    /** The server's own address; requests to it are treated as app API requests (v1/...). */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static Store store() {
        start();
        return store;
    }

    /** The last SMS code sent to the phone, as the SMS gateway would deliver it. */
    public static String lastSmsCode(String phone) {
        return store().lastSmsCode(phone);
    }

    /** Whether a plain-HTTP request for this host goes to the server. */
    public static boolean routed(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase();
        return API_HOSTS.contains(h) || WEB_HOSTS.contains(h) || GK_HOST.equals(h) || BEACON_HOST.equals(h)
                || h.equals(Store.OSS_DOMAIN) || h.endsWith("." + Store.OSS_DOMAIN);
    }

    private static void handle(Http.Exchange ex) throws IOException {
        String host = ex.host, path = ex.rawPath;
        Map<String, String> query = parseForm(ex.rawQuery);
        if ("CONNECT".equals(ex.method) && ACCOUNT_HOST.equals(host)) {
            ex.tunnel = true;
            send(ex, 200, null, new byte[0]);
            return;
        }
        if ("CONNECT".equals(ex.method)) {
            send(ex, 403, "text/plain", "no tunnels to outside hosts".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (host.endsWith("." + Store.OSS_DOMAIN)) {
            oss.handle(ex, host.substring(0, host.length() - Store.OSS_DOMAIN.length() - 1), decode(strip(path)), query);
        } else if (host.equals(Store.OSS_DOMAIN)) {
            String p = strip(path);
            int slash = p.indexOf('/');
            oss.handle(ex, slash < 0 ? p : p.substring(0, slash), slash < 0 ? "" : decode(p.substring(slash + 1)), query);
        } else if (GK_HOST.equals(host)) {
            gk(ex, path, query);
        } else if (BEACON_HOST.equals(host)) {
            beacon(ex);
        } else if (ACCOUNT_HOST.equals(host)) {
            account(ex, strip(path), query);
        } else if (WEB_HOSTS.contains(host)) {
            web(ex, host, decode(strip(path)));
        } else {
            apiRequest(ex, strip(path).replaceAll("/+", "/"), query);
        }
    }

    private static void apiRequest(Http.Exchange ex, String path, Map<String, String> query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>(query);
        byte[] body = ex.body;
        if (body.length > 0) {
            String type = String.valueOf(ex.header("Content-Type")).toLowerCase();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("json") || text.startsWith("{")) {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else {
                params.putAll(parseForm(text));
            }
        }
        String reply = path.startsWith("v1/") ? api.reply(path, params) : null;
        if (reply == null) {
            // Path-style file access on the server's own address: /<bucket>/<key>.
            int slash = path.indexOf('/');
            if (slash > 0 && (path.startsWith(Store.IMG_BUCKET + "/") || path.startsWith(Store.VIDEO_BUCKET + "/"))) {
                oss.handle(ex, path.substring(0, slash), decode(path.substring(slash + 1)), query);
                return;
            }
            send(ex, 404, "application/json", "{\"status\":-1,\"msg\":\"unknown api\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The log uploads the beacon host received (JSON text, unpacked from base64 + gzip when packed). */
    public static List<String> beaconLogs() {
        return BEACON_LOGS;
    }

    private static void beacon(Http.Exchange ex) {
        String text = new String(ex.body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) {
            try (java.io.InputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(
                    java.util.Base64.getMimeDecoder().decode(text)))) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException | IllegalArgumentException e) {
                send(ex, 400, "text/plain", "bad log".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        BEACON_LOGS.add(text);
        send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** GK experiment matching: every asked id gets its gate state (off unless a test turned it on). */
    private static void gk(Http.Exchange ex, String path, Map<String, String> query) {
        boolean qe = path.endsWith("qematch");
        if (!path.endsWith("gkmatch") && !qe) {
            send(ex, 404, "application/json", "{\"code\":-1,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject hit = new JsonObject();
        String ids = query.get("id");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            boolean on = store.gate(id);
            JsonObject res = new JsonObject();
            res.addProperty("id", id);
            if (qe) {
                res.add("sysconf", new JsonObject());
                res.addProperty("hitresp", on ? "1" : "0");
                res.add("conf", new JsonObject());
            } else {
                JsonObject rs = new JsonObject();
                rs.addProperty("resp", on);
                rs.add("sysconf", new JsonObject());
                res.add("rs", rs);
                res.addProperty("reason", on ? "hit" : "miss");
            }
            hit.add(id, res);
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("msg", "ok");
        out.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        out.add("hit", hit);
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The account service: oauth2/getuser answers the user of the app session the request carries
     * (its common params), in the app's envelope, and is counted in the store.
     */
    private static void account(Http.Exchange ex, String path, Map<String, String> query) {
        if (!"oauth2/getuser".equals(path)) {
            send(ex, 404, "application/json", "{\"status\":-1,\"msg\":\"unknown api\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject out = new JsonObject();
        synchronized (store) {
            store.accountUserRequests++;
            String uid = store.uidForToken(query.get("authToken"));
            out.addProperty("status", 0);
            out.addProperty("msg", "success");
            JsonObject data = new JsonObject();
            data.addProperty("uid", uid == null ? "" : uid);
            out.add("data", data);
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Web hosts: files stored under the host name, otherwise a small page for page-like paths. */
    private static void web(Http.Exchange ex, String host, String path) {
        Store.StoredObject o = store.object(host, path);
        if (o != null) {
            send(ex, 200, o.contentType, o.data);
        } else if (path.isEmpty() || path.endsWith("/") || path.endsWith(".html") || !path.contains(".")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                    + "</title></head><body><h1>" + host + "/" + path + "</h1></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(Http.Exchange ex, int code, String contentType, byte[] body) {
        ex.send(code, contentType, body);
    }

    /** a=1&b&c=%E4 -> {a=1, b=, c=...}; keys without a value map to "". */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String strip(String path) {
        int i = 0;
        while (i < path.length() && path.charAt(i) == '/') {
            i++;
        }
        return path.substring(i);
    }
}
