/*
 * Stand-in for the marketplace backend, which can't be had here: a small in-memory HTTP server
 * (plain JDK sockets + Gson; com.sun.net.httpserver can't be used because it rewrites the
 * "Set-Cookie" header name to "Set-cookie", which the JDK's HttpURLConnection then does not find) that answers the app's /api requests, the absolute URLs
 * (app version, address suggestions, analytics), the image CDN, the payment gateway page and the
 * social sign-in page. Seeded from stubs/backend-data.json (system property "backend.data").
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: routes requests to the area handlers, keeps sessions by the {@code toboxkey} cookie
 * and offers a few accessors for tests.
 */
public class BackendServer {

    /** Error codes copied from the app's ResponseCodes (the stand-in depends on no app class). */
    static final int UNKNOWN_ERROR = -1, INVALID_SESSION_TOKEN = 1001, INVALID_PARAMETER = 1003,
            INVALID_SMS_CODE = 2000, USER_ALREADY_REGISTERED = 2003, EXPIRED_SMS_TOKEN = 2004,
            INVALID_MSISDN = 2005, ACCOUNT_NOT_EXIST = 2006, WRONG_PASSWORD = 2007,
            IDENTICAL_PASSWORDS = 2008, IDENTICAL_PHONE = 2009, IDENTICAL_EMAIL = 2010,
            ADV_NOT_EXISTS = 3000, DELETED_ADV_IN_CART = 3002, DELIVERY_TYPE_MISSING = 3003, PAYMENT_TYPE_MISSING = 3004,
            ADDRESS_MISSING = 3005, USER_ADDRESS_NOT_FOUND = 3006, SKU_TO_ADV_IS_INCONSISTENT = 3008,
            IS_FINAL_STATUS = 4000, NOT_AVAILABLE_TRANSITION = 4001, ORDER_ALREADY_PAID = 4002,
            ORDER_NOT_PAYABLE = 4003, NO_WITHDRAW_DETAILS = 5000;

    static final String COOKIE = "toboxkey";

    /** An error answered with the given HTTP status and an ErrorResponse{code,message} body. */
    static class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A handler of one route; returns the JSON to answer with (null = empty object). */
    interface Handler {
        JsonElement handle(Ctx c);
    }

    /** One request: method, path groups, parsed body/query and the session's user. */
    static class Ctx {
        final HttpExchange ex;
        final String method;
        final String path;
        Matcher m;
        JsonObject body = new JsonObject();
        byte[] raw;
        String token;
        JsonObject user;
        final Map<String, String> setCookies = new LinkedHashMap<>();

        Ctx(HttpExchange ex, String path) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
        }

        String g(int i) {
            return m.group(i);
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long num(String key, long def) {
            String s = str(key);
            try {
                return s == null || s.isEmpty() ? def : (long) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Double dbl(String key) {
            String s = str(key);
            try {
                return s == null || s.isEmpty() ? null : Double.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        JsonObject obj(String key) {
            JsonElement e = body.get(key);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        String need(String key) {
            String s = str(key);
            if (s == null || s.isEmpty()) {
                throw new ApiError(400, INVALID_PARAMETER, key + " is required");
            }
            return s;
        }

        String userId() {
            return user == null ? null : user.get("userId").getAsString();
        }

        /** The user, who must be signed in (not anonymous). */
        JsonObject account() {
            if (user == null || "ANONYMOUS".equals(user.get("role").getAsString())) {
                throw new ApiError(403, ACCOUNT_NOT_EXIST, "Sign in first");
            }
            return user;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String regex, boolean open, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.open = open;
            this.handler = handler;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();
    private ServerSocket mSocket;
    private ExecutorService mPool;
    private String mBaseUrl;
    final Store store;

    public BackendServer() {
        store = new Store(this);
        AccountApi.register(this);
        CatalogApi.register(this);
        OrderApi.register(this);
        TalkApi.register(this);
    }

    /** A route needing a session; method null matches any, regex is matched against the path after /api. */
    void on(String method, String regex, Handler handler) {
        mRoutes.add(new Route(method, regex, false, handler));
    }

    /** A route answered without a session. */
    void open(String method, String regex, Handler handler) {
        mRoutes.add(new Route(method, regex, true, handler));
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        store.seed(System.getProperty("backend.data", "stubs/backend-data.json"));
        mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        ServerSocket socket = mSocket;
        mPool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    mPool.execute(() -> serve(client));
                } catch (IOException e) {
                    // Closed by stop().
                }
            }
        });
        mBaseUrl = "http://127.0.0.1:" + mSocket.getLocalPort();
        return mBaseUrl;
    }

    public synchronized void stop() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
                // Already closed.
            }
            mPool.shutdownNow();
            mSocket = null;
        }
    }

    /** "http://127.0.0.1:PORT", null before start. */
    public String baseUrl() {
        return mBaseUrl;
    }

    // ---- accessors for tests ----

    /** The last SMS or e-mail code sent to the phone (digits) or e-mail, or null. */
    public String lastCode(String phoneOrEmail) {
        synchronized (store) {
            JsonObject code = store.codes.get(Store.contactKey(phoneOrEmail));
            return code == null ? null : code.get("code").getAsString();
        }
    }

    /** Billing stand-in: whether the payment gateway reports orders as paid (false by default). */
    public void setPaid(boolean paid) {
        synchronized (store) {
            store.paid = paid;
        }
    }

    /** The user id signed in with the phone or e-mail, or null. */
    public String userId(String phoneOrEmail) {
        synchronized (store) {
            JsonObject u = store.findAccount(phoneOrEmail);
            return u == null ? null : u.get("userId").getAsString();
        }
    }

    /** The user's cart as the app gets it (CartResponse JSON). */
    public String cart(String userId) {
        synchronized (store) {
            return OrderApi.cartJson(store, userId).toString();
        }
    }

    /** The user's orders (OrderResponse JSON each), oldest first. */
    public List<String> orders(String userId) {
        synchronized (store) {
            List<String> result = new ArrayList<>();
            for (JsonObject o : store.orders.values()) {
                if (o.get("userId").getAsString().equals(userId)) {
                    result.add(OrderApi.orderJson(store, o).toString());
                }
            }
            return result;
        }
    }

    /** Every message kept, as JSON {id,sender,receiver,delivery,text,img,adv,created,read}. */
    public List<String> messages() {
        synchronized (store) {
            List<String> result = new ArrayList<>();
            for (JsonObject msg : store.messages) {
                result.add(msg.toString());
            }
            return result;
        }
    }

    /** The product ids the user likes. */
    public List<String> likes(String userId) {
        synchronized (store) {
            return new ArrayList<>(store.set(store.likes, userId));
        }
    }

    /** The product ids in the user's favourites. */
    public List<String> favorites(String userId) {
        synchronized (store) {
            return new ArrayList<>(store.set(store.favorites, userId));
        }
    }

    /** The shop ids the user follows. */
    public List<String> follows(String userId) {
        synchronized (store) {
            return new ArrayList<>(store.follows.getOrDefault(userId, new LinkedHashMap<>()).keySet());
        }
    }

    /** Every review kept, as JSON {id,entityId,entityType,creatorId,rating,title,body,pics,...}. */
    public List<String> reviews() {
        synchronized (store) {
            List<String> result = new ArrayList<>();
            for (JsonObject review : store.reviews.values()) {
                result.add(review.toString());
            }
            return result;
        }
    }

    /** The analytics visits and events received, as JSON. */
    public List<String> analytics() {
        synchronized (store) {
            return new ArrayList<>(store.analytics);
        }
    }

    /** The push ids registered for the user. */
    public List<String> pushes(String userId) {
        synchronized (store) {
            return new ArrayList<>(store.set(store.pushes, userId));
        }
    }

    // ---- HTTP ----

    /** One request and its answer over a plain socket (one request per connection). */
    static final class HttpExchange {
        private final Socket mClient;
        private final String mMethod;
        private final URI mUri;
        private final Map<String, List<String>> mRequestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final Map<String, List<String>> mResponseHeaders = new LinkedHashMap<>();
        private final byte[] mBody;

        HttpExchange(Socket client) throws IOException {
            mClient = client;
            InputStream in = new BufferedInputStream(client.getInputStream());
            String requestLine = line(in);
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(" HTTP/");
            mMethod = first > 0 ? requestLine.substring(0, first) : requestLine;
            String target = first > 0 && last > first ? requestLine.substring(first + 1, last) : "/";
            URI uri;
            try {
                uri = URI.create(target.replace(" ", "%20"));
            } catch (IllegalArgumentException e) {
                uri = URI.create(target.replaceAll("[^\\x21-\\x7e]", "_"));
            }
            mUri = uri;
            for (String header; !(header = line(in)).isEmpty(); ) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    mRequestHeaders.computeIfAbsent(header.substring(0, colon).trim(), k -> new ArrayList<>())
                            .add(header.substring(colon + 1).trim());
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(first("Transfer-Encoding"))) {
                for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                    body.write(in.readNBytes(size));
                }
            } else if (first("Content-Length") != null) {
                body.write(in.readNBytes(Integer.parseInt(first("Content-Length"))));
            }
            mBody = body.toByteArray();
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1 && b != '\n'; ) {
                if (b != '\r') {
                    out.write(b);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        String first(String name) {
            List<String> values = mRequestHeaders.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String getRequestMethod() {
            return mMethod;
        }

        URI getRequestURI() {
            return mUri;
        }

        List<String> header(String name) {
            return mRequestHeaders.get(name);
        }

        byte[] body() {
            return mBody;
        }

        /** Response headers keep the case they are given in. */
        void addHeader(String name, String value) {
            mResponseHeaders.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        void send(int status, String type, byte[] bytes) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status < 400 ? " OK" : " Error").append("\r\n");
            addHeader("Content-Type", type);
            addHeader("Content-Length", String.valueOf(bytes.length));
            addHeader("Connection", "close");
            for (Map.Entry<String, List<String>> e : mResponseHeaders.entrySet()) {
                for (String v : e.getValue()) {
                    head.append(e.getKey()).append(": ").append(v).append("\r\n");
                }
            }
            head.append("\r\n");
            OutputStream out = mClient.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        }

        void close() {
            try {
                mClient.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }

    private void serve(Socket client) {
        HttpExchange ex = null;
        try {
            client.setSoTimeout(60000);
            ex = new HttpExchange(client);
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/")) {
                serveApi(ex, path.substring(4));
            } else {
                servePage(ex, path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                if (ex != null) {
                    sendJson(ex, 500, error(UNKNOWN_ERROR, String.valueOf(t)));
                }
            } catch (IOException ignored) {
                // The client is gone.
            }
        } finally {
            if (ex != null) {
                ex.close();
            }
            try {
                client.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        Ctx c = new Ctx(ex, path);
        Route route = null;
        for (Route r : mRoutes) {
            Matcher m = r.pattern.matcher(path);
            if (m.matches() && (r.method == null || r.method.equals(c.method))) {
                route = r;
                c.m = m;
                break;
            }
        }
        if (route == null) {
            sendJson(ex, 404, error(UNKNOWN_ERROR, "No such endpoint: " + c.method + " " + path));
            return;
        }
        readBody(c);
        int status = 200;
        JsonElement answer;
        synchronized (store) {
            c.token = cookie(ex, COOKIE);
            c.user = c.token == null ? null : store.sessionUser(c.token);
            try {
                if (!route.open && c.user == null) {
                    boolean session = path.startsWith("/beta/auth/session");
                    throw new ApiError(401, session ? INVALID_SESSION_TOKEN : UNKNOWN_ERROR, "No session");
                }
                answer = route.handler.handle(c);
                if (answer == null) {
                    answer = new JsonObject();
                }
            } catch (ApiError e) {
                status = e.status;
                answer = error(e.code, e.getMessage());
            }
            // Handlers may answer with the store's own objects (a wallet's transaction list); the
            // copy taken under the lock is what is sent, so a concurrent request can't change it
            // while it is written out.
            answer = answer.deepCopy();
        }
        for (Map.Entry<String, String> cookie : c.setCookies.entrySet()) {
            ex.addHeader("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
        }
        sendJson(ex, status, answer);
    }

    /** Body as JSON, form (k=v&...) or multipart (kept raw); the query string is merged in too. */
    private static void readBody(Ctx c) throws IOException {
        String query = c.ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, c.body);
        }
        byte[] bytes = c.ex.body();
        String type = c.ex.first("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            c.raw = bytes;
            return;
        }
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return;
        }
        if (text.startsWith("{") || text.startsWith("[")) {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                    c.body.add(entry.getKey(), entry.getValue());
                }
            } else {
                c.body.add("_array", e);
            }
        } else {
            parseForm(text, c.body);
        }
    }

    private static void parseForm(String text, JsonObject into) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
                } catch (Exception ignored) {
                    // Query values are not encoded by the app; keep them as sent.
                }
                into.addProperty(pair.substring(0, eq), value);
            }
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.header("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) {
                    return p.substring(name.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** JSON null answers an empty body (for requests whose declared response type can't be made). */
    private static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=utf-8",
                json.isJsonNull() ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.send(status, type, bytes);
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.addHeader("Location", location);
        send(ex, 302, "text/html; charset=utf-8",
                ("<html><body><a href=\"" + location + "\">continue</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static final Pattern IMAGE = Pattern.compile("/images/([^/]+)/url-(\\d+)\\.jpg");
    private static final Pattern SOCIAL = Pattern.compile("/social/(vk|fb|ok)");
    private static final Pattern PAYMENT = Pattern.compile("/payment/page/([^/]+)");

    /** Everything outside /api: the absolute URLs, images, payment and social pages. */
    private void servePage(HttpExchange ex, String path) throws IOException {
        Matcher m;
        if ((m = IMAGE.matcher(path)).matches()) {
            byte[] image;
            synchronized (store) {
                image = store.image(m.group(1), Integer.parseInt(m.group(2)));
            }
            send(ex, 200, "image/jpeg", image);
        } else if (path.equals("/marketplace/android/customer/current_version")) {
            JsonObject o = new JsonObject();
            o.addProperty("url", mBaseUrl + "/apk/customer.apk");
            o.addProperty("version", 95);
            sendJson(ex, 200, o);
        } else if (path.equals("/dadata/suggestions/address")) {
            Ctx c = new Ctx(ex, path);
            readBody(c);
            sendJson(ex, 200, AccountApi.suggestions(c.str("query"), (int) c.num("count", 5)));
        } else if (path.equals("/analytic/visits") || path.equals("/analytic/events")) {
            Ctx c = new Ctx(ex, path);
            readBody(c);
            synchronized (store) {
                JsonObject o = new JsonObject();
                o.addProperty("kind", path.substring(path.lastIndexOf('/') + 1));
                o.add("body", c.body);
                o.addProperty("visit", ex.first("Ahoy-Visit"));
                o.addProperty("visitor", ex.first("Ahoy-Visitor"));
                store.analytics.add(o.toString());
            }
            sendJson(ex, 200, new JsonObject());
        } else if ((m = SOCIAL.matcher(path)).matches()) {
            String code;
            synchronized (store) {
                code = store.newSocialCode(m.group(1));
            }
            redirect(ex, mBaseUrl + "/api/beta/auth/" + m.group(1) + "/login/code?code=" + code);
        } else if ((m = PAYMENT.matcher(path)).matches()) {
            boolean paid;
            synchronized (store) {
                paid = OrderApi.gatewayPay(store, m.group(1));
            }
            redirect(ex, mBaseUrl + "/payment/" + (paid ? "success" : "failure") + "?orderId=" + m.group(1));
        } else if (path.equals("/payment/success") || path.equals("/payment/failure")) {
            send(ex, 200, "text/html; charset=utf-8",
                    ("<html><body>Payment " + path.substring(9) + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Image URLs for an image id, in the sizes the app picks from. */
    JsonElement urls(String imageId) {
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        if (imageId != null) {
            for (int size : new int[]{248, 640, 1080, 1280, 1500, 2160}) {
                a.add(new JsonPrimitive(mBaseUrl + "/images/" + imageId + "/url-" + size + ".jpg"));
            }
        }
        return a;
    }

    /** Starts on the port given (or a free one), prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        BackendServer server = new BackendServer();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        System.out.flush();
        Thread.currentThread().join();
    }
}
