// Stand-in for the app's REST backend, which cannot be had: a small HTTP/1.1 server on 127.0.0.1
// that serves the endpoints the app calls, on data that it keeps in memory, loaded from seed.json.
// It writes header names exactly as given (the app keeps its cookie only from "Set-Cookie").
package com.calvidor.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** A request as the handlers see it. */
    public static final class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public final List<String> pathParams = new ArrayList<String>();
        /** The logged-in user of the request's session, or null. */
        public JSONObject user;

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int def) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public int pathInt(int index) {
            try {
                return Integer.parseInt(pathParams.get(index));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    /** A reply: a JSON body and any extra headers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            return new Response(200, "application/json; charset=UTF-8",
                    JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Object handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean needsLogin;
        final Handler handler;

        Route(String method, String path, boolean needsLogin, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile("^" + path.replaceAll("\\{\\w+\\}", "([^/]+)") + "$");
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    private static BackendServer sInstance;

    private final List<Route> mRoutes = new ArrayList<Route>();
    private final ServerSocket mSocket;
    private final ExecutorService mWorkers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private Store mStore;

    private BackendServer() throws IOException {
        mSocket = new ServerSocket();
        mSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        mStore = Store.fromSeed(this);
        AccountApi.register(this);
        MiscApi.register(this);
        Pages.register(this);
        CommunityApi.register(this);
        OrderApi.register(this);
        CatalogApi.register(this);
        ProductApi.register(this);
        Thread accept = new Thread(this::acceptLoop, "backend-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * The running server, started on a free port of 127.0.0.1 on the first call.
     */
    public static synchronized BackendServer start() {
        if (sInstance == null) {
            try {
                sInstance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    public String url() {
        return "http://127.0.0.1:" + mSocket.getLocalPort();
    }

    /** The absolute URL of a stored file. */
    public String fileUrl(String key) {
        return key == null || key.isEmpty() ? "" : url() + "/files/" + key;
    }

    public synchronized Store store() {
        return mStore;
    }

    /** Forgets every change: the data is the seed again. */
    public synchronized void reset() {
        mStore = Store.fromSeed(this);
    }

    void route(String method, String path, boolean needsLogin, Handler handler) {
        mRoutes.add(new Route(method, path, needsLogin, handler));
    }

    // ---- envelopes

    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", "success");
        o.put("code", 200);
        o.put("msg", "ok");
        o.put("data", data);
        return o;
    }

    public static JSONObject okList(List<?> list, int total) {
        JSONObject o = ok(list instanceof JSONArray ? list : new JSONArray(new ArrayList<Object>(list)));
        o.put("total", total);
        return o;
    }

    public static JSONObject fail(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", "error");
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    /** One page (1-based) of size rows. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    // ---- HTTP

    private void acceptLoop() {
        while (!mSocket.isClosed()) {
            try {
                final Socket socket = mSocket.accept();
                mWorkers.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            Request request = read(in);
            if (request == null) {
                return;
            }
            Response response = dispatch(request);
            write(s.getOutputStream(), response);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private Response dispatch(Request request) {
        if (request.method.equals("GET") && request.path.startsWith("/files/")) {
            byte[] file = store().file(request.path.substring("/files/".length()));
            return file == null ? new Response(404, "text/plain", new byte[0]) : new Response(200, "image/png", file);
        }
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(request.path);
            if (!route.method.equals(request.method) || !m.matches()) {
                continue;
            }
            for (int i = 1; i <= m.groupCount(); i++) {
                request.pathParams.add(m.group(i));
            }
            synchronized (this) {
                request.user = mStore.sessionUser(cookie(request.headers.get("cookie"), "sid"));
                if (route.needsLogin && request.user == null) {
                    return Response.json(fail(401, "请先登录"));
                }
                Object result = route.handler.handle(request);
                return result instanceof Response ? (Response) result : Response.json(result);
            }
        }
        return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String cookie(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    private static Request read(InputStream in) throws IOException {
        String requestLine = line(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return null;
        }
        Request r = new Request();
        String[] parts = requestLine.split(" ");
        r.method = parts[0];
        String target = parts[1];
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            decodeForm(target.substring(q + 1), r.params);
        }
        String h;
        while ((h = line(in)) != null && !h.isEmpty()) {
            int c = h.indexOf(':');
            r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        int length = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
        byte[] body = in.readNBytes(length);
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/form-data")) {
            decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        }
        return r;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                out.write(b);
            }
        }
        return b == -1 && out.size() == 0 ? null : out.toString(StandardCharsets.UTF_8);
    }

    private static void decodeForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Text parts become params; parts with a file name become files. */
    private static void decodeMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    r.files.put(name.group(1), content);
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void write(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(response.status == 200 ? " OK" : " Error").append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: close\r\n");
        for (Map.Entry<String, String> e : response.headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(response.body);
        out.flush();
    }
}
