// Stand-in for the community platform's server, its community director and its web sign-in
// (none can be had here): one small HTTP server on a loopback port, built on the JDK's
// com.sun.net.httpserver. Any path containing "/v1/" is an API call (the endpoint follows the
// first "/v1/"; endpoints starting "director/" are the director); paths ending "/Auth/LogIn" are
// the sign-in page; "/Api/MobileSocialPopup" and "/SocialProvider/Popup/{channel}" add a social
// channel; "/media/", "/upload/video/", "/p/" and "/web/" serve bytes, uploads, short links and
// pages. Start it with `java standin.server.StandInServer [port]`, or StandInServer.start(port).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;
    private final Web web;

    private StandInServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        this.api = new Api(store);
        this.web = new Web(store);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) with a fresh store seeded from seed.json. */
    public static StandInServer start(int port) {
        return start(port, Store.load());
    }

    public static StandInServer start(int port, Store store) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            StandInServer server = new StandInServer(http, executor, store);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:{port} */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The API base of the seeded community: {baseUrl}/{hostName}/v1 (its web host is {baseUrl}/{hostName}). */
    public String apiUrl() {
        return baseUrl() + "/" + Store.s(store.community, "hostName") + "/v1";
    }

    /** The director (login) base: {baseUrl}/v1 */
    public String directorUrl() {
        return baseUrl() + "/v1";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening on " + server.baseUrl());
        System.out.println("  API:      " + server.apiUrl());
        System.out.println("  director: " + server.directorUrl());
        System.out.println("  sign-in:  " + server.apiUrl().replaceFirst("/v1$", "") + "/Auth/LogIn");
        for (JsonObject u : server.store.users.values()) {
            System.out.println("  user " + Store.l(u, "id") + ": " + Store.s(u, "email") + " / " + Store.s(u, "_password"));
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Web.Reply reply;
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        try {
            reply = route(ex);
        } catch (RuntimeException e) {
            Api.ApiError err = new Api.ApiError(500, "server_error", String.valueOf(e), null);
            reply = new Web.Reply(500, "application/json", Store.GSON.toJson(err.body()).getBytes(StandardCharsets.UTF_8), null);
        }
        byte[] body = reply.body;
        if (reply.type.startsWith("application/json") || reply.type.startsWith("text/")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location.replace("{base}", base));
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private Web.Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        String lower = path.toLowerCase(Locale.ROOT);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        synchronized (store) {
            if (lower.endsWith("/auth/login")) {
                return web.login(method, query, form(new String(body, StandardCharsets.UTF_8)));
            }
            if (lower.endsWith("/api/mobilesocialpopup") || lower.contains("/socialprovider/popup/")) {
                return web.addChannel(method, path, query, form(new String(body, StandardCharsets.UTF_8)), cookies(ex));
            }
            if (lower.startsWith("/media/")) return web.media(path);
            if (lower.startsWith("/upload/video/")) return web.upload(method, path, body, contentType);
            if (lower.startsWith("/p/")) return web.shortLink(path);
            if (lower.startsWith("/web/")) return web.webPage(path);
            Api.Req r = new Api.Req();
            int v1 = path.indexOf("/v1/");
            r.method = method;
            r.endpoint = (v1 >= 0 ? path.substring(v1 + 4) : path.substring(1)).replaceAll("/+$", "");
            r.query = query;
            r.contentType = contentType;
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            int status = 200;
            JsonElement result;
            try {
                if (body.length > 0 && contentType != null && contentType.startsWith("application/json")) {
                    try {
                        JsonElement parsed = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                        if (!parsed.isJsonObject()) throw Api.error(400, "invalid_request", "The body must be a JSON object.");
                        r.body = parsed.getAsJsonObject();
                    } catch (JsonSyntaxException e) {
                        throw Api.error(400, "invalid_request", "The body is not valid JSON.");
                    }
                } else {
                    r.raw = body;
                }
                result = Store.j(api.handle(r));
            } catch (Api.ApiError e) {
                status = e.status;
                result = e.body();
            } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
                status = 400;
                result = Api.error(400, "invalid_request", "Bad value: " + e.getMessage()).body();
            }
            return new Web.Reply(status, "application/json; charset=utf-8", Store.GSON.toJson(result).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Decodes a query string or a form body. */
    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) out.put(Web.dec(pair), "");
            else out.put(Web.dec(pair.substring(0, eq)), Web.dec(pair.substring(eq + 1)));
        }
        return out;
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) out.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
        return out;
    }
}
