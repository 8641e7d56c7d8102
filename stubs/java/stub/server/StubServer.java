/*
 * Stand-in for the app's backend (not to be had here): a small HTTP server on loopback that does
 * the backend's work for the endpoints the app calls, with its data held in memory and seeded from
 * seed.json beside this class. Replies are ResultModel JSON: {code, content, datas}.
 * Run alone: java stub.server.StubServer [port] (8090 by default); point the app at it with the
 * system property galbebex.server=http://127.0.0.1:PORT.
 */
package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class StubServer {
    /** The server's data, seeded from seed.json: objects are maps, arrays lists. */
    public final Map<String, Object> data;
    /** Logged-in sessions: sid to user id. */
    public final Map<String, String> sessions = new HashMap<String, String>();
    private final HttpServer server;
    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final Gson gson = new Gson();

    public interface Api {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** The files of a multipart request, by part name. */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** The logged-in user's id, from the request's sid; null when not logged in. */
        public String uid;

        public String get(String name) {
            return params.get(name);
        }

        /** The logged-in user's id; refused when not logged in. */
        public String user() throws Refusal {
            if (uid == null) {
                throw new Refusal("300", "请先登录");
            }
            return uid;
        }
    }

    /** A reply other than 200: its code and message. */
    public static class Refusal extends Exception {
        final String code;

        public Refusal(String code, String content) {
            super(content);
            this.code = code;
        }
    }

    @SuppressWarnings("unchecked")
    public StubServer(int port) throws Exception {
        data = gson.fromJson(new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), "UTF-8"), Map.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        on("/student/version.action", new Api() {
            public Object handle(Request request) {
                return data.get("version");
            }
        });
        on("/student/city.action", new Api() {
            public Object handle(Request request) {
                return data.get("cities");
            }
        });
        // each area adds its endpoints
        MessageApi.register(this);
        AccountApi.register(this);
        OrderApi.register(this);
        CourseApi.register(this);
        TeacherApi.register(this);
        HomeApi.register(this);
        server.start();
    }

    /** Adds the objects of a data file beside this class to the data. */
    @SuppressWarnings("unchecked")
    public void seed(String file) throws Exception {
        data.putAll(gson.fromJson(new InputStreamReader(StubServer.class.getResourceAsStream(file), "UTF-8"), Map.class));
    }

    /** Starts a session for the user and returns its sid. */
    public String login(String uid) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, uid);
        return sid;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves path, or path?action=X when the request names that action. */
    public void on(String path, Api api) {
        apis.put(path, api);
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "application/json; charset=UTF-8";
            Map<?, ?> files = (Map<?, ?>) data.get("files");
            // the pictures that the data names ship beside this class, under files/
            InputStream picture = path.startsWith("/files/") ? StubServer.class.getResourceAsStream(path.substring(1)) : null;
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                Object file = files.get(path.substring(7));
                body = file instanceof byte[] ? (byte[]) file : String.valueOf(file).getBytes("UTF-8");
                type = "application/octet-stream";
            } else if (picture != null) {
                body = readAll(picture);
                type = "image/jpeg";
            } else {
                Request request = new Request();
                parse(exchange.getRequestURI().getRawQuery(), request);
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    parseMultipart(readAll(exchange.getRequestBody()), contentType.replaceFirst(".*boundary=", ""), request);
                } else {
                    parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), request);
                }
                request.uid = sessions.get(request.get("sid"));
                String action = request.get("action");
                Api api = apis.get(action == null ? path : path + "?action=" + action);
                if (api == null) {
                    api = apis.get(path);
                }
                if (api == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                try {
                    Object datas = api.handle(request);
                    reply.put("code", "200");
                    reply.put("content", "");
                    reply.put("datas", datas);
                } catch (Refusal refusal) {
                    reply.put("code", refusal.code);
                    reply.put("content", refusal.getMessage());
                }
                System.out.println("stub server: " + path + " " + request.params + " " + request.files.keySet() + " -> " + reply.get("code"));
                body = gson.toJson(reply).getBytes("UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static void parse(String form, Request request) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Splits a multipart body into its fields and its files (by part name). */
    private static void parseMultipart(byte[] body, String boundary, Request request) throws Exception {
        // ISO-8859-1 keeps every byte as one char, so the file parts come back unchanged
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                request.files.put(name, content.getBytes("ISO-8859-1"));
            } else {
                request.params.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A data object (an empty one for null), for the areas' endpoints. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) value;
    }

    /** A data list (an empty one for null). */
    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value == null ? new ArrayList<Object>() : (List<Object>) value;
    }

    /** The first object of a data list whose key holds the value, or null. */
    static Map<String, Object> find(Object list, String key, String value) {
        for (Object item : list(list)) {
            if (map(item).get(key) != null && map(item).get(key).equals(value)) {
                return map(item);
            }
        }
        return null;
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A number parameter, or def when it is not given or not a number. */
    static int number(String value, int def) {
        try {
            return value == null ? def : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The rows of the page the request asks for (start, rows: 0 and 10 when not given). */
    static <T> List<T> page(List<T> all, Request request) {
        int start = Math.max(0, number(request.get("start"), 0));
        int rows = Math.max(0, number(request.get("rows"), 10));
        return new ArrayList<T>(all.subList(Math.min(start, all.size()), Math.min(start + rows, all.size())));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stub server on http://127.0.0.1:" + server.getPort());
    }
}
