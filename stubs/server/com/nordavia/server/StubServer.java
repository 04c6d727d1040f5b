// Stand-in for the app's backend, which can't be had: a small working replacement of every endpoint of
// com.nordavia.ai.lib_network.ApiService that the app calls (JDK com.sun.net.httpserver + Gson), with in-memory
// state (ServerState) seeded from server-data.json (on the class path). It stands in for the SMS gateway (codes are
// logged and kept in the state) and for Qiniu's upload host and CDN (POST /qiniu/upload, GET /cdn/{key}).
//
// Envelope, the same for the whole project, always HTTP 200:
//   {"code":1,"msg":"ok","data":...}       success; data is an object or array wherever a screen reads it
//   {"code":0,"msg":"<中文原因>","data":null}  business failure
//   {"code":401,"msg":"请先登录",...}         a protected call without a token, or with an unknown one
//   {"code":410,"msg":"账号已注销",...}       a deleted account (its token, its phone's SMS and logins)
// The "token" header carries the login token; an empty header means logged out.
//
// Start: java -cp <classes>:<gson> com.nordavia.server.StubServer [port]; in tests StubServer.start(0).
package com.nordavia.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    /** Where the Qiniu stand-in posts its form uploads (fields token, key, file). */
    public static final String QINIU_UPLOAD_PATH = "/qiniu/upload";

    /** One part of a multipart body. */
    static final class Part {
        String filename, contentType;
        byte[] data;
    }

    private final HttpServer http;
    private final AtomicInteger busy = new AtomicInteger();
    private final ServerState state = new ServerState();
    private final Api api;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        api = new Api(state, "http://127.0.0.1:" + http.getAddress().getPort());
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: a free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** The base URL, e.g. http://127.0.0.1:34567 (no trailing slash): the value for api.url. */
    public String url() {
        return api.base;
    }

    /** Whether a request is being answered (tests let the app's looper wait for it). */
    public boolean busy() {
        return busy.get() > 0;
    }

    public ServerState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub-server] listening on " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Part> parts = type != null && type.startsWith("multipart/form-data") ? multipart(type, body) : null;
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/cdn/")) {
                ServerState.StoredFile f = state.file(path.substring("/cdn/".length()));
                if (f == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, f.contentType, f.bytes);
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/static/")) {
                placeholder(ex, path.substring("/static/".length()));
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals(QINIU_UPLOAD_PATH)) {
                qiniu(ex, parts);
            } else if (api.has(path)) {
                Api.Call call = new Api.Call();
                call.parts = parts;
                call.headers = new HashMap<>();
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                    call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                }
                String text = new String(body, StandardCharsets.UTF_8).trim();
                // GETs carry Content-Type: application/json but no body; a body that is no JSON object counts as {}.
                call.body = parts == null && text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                JsonObject envelope = api.dispatch(path, ex.getRequestHeaders().getFirst("token"), call);
                reply(ex, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "application/json; charset=utf-8",
                        Api.envelope(0, "接口不存在: " + path, null).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 200, "application/json; charset=utf-8", Api.envelope(0, "请求格式错误", null).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            busy.decrementAndGet();
        }
    }

    /** Qiniu-shaped reply: {"hash","key"} with an X-Reqid header, or an HTTP error with {"error"}. */
    private void qiniu(HttpExchange ex, Map<String, Part> parts) throws IOException {
        ex.getResponseHeaders().add("X-Reqid", Long.toHexString(System.nanoTime()));
        String token = parts == null || parts.get("token") == null ? null : new String(parts.get("token").data, StandardCharsets.UTF_8);
        String key = parts == null || parts.get("key") == null ? null : new String(parts.get("key").data, StandardCharsets.UTF_8);
        String error = api.qiniuUpload(token, key, parts == null ? null : parts.get("file"));
        JsonObject out = new JsonObject();
        if (error != null) {
            out.addProperty("error", error);
            reply(ex, error.contains("token") ? 401 : 400, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        out.addProperty("key", key);
        out.addProperty("hash", Integer.toHexString(Arrays.hashCode(parts.get("file").data)));
        reply(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Seed art: a solid PNG per name (colour from the name); an .html name gets a one-line page. */
    private void placeholder(HttpExchange ex, String name) throws IOException {
        if (name.endsWith(".html")) {
            reply(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".png")) {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            reply(ex, 200, "image/png", out.toByteArray());
        } else {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Splits a multipart/form-data body into its parts by name. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            int dataEnd = next - 2; // the CRLF before the delimiter
            part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) parts.put(name, part);
            pos = next;
        }
        return parts;
    }

    private static String attribute(String line, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
