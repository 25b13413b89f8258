/*
 * Stand-in for the app's backend server, which cannot be had here. A small HTTP server on loopback
 * (the JDK's HttpServer), its state in memory, seeded from the data files in stubs/data/. It answers
 * in the envelope the app's ApiClient reads ({"status", "msg", "result"}), computing every answer
 * from its state. Tests and the start run it in-process and point the app at it with the system
 * property zldd.server. The legacy paths (/.old/1.1/functions/, /.old/s/) and the new ones (/s2/)
 * share one set of routes, each named by the rest of its path; files it serves live under /files/.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Backend {

    /** One route's work: returns the result object of the envelope, or raw bytes for a file. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** Thrown by a route to answer with a non-zero status and a message. */
    public static final class Fail extends Exception {
        final int status;

        public Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One request: its parameters (query, form fields or JSON body), the signed-in user, and the reply's extras. */
    public static final class Call {
        public final Backend backend;
        public final String path;
        public final JSONObject params;
        public final byte[] body;
        public JSONObject user;
        public String msg = "";
        String setCookie;

        Call(Backend backend, String path, JSONObject params, byte[] body) {
            this.backend = backend;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String str(String name) {
            return params.optString(name);
        }

        public int num(String name) {
            return params.optInt(name);
        }

        /** Starts a session for the user: the reply sets the SESSION cookie. */
        public void signIn(JSONObject user) throws JSONException {
            String session = UUID.randomUUID().toString();
            backend.sessions.put(session, user.getString("phone"));
            setCookie = "SESSION=" + session + "; Path=/; Max-Age=2592000; HttpOnly";
            this.user = user;
        }
    }

    private static final String[] PREFIXES = {"/s2/", "/.old/1.1/functions/", "/.old/s/", "/.old/1.1/"};
    private static Backend instance;

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    final Map<String, String> sessions = new HashMap<>();
    /** Users by phone. */
    public final Map<String, JSONObject> users = new HashMap<>();
    /** Files served under /files/, by name. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JSONObject> data = new HashMap<>();

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        reset();
    }

    /** The one server of this process, started on a free port at first use. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The value for the zldd.server property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Drops all state, routes a test put in included, and seeds it again from the data files. */
    public synchronized void reset() {
        sessions.clear();
        users.clear();
        files.clear();
        data.clear();
        try {
            JSONArray seeded = data("accounts").getJSONArray("users");
            for (int i = 0; i < seeded.length(); i++) {
                users.put(seeded.getJSONObject(i).getString("phone"), seeded.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        routes.clear();
        open.clear();
        Accounts.register(this);
        Store.register(this);
        Lessons.register(this);
        Homework.register(this);
        Uploads.register(this);
        Player.register(this);
        Notebook.register(this);
    }

    /** The state seeded from stubs/data/NAME.json, read at the first use after a reset. */
    public synchronized JSONObject data(String name) {
        return data.computeIfAbsent(name, n -> {
            try {
                return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data", n + ".json")), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Adds a route for a path (without its /s2/ or legacy prefix); an open route needs no session.
     * Returns the route it replaces, so that a test's route may hand calls on to it.
     */
    public synchronized Route route(String path, boolean isOpen, Route route) {
        if (isOpen) {
            open.add(path);
        }
        return routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        JSONObject reply;
        int code = 200;
        try {
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring("/files/".length()));
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            for (String prefix : PREFIXES) {
                if (path.startsWith(prefix)) {
                    path = path.substring(prefix.length());
                    break;
                }
            }
            JSONObject params = new JSONObject();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/json")) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key));
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Call call = new Call(this, path, params, body);
            Object result;
            synchronized (this) {
                call.user = users.get(sessions.get(cookie(exchange, "SESSION")));
                Route route = routes.get(path);
                if (route == null) {
                    throw new Fail(404, "无此接口: " + path);
                }
                if (call.user == null && !open.contains(path)) {
                    code = 401;
                    throw new Fail(401, "未登录");
                }
                result = route.handle(call);
            }
            if (call.setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", call.setCookie);
            }
            if (result instanceof byte[]) {
                send(exchange, 200, (byte[]) result, "application/octet-stream");
                return;
            }
            reply = envelope(0, call.msg, result == null ? new JSONObject() : result);
        } catch (Fail fail) {
            reply = envelope(fail.status, fail.getMessage(), new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = envelope(500, String.valueOf(e), new JSONObject());
        }
        send(exchange, code, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static JSONObject envelope(int status, String msg, Object result) {
        try {
            return new JSONObject().put("status", status).put("msg", msg).put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new java.util.ArrayList<>())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** Form and query fields; a repeated field becomes an array. */
    private static void parseForm(String form, JSONObject params) throws JSONException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.accumulate(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The values of a field that may come once or repeated. */
    public static JSONArray list(Call call, String name) {
        Object value = call.params.opt(name);
        return value instanceof JSONArray ? (JSONArray) value : value == null ? new JSONArray() : new JSONArray().put(value);
    }
}
