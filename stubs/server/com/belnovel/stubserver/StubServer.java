/*
 * Stand-in for the app's backend: a small HTTP server on the JDK's com.sun.net.httpserver, bound to
 * 127.0.0.1. It answers the app's POST endpoints with the v2 envelope (HTTP 200, a numeric resultCode
 * response header, a flat JSON body with resultCode, resultMessage and the data fields) and serves
 * the APK and the H5 channel zips as plain GET downloads below /download/.
 *
 * Run: java -cp <classes>:<gson.jar> com.belnovel.stubserver.StubServer [port=8080] [h5Dir=src/main/h5] [seed=stubs/server/seed.json]
 * In tests: StubServer server = StubServer.start(0); ... server.port() ... server.state ... server.stop();
 */
package com.belnovel.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    public static final String DEFAULT_H5 = "src/main/h5";

    /** Everything the server keeps; tests read and change it. */
    public final State state;
    private final Api api;
    private HttpServer http;
    private ExecutorService pool;

    public StubServer(File seed, File h5Dir) throws IOException {
        state = State.load(seed);
        api = new Api(state, h5Dir);
    }

    /** Starts on 127.0.0.1 with the default seed and H5 folder (relative to the working directory); port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return start(port, new File(DEFAULT_SEED), new File(DEFAULT_H5));
    }

    public static StubServer start(int port, File seed, File h5Dir) throws IOException {
        StubServer server = new StubServer(seed, h5Dir);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.pool = Executors.newCachedThreadPool();
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File h5 = new File(args.length > 1 ? args[1] : DEFAULT_H5);
        File seed = new File(args.length > 2 ? args[2] : DEFAULT_SEED);
        StubServer server = start(port, seed, h5);
        System.out.println("[stub-server] backend stand-in on http://127.0.0.1:" + server.port() + " (seed " + seed + ", H5 folders " + h5 + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The H5 backend address (…/h5api) reaches the same endpoints.
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("^h5api/", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            if (path.startsWith("download/")) {
                byte[] file = api.download(path.substring("download/".length()));
                log(ex, path, file == null ? "404" : file.length + " bytes");
                if (file == null) {
                    send(ex, 404, null, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, null, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip", file);
                }
                return;
            }
            JsonObject out;
            try {
                JsonObject body = parseBody(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                synchronized (state) {
                    out = api.call(path, body, ex.getRequestHeaders().getFirst("userToken"), ex.getRequestHeaders().getFirst("header"), base);
                }
            } catch (JsonParseException | NumberFormatException | IllegalStateException e) {
                out = Api.envelope(Api.FAILED, "请求参数错误：" + e.getMessage());
            }
            int status = out == null ? 404 : 200;
            if (out == null) out = Api.envelope(404, "no such endpoint: /" + path);
            String code = out.get("resultCode").getAsString();
            log(ex, path, code);
            send(ex, status, code, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "500", "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The body as an object; a body sent as a JSON string is parsed once more, an empty one is {}. */
    static JsonObject parseBody(String text) {
        if (text.trim().isEmpty()) return new JsonObject();
        JsonElement e = new JsonParser().parse(text);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) e = new JsonParser().parse(e.getAsString());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String resultCode, String type, byte[] body) throws IOException {
        if (resultCode != null) ex.getResponseHeaders().set("resultCode", resultCode);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void log(HttpExchange ex, String path, String result) {
        System.out.println("[stub-server] " + ex.getRequestMethod() + " /" + path + " -> " + result);
    }
}
