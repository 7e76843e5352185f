/*
 * Stand-in for the servers the app talks to, on the JDK's HTTP server at 127.0.0.1. The app's
 * URLs stay as written: start() points the JVM's http and https proxies at this program, which
 * tells the servers apart by host and path (https through a CONNECT tunnel to a local HTTPS
 * server whose certificate the build makes and the test JVM trusts). Each server answers from
 * what it was given and what it stored:
 *
 * - Config server (config.example /apps/browser, https only): records the request and answers the
 *   config it was started with, DES-encrypted
 *   with the SDK's key; ret "1" when the caller's ts already is that config's version.
 * - Tracking collector (api.collector.example /api/actived, /api/hb, /api/events, https only):
 *   decrypts with the key of each path, stores the posts, answers ret "0" and the uid it gave the
 *   device.
 * - Usage-report receiver (reports.example /wifi/report, https): stores the sessions, ret 200.
 * - Password cloud (cloud.example /wifi/upload, /wifi/download): stores shared passwords per
 *   BSSID with their validity and position; a download gets the valid entries for the BSSIDs.
 * - Free-Wi-Fi map points (map.example /wifi/points, DES with the map's key): records the request
 *   and answers the cloud's stored entries with a position within the asked radius of the asked
 *   point, at most count.
 * - PubNative ad API (api.pubnative.net, https; an ad service, so plain): records the request and
 *   answers up to ad_count ads of the ads data file, with impression and click links back to this
 *   program, which records impressions and redirects clicks to the ad's store link.
 * - Internet probe (/library/test/success.html) and the portal boxes (/GetInternetBySdk.php): the
 *   success page while the network is "open", a 302 to the page of its portal (or that portal's
 *   login page itself) while "captive",
 *   no answer while "down"; a box opens a captive network for the caller. The wifi.id box
 *   (applink.wifi.id) answers its login address instead, whose login opens the network and
 *   redirects to check_login.php. The portals' pages answer a plain page.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    static final String CONFIG_KEY = "DES_KEY_PLACEHOLDER";
    static final String CLOUD_KEY = "wifi:cloud:key";
    static final String REPORT_KEY = "wifi:report:key";
    static final String MAP_KEY = "wifi:map:key";
    static final Map<String, String> COLLECTOR_KEYS = new HashMap<>();
    /** Servers that take no cleartext request. */
    static final java.util.Set<String> HTTPS_ONLY = java.util.Set.of("api.collector.example", "config.example");
    /** The page each captive portal redirects the probe to. */
    static final Map<String, String> PORTALS = Map.of("box", "http://portal.example/login",
            "airport", "http://10.20.21.22/airport.php", "wifi.id", "http://applink.wifi.id/internetHome.php");
    static final String WIFI_ID_LOGIN = "http://welcome2.wifi.id/authnew/login/login.php";
    static final String WIFI_ID_CHECK = "http://welcome2.wifi.id/authnew/login/check_login.php";

    static {
        COLLECTOR_KEYS.put("/api/actived", "<activation-key>");
        COLLECTOR_KEYS.put("/api/hb", "<heartbeat-key>");
        COLLECTOR_KEYS.put("/api/events", "<event-key>");
    }

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final Gson gson = new Gson();
    private final AtomicLong nextUid = new AtomicLong(1000);
    private final Map<String, Long> uids = new ConcurrentHashMap<>();

    /** "open", "captive" or "down". */
    public volatile String network;
    /**
     * The portal of the captive network: "box" (a free Wi-Fi box), "airport" or "wifi.id", or
     * "page" for one that answers the probe with its login page.
     */
    public volatile String portal = "box";
    /** The config the config server hands out (JSON with "version"), or null for none. */
    public volatile String config;
    /** The ads data file, in the PubNativeBean shape. */
    public volatile String adsFile = "stubs/stubserver/pubnative-ads.json";
    /** Shared passwords by BSSID, as the cloud stores them. */
    public final Map<String, JsonObject> sharedPasswords = new ConcurrentHashMap<>();
    /** What the collector and the report receiver got: path, then the decrypted body. */
    public final List<String[]> received = new CopyOnWriteArrayList<>();
    /** Hosts, or a host and path, that answer 503, as a server that is down. */
    public final java.util.Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Every address asked for, as http://host/path. */
    public final List<String> requested = new CopyOnWriteArrayList<>();
    /** Ad ids whose impression beacon was fetched. */
    public final List<String> impressions = new CopyOnWriteArrayList<>();

    private StubServers(String network) throws Exception {
        this.network = network;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptTunnels, "stub-connect");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the servers and points this JVM's http and https proxies at them. */
    public static StubServers start(String network) throws Exception {
        StubServers stubs = new StubServers(network);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stubs.http.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stubs.tunnel.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        return stubs;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        for (String name : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(name);
        }
    }

    /** The build's certificate, from the trust store the JVM is given; Conscrypt when it leads. */
    private static SSLContext tlsContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                new Thread(() -> openTunnel(client), "stub-tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers CONNECT and pipes the bytes to the HTTPS server. */
    private void openTunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket("127.0.0.1", https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int last = 0;
            int matched = 0;
            while (matched < 4 && (last = in.read()) >= 0) {
                matched = (last == '\r' || last == '\n') ? matched + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            c.getOutputStream().flush();
            Thread up = new Thread(() -> pipe(in, server), "stub-tunnel-up");
            up.start();
            pipe(server.getInputStream(), c);
            up.join();
        } catch (Exception ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = from.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = uri.getPath();
            String page = "http://" + host + path;
            Map<String, String> query = query(uri.getRawQuery());
            String body = read(exchange.getRequestBody());
            requested.add(page);
            if (failing.contains(host) || failing.contains(host + path)) {
                reply(exchange, 503, "");
            } else if (HTTPS_ONLY.contains(host) && !(exchange instanceof HttpsExchange)) {
                reply(exchange, 403, "");
            } else if ("config.example".equals(host)) {
                received.add(new String[]{path, uri.getRawQuery()});
                reply(exchange, 200, encrypt(configAnswer(query.get("ts")), CONFIG_KEY));
            } else if ("api.collector.example".equals(host) && COLLECTOR_KEYS.containsKey(path)) {
                String key = COLLECTOR_KEYS.get(path);
                reply(exchange, 200, encrypt(collect(path, decrypt(body, key)), key));
            } else if ("reports.example".equals(host) && path.equals("/wifi/report")) {
                received.add(new String[]{path, decrypt(body, REPORT_KEY)});
                reply(exchange, 200, encrypt("{\"ret\":200}", REPORT_KEY));
            } else if ("cloud.example".equals(host) && path.equals("/wifi/upload")) {
                reply(exchange, 200, encrypt(cloudUpload(decrypt(body, CLOUD_KEY)), CLOUD_KEY));
            } else if ("cloud.example".equals(host) && path.equals("/wifi/download")) {
                reply(exchange, 200, encrypt(cloudDownload(decrypt(body, CLOUD_KEY)), CLOUD_KEY));
            } else if ("map.example".equals(host) && path.equals("/wifi/points")) {
                String asked = decrypt(body, MAP_KEY);
                received.add(new String[]{path, asked});
                reply(exchange, 200, encrypt(mapPoints(asked), MAP_KEY));
            } else if ("api.pubnative.net".equals(host)) {
                received.add(new String[]{path, uri.getRawQuery()});
                reply(exchange, 200, ads(Integer.parseInt(query.getOrDefault("ad_count", "1"))));
            } else if ("ads.example".equals(host) && path.equals("/pubnative/impression")) {
                impressions.add(query.get("id"));
                reply(exchange, 200, "");
            } else if ("ads.example".equals(host) && path.equals("/pubnative/click")) {
                exchange.getResponseHeaders().add("Location", adStoreLink(query.get("id")));
                reply(exchange, 302, "");
            } else if (path.equals("/library/test/success.html")) {
                probe(exchange);
            } else if ("applink.wifi.id".equals(host) && path.equals("/GetInternetBySdk.php") && !"down".equals(network)) {
                reply(exchange, 200, "{\"status\":\"success\",\"url\":\"" + WIFI_ID_LOGIN + "?pname=" + query.get("pname") + "\"}");
            } else if (page.equals(WIFI_ID_LOGIN)) {
                network = "open";
                exchange.getResponseHeaders().add("Location", WIFI_ID_CHECK);
                reply(exchange, 302, "");
            } else if (PORTALS.containsValue(page) || page.equals(WIFI_ID_CHECK)) {
                reply(exchange, 200, "<html><body>" + host + "</body></html>");
            } else if (path.endsWith("/GetInternetBySdk.php") && !"down".equals(network)) {
                network = "open";
                reply(exchange, 200, "{\"status\":\"success\",\"url\":\"http://" + host + "/wifibox/udisk/web/index.html\"}");
            } else {
                reply(exchange, 404, "");
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private String configAnswer(String ts) {
        if (config == null) {
            return "{\"ret\":\"2\"}";
        }
        JsonObject current = gson.fromJson(config, JsonObject.class);
        if (current.get("version").getAsString().equals(ts)) {
            return "{\"ret\":\"1\",\"version\":" + current.get("version") + "}";
        }
        current.addProperty("ret", "0");
        return current.toString();
    }

    private String collect(String path, String json) {
        received.add(new String[]{path, json});
        JsonObject post = gson.fromJson(json, JsonObject.class);
        String device = String.valueOf(post.get("android_id")) + "/" + post.get("gaid");
        Long uid = uids.computeIfAbsent(device, d -> nextUid.getAndIncrement());
        return "{\"ret\":\"0\",\"uid\":" + uid + "}";
    }

    private String cloudUpload(String json) {
        for (JsonElement element : gson.fromJson(json, JsonObject.class).getAsJsonArray("list")) {
            JsonObject ap = element.getAsJsonObject();
            String bssid = ap.get("bssid").getAsString();
            if (ap.has("pwd")) {
                sharedPasswords.put(bssid, ap);
            } else if (sharedPasswords.containsKey(bssid) && ap.has("is_valid")) {
                sharedPasswords.get(bssid).add("is_valid", ap.get("is_valid"));
            }
        }
        return "{\"ret\":\"0\"}";
    }

    private static boolean valid(JsonObject shared) {
        return !shared.has("is_valid") || shared.get("is_valid").getAsInt() > 0;
    }

    private String cloudDownload(String json) {
        JsonArray found = new JsonArray();
        for (JsonElement element : gson.fromJson(json, JsonObject.class).getAsJsonArray("list")) {
            JsonObject shared = sharedPasswords.get(element.getAsJsonObject().get("bssid").getAsString());
            if (shared != null && valid(shared)) {
                found.add(shared);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", "0");
        answer.add("wifis", found);
        return answer.toString();
    }

    private String mapPoints(String json) {
        JsonObject asked = gson.fromJson(json, JsonObject.class);
        double lat = asked.get("latitude").getAsDouble();
        double lng = asked.get("longitude").getAsDouble();
        double radius = asked.get("radius").getAsDouble();
        int count = asked.get("count").getAsInt();
        JsonArray points = new JsonArray();
        for (JsonObject shared : sharedPasswords.values()) {
            if (points.size() < count && valid(shared) && shared.has("latitude")
                    && meters(lat, lng, shared.get("latitude").getAsDouble(), shared.get("longitude").getAsDouble()) <= radius) {
                JsonObject point = new JsonObject();
                point.add("bssid", shared.get("bssid"));
                point.add("ssid", shared.get("ssid"));
                point.add("latitude", shared.get("latitude"));
                point.add("longitude", shared.get("longitude"));
                points.add(point);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", "0");
        answer.add("points", points);
        return answer.toString();
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonArray adsData() throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(Paths.get(adsFile)), StandardCharsets.UTF_8), JsonObject.class)
                .getAsJsonArray("ads");
    }

    private String ads(int count) throws IOException {
        JsonArray all = adsData();
        JsonArray ads = new JsonArray();
        for (int i = 0; i < all.size() && i < count; i++) {
            JsonObject ad = all.get(i).getAsJsonObject().deepCopy();
            String id = ad.get("cid").getAsString();
            ad.addProperty("click_url", "http://ads.example/pubnative/click?id=" + id);
            JsonObject beacon = new JsonObject();
            beacon.addProperty("type", "impression");
            beacon.addProperty("url", "http://ads.example/pubnative/impression?id=" + id);
            JsonArray beacons = new JsonArray();
            beacons.add(beacon);
            ad.add("beacons", beacons);
            ads.add(ad);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.add("ads", ads);
        return answer.toString();
    }

    private String adStoreLink(String id) throws IOException {
        for (JsonElement ad : adsData()) {
            if (ad.getAsJsonObject().get("cid").getAsString().equals(id)) {
                return "market://details?id=" + ad.getAsJsonObject().getAsJsonObject("app_details").get("store_id").getAsString();
            }
        }
        return "http://ads.example/pubnative/unknown";
    }

    private void probe(HttpExchange exchange) throws IOException {
        if ("open".equals(network)) {
            reply(exchange, 200, "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>");
        } else if ("captive".equals(network) && "page".equals(portal)) {
            reply(exchange, 200, "<html><body>Log in to use this Wi-Fi</body></html>");
        } else if ("captive".equals(network)) {
            exchange.getResponseHeaders().add("Location", PORTALS.get(portal));
            reply(exchange, 302, "");
        } else {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** DES over the first eight bytes of the key, in Base64: the app's wire format. */
    public static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, desKey(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, desKey(key));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec desKey(String key) {
        byte[] bytes = new byte[8];
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, bytes, 0, Math.min(8, given.length));
        return new SecretKeySpec(bytes, "DES");
    }
}
