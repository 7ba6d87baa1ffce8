/*
 * Stand-in for the SDK's server (stubs/, not part of the SDK build). The game's real server can't
 * be had here, so this plain JDK-only HTTP server answers what the SDK asks for:
 *
 *   POST sdk/init, sdk/token, sdk/log ?sign=S  signed: S = md5(md5(md5(body) + appKey))
 *   GET  sdk/login?token=T                     the login page (guest login through the JS bridge)
 *   GET  sdk/float?token=T                     float icon data
 *   POST sdk/role, sdk/pay_key, sdk/order ?token=T
 *   POST sdk/pay_callback/google|onestore?token=T
 *   GET  sdk/user_icon?uid=U&token=T
 *   GET  img/<name>.png, page/notice, page/service, pay/offline, pay/web, fb/friends,
 *        download/game.apk
 *
 * JSON answers are {"errno":1,"data":...}; errno 2 means the token is invalid and errno 0 comes
 * with a "msg". appKey and packageId come from the game's settings file
 * (src/main/assets/wan_config.properties relative to the working directory, or --config PATH).
 *
 * Start it on its own from the project's root, after mvn -B -q compile:
 *   java -cp target/classes sdkserver.SdkServer [--port 18090] [--store-type 3] [--web-pay 0|1]
 *        [--update-status 0] [--currency USD] [--config PATH]
 * or in-process: new SdkServer(0).start(); ... baseUrl() ... stop();
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class SdkServer {

    public static final String DEFAULT_CONFIG = "src/main/assets/wan_config.properties";

    /** The simple pages: path -> {title, text, bridge method of the close button}. */
    private static final Map<String, String[]> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("page/notice", new String[] {"Notice", "No news today.", "closeFloatWindow"});
        PAGES.put("page/service", new String[] {"Customer service", "Write to support@example.com.", "closeFloatWindow"});
        PAGES.put("pay/offline", new String[] {"Offline payment", "Offline payment is not available here.", "closeFloatWindow"});
        PAGES.put("fb/friends", new String[] {"Facebook friends", "No friends to show.", "closeFloatWindow"});
        PAGES.put("pay/web", new String[] {"Web payment", "Web payment is not available here.", "closePayWindow"});
    }

    private final int port;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // Settings and switches.
    private volatile String appKey = "";
    private volatile String packageId = "";
    private volatile int storeType = 3;
    private volatile boolean webPay = false;
    private volatile String updateStatus = "0";
    private volatile String currency = "USD";

    // Server state; all of it is safe for several handler threads.
    private final String googlePayKey = "gpk-" + hex(12);
    private final String oneStoreKey = "osk-" + hex(12);
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> loggedIn = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, String> deviceCaches = new ConcurrentHashMap<>(); // device -> sdk_cache
    private final Map<String, String> guests = new ConcurrentHashMap<>();       // token -> guest uid
    private final Map<String, String> roles = new ConcurrentHashMap<>();        // uid (or token) -> JSON
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();     // id -> {amount, currency}
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicLong nextUid = new AtomicLong(100001);
    private final AtomicLong nextOrder = new AtomicLong(1);

    /** Port 0 picks a free port; the settings file is read from DEFAULT_CONFIG when it exists. */
    public SdkServer(int port) {
        this.port = port;
        if (new File(DEFAULT_CONFIG).isFile()) {
            config(DEFAULT_CONFIG);
        }
    }

    // ---- settings and switches ----

    /** Reads appKey and packageId from a wan_config.properties style file. */
    public SdkServer config(String path) {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read settings " + path + ": " + e.getMessage(), e);
        }
        appKey = p.getProperty("appKey", "").trim();
        packageId = p.getProperty("packageId", "").trim();
        return this;
    }

    public SdkServer storeType(int type) { storeType = type; return this; }
    public SdkServer webPay(boolean on) { webPay = on; return this; }
    public SdkServer updateStatus(String status) { updateStatus = status; return this; }
    public SdkServer currency(String code) { currency = code; return this; }

    public String appKey() { return appKey; }

    // ---- read access for tests ----

    /** One line per request, "METHOD /path?query body" (body left out when empty); live list. */
    public List<String> requests() { return requests; }

    /** Uploaded log contents, in order; live list. */
    public List<String> logs() { return logs; }

    /** The same role as a map of strings (nested values as JSON text), or null. */
    public Map<String, String> role(String uid) {
        String json = roles.get(uid);
        if (json == null) {
            return null;
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : asObject(Json.parse(json)).entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof Map || v instanceof List ? Json.write(v) : str(v));
        }
        return out;
    }

    /** The guest uid made for a token by the login page, or null. */
    public String uidOf(String token) { return guests.get(token); }

    /** The sign the signed endpoints expect for this body. */
    public String sign(String body) {
        return md5hex(md5hex(md5hex(body) + appKey));
    }

    public String baseUrl() {
        HttpServer s = server;
        return "http://127.0.0.1:" + (s != null ? s.getAddress().getPort() : port) + "/";
    }

    // ---- lifecycle ----

    public synchronized SdkServer start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body));
            route(ex, path.substring(1), parseQuery(query), body);
        } catch (RuntimeException e) {
            // client errors come as IllegalArgumentException; anything else is a fault in here
            String msg = e instanceof IllegalArgumentException ? e.getMessage() : "server exception: " + e;
            sendJson(ex, "{\"errno\":0,\"msg\":" + Json.write(msg) + "}");
        } finally {
            ex.close();
        }
    }

    /** Client errors are thrown as IllegalArgumentException and answered with errno 0. */
    private void route(HttpExchange ex, String path, Map<String, String> q, String body) throws IOException {
        String token = q.get("token");
        switch (path) {
            case "sdk/init":
            case "sdk/token":
            case "sdk/log":
                if (!sign(body).equals(q.get("sign"))) {
                    throw new IllegalArgumentException("sign error");
                }
                Map<String, Object> req = asObject(Json.parse(body));
                if (path.equals("sdk/init")) {
                    sendData(ex, init(req));
                } else if (path.equals("sdk/token")) {
                    checkPackage(req);
                    sendData(ex, obj("token", newToken()));
                } else {
                    logs.add(str(req.get("content")));
                    sendData(ex, obj("saved", "1"));
                }
                return;
            case "sdk/login":
                sendPage(ex, loginPage(token));
                return;
            case "sdk/float":
            case "sdk/role":
            case "sdk/pay_key":
            case "sdk/order":
            case "sdk/pay_callback/google":
            case "sdk/pay_callback/onestore":
            case "sdk/user_icon":
                if (token == null || !tokens.contains(token)) {
                    sendJson(ex, "{\"errno\":2,\"msg\":\"token invalid\"}");
                } else {
                    sendData(ex, tokenEndpoint(path, token, q, body));
                }
                return;
            case "download/game.apk":
                send(ex, 200, "application/vnd.android.package-archive",
                        "PK stand-in apk".getBytes(StandardCharsets.UTF_8));
                return;
            default:
                String[] pg = PAGES.get(path);
                if (pg != null) {
                    sendPage(ex, page(pg[0], "<p>" + html(pg[1]) + "</p>" + button("Close", pg[2], "")));
                } else if (path.matches("img/[A-Za-z0-9_-]{1,64}\\.png")) {
                    send(ex, 200, "image/png", image(path.substring(4, path.length() - 4)));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    private Object tokenEndpoint(String path, String token, Map<String, String> q, String body) {
        String base = baseUrl();
        switch (path) {
            case "sdk/float":
                List<Object> menu = new ArrayList<>();
                menu.add(obj("type", "notice", "img", base + "img/menu_notice.png",
                        "url", base + "page/notice?from=float", "time", String.valueOf(startSeconds)));
                menu.add(obj("type", "service", "img", base + "img/menu_service.png",
                        "url", base + "page/service?from=float", "time", "0"));
                return obj("is_show", "1", "show_close", "1",
                        "close_left", base + "img/close_left.png", "close_right", base + "img/close_right.png",
                        "logo_left", base + "img/logo_left.png", "logo_right", base + "img/logo_right.png",
                        "logo_left_msg", base + "img/logo_left_msg.png",
                        "logo_right_msg", base + "img/logo_right_msg.png",
                        "bg_color", "#ffffff", "menu", menu);
            case "sdk/role":
                asObject(Json.parse(body));
                String uid = guests.get(token);
                roles.put(uid != null ? uid : token, body.trim());
                return obj("saved", "1");
            case "sdk/pay_key":
                asObject(Json.parse(body));
                return obj("google_pay_key", googlePayKey, "one_store_key", oneStoreKey);
            case "sdk/order":
                Map<String, Object> req = asObject(Json.parse(body));
                String orderId = "WO" + nextOrder.getAndIncrement() + System.currentTimeMillis();
                orders.put(orderId, new String[] {str(req.get("amount")), currency});
                boolean cut = webPay;
                return obj("order_id", orderId, "product_id", str(req.get("product_id")),
                        "cut", cut ? "1" : "0", "pay_url", cut ? base + "pay/web?order_id=" + orderId : "");
            case "sdk/pay_callback/google":
            case "sdk/pay_callback/onestore":
                return payCallback(path.endsWith("google"), body);
            default: // sdk/user_icon
                return base + "img/icon_" + str(q.get("uid")).replaceAll("[^A-Za-z0-9_-]", "") + ".png";
        }
    }

    private Map<String, Object> init(Map<String, Object> req) {
        checkPackage(req);
        String device = str(req.get("android_id")) + "|" + str(req.get("random_id"));
        String cache = str(req.get("sdk_cache"));
        if (!device.equals("|")) {
            cache = deviceCaches.computeIfAbsent(device, d -> "c" + hex(8));
        } else if (cache.isEmpty()) {
            cache = "c" + hex(8);
        }
        return obj("token", newToken(), "sdk_cache", cache, "show_ltd", "0",
                "pay_offline_url", "pay/offline?from=sdk", "facebook_friends_url", "fb/friends?from=sdk",
                "update_status", updateStatus, "update_url", baseUrl() + "download/game.apk",
                "update_versions", "1,100", "update_notice", "A new version of the game is available.",
                "store_type", String.valueOf(storeType), "google_client_id", "stub-google-client-id",
                "naver_cafe_id", "10001", "naver_client_id", "stub-naver-client-id",
                "naver_client_secret", "stub-naver-client-secret");
    }

    /** Answers the purchases whose developerPayload is a known order id; others are left out. */
    private List<Object> payCallback(boolean google, String body) {
        Object parsed = Json.parse(body);
        if (!(parsed instanceof List)) {
            throw new IllegalArgumentException("purchase list expected");
        }
        List<Object> accepted = new ArrayList<>();
        for (Object item : (List<?>) parsed) {
            Object data = asObject(item).get(google ? "INAPP_PURCHASE_DATA" : "purchaseData");
            Map<String, Object> purchase = asObject(data instanceof String ? Json.parse((String) data) : data);
            String[] order = orders.get(str(purchase.get("developerPayload")));
            if (order != null) {
                accepted.add(obj(google ? "purchaseToken" : "purchase_id",
                        str(purchase.get(google ? "purchaseToken" : "purchaseId")),
                        "amount", order[0], "currency", order[1]));
            }
        }
        return accepted;
    }

    private void checkPackage(Map<String, Object> req) {
        if (!packageId.isEmpty() && !packageId.equals(str(req.get("package_id")))) {
            throw new IllegalArgumentException("package_id error");
        }
    }

    private String newToken() {
        String token = hex(16);
        tokens.add(token);
        return token;
    }

    // ---- pages ----

    private String loginPage(String token) {
        if (token == null || !tokens.contains(token)) {
            return page("Login", "<p>The login token is invalid. Please restart the game.</p>"
                    + button("OK", "tokenInvaild", ""));
        }
        String uid = guests.computeIfAbsent(token, t -> String.valueOf(nextUid.getAndIncrement()));
        String role = roles.get(token);
        if (role != null) {
            roles.putIfAbsent(uid, role);
        }
        boolean first = loggedIn.add(uid);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String json = Json.write(obj("uid", uid, "timestamp", timestamp, "sign", md5hex(uid + timestamp + appKey),
                "isNewUser", first ? "1" : "0", "isShowFloat", "1", "loginType", "quick"));
        return page("Login", "<p>Logging in as guest " + uid + "...</p>\n"
                + "<script type=\"application/json\" id=\"guest\">" + json + "</script>\n"
                + "<script>\nvar text = document.getElementById(\"guest\").textContent;\nif (window.AndroidForJs) {\n"
                + "    window.AndroidForJs.H5GameMutually(\"loginSuccess\", text);\n"
                + "    window.AndroidForJs.H5GameMutually(\"closeLoginWindow\", \"\");\n}\n</script>");
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + html(title) + "</title></head>\n"
                + "<body style=\"font-family: sans-serif; background: #ffffff\">\n<h3>" + html(title) + "</h3>\n"
                + content + "\n</body></html>\n";
    }

    /** A button calling the SDK's JS bridge. */
    private static String button(String label, String method, String json) {
        String js = "if (window.AndroidForJs) window.AndroidForJs.H5GameMutually("
                + Json.write(method) + ", " + Json.write(json) + ")";
        return "<button onclick=\"" + html(js) + "\">" + html(label) + "</button> ";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A small solid-colour PNG, one colour per name. */
    private static byte[] image(String name) throws IOException {
        int[] pixels = new int[46 * 46];
        float hue = Integer.parseInt(md5hex(name).substring(0, 6), 16) / 16777216f;
        Arrays.fill(pixels, Color.HSBtoRGB(hue, 0.6f, 0.9f));
        BufferedImage img = new BufferedImage(46, 46, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 46, 46, pixels, 0, 46);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- responses and helpers ----

    private static void sendData(HttpExchange ex, Object data) throws IOException {
        sendJson(ex, "{\"errno\":1,\"data\":" + Json.write(data) + "}");
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendPage(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        return q;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asObject(Object v) {
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("JSON object expected");
        }
        return (Map<String, Object>) v;
    }

    private static String str(Object v) {
        return v == null ? "" : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    /** An ordered JSON object from key, value pairs. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private String hex(int bytes) {
        return String.format("%0" + (2 * bytes) + "x", new BigInteger(8 * bytes, random));
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    private static String md5hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tiny JSON writer and reader: objects are Maps, arrays Lists, numbers BigDecimals. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey())))
                            .append(':').append(write(e.getValue()));
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                for (Object o : (Collection<?>) v) {
                    b.append(b.length() > 1 ? "," : "").append(write(o));
                }
                b.append(']');
            } else {
                // '<' is escaped too, so the JSON can sit inside an HTML script element
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20 || c == '<') {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            }
            return b.toString();
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) {
                throw p.error("trailing characters");
            }
            return v;
        }

        private Object value() {
            if (next('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (!next('}')) {
                    do {
                        String key = string();
                        expect(':');
                        m.put(key, value());
                    } while (next(','));
                    expect('}');
                }
                return m;
            }
            if (next('[')) {
                List<Object> list = new ArrayList<>();
                if (!next(']')) {
                    do {
                        list.add(value());
                    } while (next(','));
                    expect(']');
                }
                return list;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return new BigDecimal(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error("bad value");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                int esc = i < s.length() ? "\"\\/bfnrt".indexOf(s.charAt(i)) : -1;
                if (c == '"') {
                    return b.toString();
                } else if (c != '\\') {
                    b.append(c);
                } else if (esc >= 0) {
                    b.append("\"\\/\b\f\n\r\t".charAt(esc));
                    i++;
                } else if (i + 5 <= s.length() && s.charAt(i) == 'u' && s.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 5;
                } else {
                    throw error("bad escape");
                }
            }
            throw error("unterminated string");
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        /** Skips white space, then takes c if it comes next. */
        private boolean next(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw error("'" + c + "' expected");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("bad JSON: " + what + " at " + i);
        }
    }

    // ---- running on its own ----

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int k = 0; k < args.length; k += 2) {
            if (!args[k].matches("--(port|store-type|web-pay|update-status|currency|config)") || k + 1 >= args.length) {
                throw new IllegalArgumentException("usage: [--port N] [--store-type N] [--web-pay 0|1]"
                        + " [--update-status S] [--currency C] [--config PATH]");
            }
            opt.put(args[k], args[k + 1]);
        }
        SdkServer s = new SdkServer(Integer.parseInt(opt.getOrDefault("--port", "18090")));
        if (opt.containsKey("--config")) s.config(opt.get("--config"));
        if (opt.containsKey("--store-type")) s.storeType(Integer.parseInt(opt.get("--store-type")));
        if (opt.containsKey("--web-pay")) s.webPay("1".equals(opt.get("--web-pay")) || "true".equals(opt.get("--web-pay")));
        if (opt.containsKey("--update-status")) s.updateStatus(opt.get("--update-status"));
        if (opt.containsKey("--currency")) s.currency(opt.get("--currency"));
        if (s.appKey().isEmpty()) {
            System.err.println("warning: no appKey (no settings file at " + DEFAULT_CONFIG + " and no --config)");
        }
        s.start();
        System.out.println("SDK stand-in server at " + s.baseUrl());
        new CountDownLatch(1).await();
    }
}
