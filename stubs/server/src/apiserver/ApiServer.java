// Stand-in for the app's JSON API server: the JDK's HttpServer on 127.0.0.1, data kept in memory.
// Each endpoint is named after the app's R.string entry that holds its URL (http://127.0.0.1:8080/<name>).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    public static final int DEFAULT_PORT = 8080;

    /** One endpoint: answers a JSONObject, a JSONArray, a String or a byte[] (served as is). */
    interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    private static final String PIXEL = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    final Store store = new Store();
    final File dataDir;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;
    private HttpsServer youtube;

    private ApiServer(File dataDir) {
        this.dataDir = dataDir;
        AccountApi.register(this);
        WallApi.register(this);
        ProfileApi.register(this);
        MatchApi.register(this);
        ClubApi.register(this);
        BookApi.register(this);
        InboxApi.register(this);
        SettingsApi.register(this);
        YouTubeApi.register(this);
    }

    /** Starts the server on 127.0.0.1 at the given port, with the data files of stubs/server/data. */
    public static ApiServer start(int port, File dataDir) throws IOException {
        ApiServer server = new ApiServer(dataDir);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newFixedThreadPool(4));
        server.http.start();
        // YouTube's Data API, over HTTPS on the port of its URL, where the run names a key store for it.
        String keyStore = System.getProperty("youtube.keystore");
        if (keyStore != null) {
            server.youtube = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("youtube.port", 443)), 0);
            server.youtube.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
            server.youtube.createContext("/", server::handle);
            server.youtube.setExecutor(Executors.newFixedThreadPool(2));
            server.youtube.start();
        }
        return server;
    }

    private static SSLContext sslContext(String keyStore) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            char[] password = System.getProperty("youtube.keystore.password", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        if (youtube != null) youtube.stop(0);
    }

    void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** A data file of stubs/server/data, parsed. */
    Object data(String fileName) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(dataDir, fileName).toPath()), StandardCharsets.UTF_8);
        return new JSONTokener(text).nextValue();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.replaceFirst("^/", "").split("/", 2);
        // Pictures the data files name (flags, icons, default player pictures) get a plain placeholder.
        Endpoint endpoint = endpoints.getOrDefault(parts[0], parts[0].equals("images") ? call -> java.util.Base64.getDecoder().decode(PIXEL) : null);
        Object answer;
        int code = 200;
        try {
            if (endpoint == null) {
                code = 404;
                answer = Call.error("unknown endpoint " + parts[0]);
            } else {
                Map<String, String> params = new HashMap<>();
                readForm(exchange.getRequestURI().getRawQuery(), params);
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.contains("json") && !body.isEmpty()) {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, json.get(key).toString());
                    }
                } else {
                    readForm(body, params);
                }
                answer = endpoint.answer(new Call(this, parts.length > 1 ? parts[1] : "", params));
            }
        } catch (Call.ApiError e) {
            answer = Call.error(e.getMessage());
        } catch (Exception e) {
            code = 500;
            answer = Call.error(String.valueOf(e));
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream"
                : answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void readForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Runs the server alone: port from the first argument, else the api.port property, else 8080. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("api.port", DEFAULT_PORT);
        start(port, new File(System.getProperty("api.data", "stubs/server/data")));
        System.out.println("API server stand-in on http://127.0.0.1:" + port + "/");
    }
}
