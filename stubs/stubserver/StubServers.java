/*
 * Stand-in for the servers the app talks to, on the JDK's HTTP server at 127.0.0.1. The app's
 * URLs stay as written: a run points the JVM's http proxy at this server, which tells the servers
 * apart by host and path. Each answers from what it was given and what it stored.
 *
 * - Password cloud (cloud.example /wifi/upload, /wifi/download; DES with the app's key): stores
 *   shared passwords per BSSID with their validity, and answers a download with the stored
 *   entries for the asked BSSIDs.
 * - Internet probe (www.apple.com /library/test/success.html): the success page while the
 *   network is "open", a 302 to the portal box while it is "captive", nothing while "down".
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServers {
    static final String CLOUD_KEY = "wifi:cloud:key";

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Shared passwords by BSSID, as the cloud stores them. */
    public final Map<String, JsonObject> sharedPasswords = new ConcurrentHashMap<>();
    /** "open", "captive" or "down". */
    public volatile String network;

    private StubServers(String network) throws IOException {
        this.network = network;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the servers and points this JVM's http proxy at them. */
    public static StubServers start(String network) throws IOException {
        StubServers stubs = new StubServers(network);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stubs.port()));
        System.setProperty("http.nonProxyHosts", "");
        return stubs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            String body = read(exchange.getRequestBody());
            if ("cloud.example".equals(host) && path.equals("/wifi/upload")) {
                reply(exchange, 200, encrypt(cloudUpload(decrypt(body, CLOUD_KEY)), CLOUD_KEY));
            } else if ("cloud.example".equals(host) && path.equals("/wifi/download")) {
                reply(exchange, 200, encrypt(cloudDownload(decrypt(body, CLOUD_KEY)), CLOUD_KEY));
            } else if (path.equals("/library/test/success.html")) {
                probe(exchange);
            } else {
                reply(exchange, 404, "");
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private String cloudUpload(String json) {
        JsonArray list = gson.fromJson(json, JsonObject.class).getAsJsonArray("list");
        for (JsonElement element : list) {
            JsonObject ap = element.getAsJsonObject();
            if (ap.has("pwd")) {
                sharedPasswords.put(ap.get("bssid").getAsString(), ap);
            } else if (sharedPasswords.containsKey(ap.get("bssid").getAsString()) && ap.has("is_valid")) {
                sharedPasswords.get(ap.get("bssid").getAsString()).add("is_valid", ap.get("is_valid"));
            }
        }
        return "{\"ret\":\"0\"}";
    }

    private String cloudDownload(String json) {
        JsonArray found = new JsonArray();
        for (JsonElement element : gson.fromJson(json, JsonObject.class).getAsJsonArray("list")) {
            JsonObject shared = sharedPasswords.get(element.getAsJsonObject().get("bssid").getAsString());
            if (shared != null && (!shared.has("is_valid") || shared.get("is_valid").getAsInt() > 0)) {
                found.add(shared);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", "0");
        answer.add("wifis", found);
        return answer.toString();
    }

    private void probe(HttpExchange exchange) throws IOException {
        if ("open".equals(network)) {
            reply(exchange, 200, "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>");
        } else if ("captive".equals(network)) {
            exchange.getResponseHeaders().add("Location", "http://portal.example/login");
            reply(exchange, 302, "");
        } else {
            exchange.close();
        }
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
    static String encrypt(String text, String key) throws Exception {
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
