/*
 * Stand-in for the app's backend: ONE HTTPS server (JDK HttpsServer + Gson) on 127.0.0.1:443 that serves the six
 * hosts the app calls (api.merchant.example, b.merchant.example, merchant.example, pay.merchant.example,
 * api.shop.example, api.merchant-platform.example), routed on host + path.
 * Data: stubs/backend/seed.json (read at start and by reset(); "{d-3}" in it means today - 3 days, as yyyy-MM-dd).
 * JVM settings for the client side: -Djdk.net.hosts.file=stubs/backend/hosts
 *   -Djavax.net.ssl.trustStore=stubs/backend/keystore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * Sign in with user "boss" / password "boss123" (three shops, all functions) or "clerk" / "clerk123" (fewer
 * functions); the captcha is drawn in the image and printed here as "CAPTCHA <memberImei>: <code>", and forgot-password
 * SMS codes as "SMS <phone>: <code>". Run: java -cp <gson.jar>:<classes> backend.Backend (as root: port 443).
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.*;
import java.util.regex.*;

public final class Backend {
    static final String DIR = "stubs/backend/", AES_KEY = "zenrirenmerchant", AES_IV = "0102030405060708";
    /** Where the bug-log upload (BugJournal) stores uploaded log files: target/backend-logs/&lt;yyyyMMddHHmmss&gt;_&lt;edition&gt;/. */
    public static final File LOG_DIR = new File("target/backend-logs");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();
    static final Map<String, Route> ROUTES = new HashMap<>();
    static Map<String, List<JsonObject>> T;   // seed tables, changed in place
    static String notice;                     // seed "supplierNotice"
    static final Map<String, String> captchas = new HashMap<>(), sms = new HashMap<>(), tokens = new HashMap<>();
    static final Map<String, JsonObject> pushes = new LinkedHashMap<>();
    private static HttpsServer server;

    static { Api.routes(); }

    /** Starts the stand-in once per JVM (daemon threads); later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        System.setProperty("java.awt.headless", "true");
        try {
            if (T == null) reset();
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(DIR + "keystore.p12")) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.merchant.example"), 443), 64); // where the hosts file points the app
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
            Thread t = new Thread(s::start);   // the server's dispatcher thread inherits daemon from its creator
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
            System.out.println("[backend] listening on https:/" + s.getAddress());
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start (port 443 needs root; run from the project root)", e);
        }
    }

    /** Runs the server; with "control" it also answers the tests on stdin ("reset", "captcha <imei>", "sms <phone>"
     *  → "= <answer>"; "add <table> <json row>" adds a row until the next reset; "push <equipId>" → the stored push registration)
     *  and ends when stdin closes, so it never outlives the test JVM. */
    public static void main(String[] args) throws Exception {
        start();
        if (args.length == 0) {
            Thread.currentThread().join();
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] c = line.split(" ", 2);
            if ("reset".equals(c[0])) reset();
            if ("add".equals(c[0])) synchronized (LOCK) { t(c[1].split(" ", 2)[0]).add(JsonParser.parseString(c[1].split(" ", 2)[1]).getAsJsonObject()); }
            System.out.println("= " + ("captcha".equals(c[0]) ? captcha(c[1]) : "sms".equals(c[0]) ? lastSms(c[1])
                    : "push".equals(c[0]) ? push(c[1]) : "ok"));
        }
    }

    /** Back to the seed: reloads seed.json and drops captchas, SMS codes, tokens and push registrations. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                String text = new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("\\{d([+-]?\\d+)}").matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
                JsonObject seed = JsonParser.parseString(m.appendTail(sb).toString()).getAsJsonObject();
                Map<String, List<JsonObject>> t = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                    if (!e.getValue().isJsonArray()) continue;
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(r.getAsJsonObject());
                    t.put(e.getKey(), rows);
                }
                T = t;
                notice = s(seed, "supplierNotice");
            } catch (IOException e) { throw new UncheckedIOException(e); }
            captchas.clear(); sms.clear(); tokens.clear(); pushes.clear();
        }
    }

    /** The current captcha code of a memberImei (as drawn in the captcha image), or null. */
    public static String captcha(String memberImei) { synchronized (LOCK) { return captchas.get(memberImei); } }

    /** The push registration stored for an equipId, as JSON, or null. */
    public static String push(String equipId) { synchronized (LOCK) { JsonObject p = pushes.get(equipId); return p == null ? null : GSON.toJson(p); } }

    /** The last SMS code sent to a phone and not yet used, or null. */
    public static String lastSms(String phone) { synchronized (LOCK) { return sms.get(phone); } }

    // ---------------------------------------------------------------- HTTP plumbing

    interface H { Object handle(Req r) throws Exception; }
    static final class Route { final boolean auth; final H h; Route(boolean a, H h) { auth = a; this.h = h; } }
    static final class Raw { final int status; final String type; final byte[] body;
        Raw(int s, String t, byte[] b) { status = s; type = t; body = b; } }
    /** A refused request: answered as {"code","message":"","errorMessage"}. */
    @SuppressWarnings("serial") static final class Fail extends RuntimeException { final String code;
        Fail(String code, String msg) { super(msg, null, false, false); this.code = code; } }
    static Fail fail(String msg) { return new Fail("1000001", msg); }

    static void route(boolean auth, H h, String... hostPaths) { for (String k : hostPaths) ROUTES.put(k, new Route(auth, h)); }

    /** A request: host, path, headers, params (query + JSON / form / multipart body, all as strings), file parts. */
    static final class Req {
        final String host, path; final Headers headers; final Map<String, String> p = new HashMap<>();
        final List<Object[]> files = new ArrayList<>();   // {field name, file name, bytes}
        Req(HttpExchange x, byte[] body) {
            String h = x.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = x.getRequestURI().getPath();
            headers = x.getRequestHeaders();
            form(x.getRequestURI().getRawQuery());
            String ct = String.valueOf(headers.getFirst("Content-Type")), text = new String(body, StandardCharsets.UTF_8).trim();
            if (ct.startsWith("multipart/")) multipart(ct, body);
            else if (text.startsWith("{"))
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().isJsonNull() ? "" : e.getValue().toString());
            else form(text);
        }
        private void form(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        private void multipart(String ct, byte[] body) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (!bm.find()) return;
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String head = part.substring(0, sep), content = part.substring(sep + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (f.find()) files.add(new Object[]{n.group(1), new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), bytes});
                else p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        /** A param; a missing one is "". */
        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int i(String k) { return toInt(p(k), -1); }
        String header(String k) { String v = headers.getFirst(k); return v == null ? "" : v; }
        /** The asking member: the header memberId (checked against the token). */
        String member() { return header("memberId"); }
    }

    static void handle(HttpExchange x) {
        try (x) {
            byte[] body = x.getRequestBody().readAllBytes();
            Req r = new Req(x, body);
            Object out;
            synchronized (LOCK) {
                Route rt = ROUTES.get(r.host + r.path);
                try {
                    if (rt == null) out = Api.download(r);
                    else {
                        if (rt.auth) checkToken(r);
                        out = rt.h.handle(r);
                    }
                } catch (Fail f) { out = env(f.code, "", f.getMessage(), null); }
            }
            byte[] b; String type; int status;
            if (out instanceof Raw) { Raw raw = (Raw) out; b = raw.body; type = raw.type; status = raw.status; }
            else { b = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8); type = "application/json;charset=UTF-8"; status = 200; }
            System.out.println("[backend] " + x.getRequestMethod() + " " + r.host + r.path + " -> " + status
                    + (out instanceof JsonObject ? " " + s((JsonObject) out, "code") : ""));
            if (type != null) x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            if (b.length > 0) x.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
            try { x.sendResponseHeaders(500, -1); } catch (IOException ignored) { }
        }
    }

    static void checkToken(Req r) {
        String cur = tokens.get(r.member());
        if (cur == null || !cur.equals(r.header("memberTokensupplier"))) throw new Fail("1000000", "登录已失效");
    }

    static Raw notFound() { return new Raw(404, null, new byte[0]); }

    // ---------------------------------------------------------------- answers, data and helpers

    static JsonObject env(String code, String message, String error, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("errorMessage", error);
        if (data != null) o.add("data", data);
        return o;
    }
    static JsonObject ok(String message, JsonElement data) { return env("000000", message, "", data); }

    static List<JsonObject> t(String table) { return T.computeIfAbsent(table, k -> new ArrayList<>()); }
    static List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : t(table)) if (p.test(o)) l.add(o);
        return l;
    }
    static JsonObject first(String table, Predicate<JsonObject> p) { List<JsonObject> l = where(table, p); return l.isEmpty() ? null : l.get(0); }
    static JsonObject shop(int id) { return first("shops", o -> n(o, "supplierId") == id); }
    static JsonObject account(String memberId) { return first("accounts", o -> s(o, "memberId").equals(memberId)); }
    static JsonObject link(String memberId, int shopId) {
        return first("links", o -> s(o, "memberId").equals(memberId) && n(o, "supplierId") == shopId);
    }

    static String s(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    static int n(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsInt(); }
    static double d(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }
    static int toInt(String v, int def) { try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return def; } }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }
    static double sum(List<JsonObject> rows, String k) { double t = 0; for (JsonObject o : rows) t += d(o, k); return r2(t); }
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.has(k) ? src.get(k).deepCopy() : new JsonPrimitive(""));
        return o;
    }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }
    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    /** start/end (yyyy-MM-dd HH:mm:ss, "" = open) bound the row's time field inclusively. */
    static boolean inRange(Req r, JsonObject o, String k) {
        String v = s(o, k), a = r.p("start"), b = r.p("end");
        return (a.isEmpty() || v.compareTo(a) >= 0) && (b.isEmpty() || v.compareTo(b) <= 0);
    }
    /** An exact-match filter; "" means no filter. */
    static boolean eq(String filter, String value) { return filter.isEmpty() || filter.equals(value); }

    /** Newest first by the time field (ties: later row first), page PageNo (1-based) of PageSize; empty → "1000001". */
    static JsonObject page(Req r, List<JsonObject> rows, String timeKey, Function<JsonObject, JsonObject> view) {
        List<JsonObject> l = new ArrayList<>(rows);
        Collections.reverse(l);
        l.sort(Comparator.comparing((JsonObject o) -> s(o, timeKey)).reversed());
        int no = Math.max(1, toInt(r.p("PageNo"), 1)), size = toInt(r.p("PageSize"), 10);
        if (size <= 0) size = 10;
        JsonArray out = new JsonArray();
        for (long i = (long) (no - 1) * size; i < Math.min(l.size(), (long) no * size); i++) out.add(view.apply(l.get((int) i)));
        if (out.size() == 0) throw fail("暂无数据");
        return ok("", out);
    }

    /**
     * Permission ("119119") and audit ("1888") checks of the gated endpoints: the (member, shop) link's item whose
     * cChildrenId is the request's (or, when pos ≥ 0, the item at that grid position) must be clickable.
     */
    static JsonObject gate(Req r, String shopKey, int pos, boolean audit) {
        int sid = r.i(shopKey);
        JsonObject link = link(r.member(), sid), item = null;
        if (link != null) for (int k = 0; k < link.getAsJsonArray("items").size(); k++) {
            JsonObject it = link.getAsJsonArray("items").get(k).getAsJsonObject();
            if (pos >= 0 ? k == pos : s(it, "cChildrenId").equals(r.p("cChildrenId"))) item = it;
        }
        JsonObject shop = shop(sid);
        if (item == null || shop == null || !item.get("isClick").getAsBoolean()) throw new Fail("119119", "您没有权限");
        if (audit && n(shop, "status") != 1) throw new Fail("1888", "店铺审核中");
        return shop;
    }

    // ---------------------------------------------------------------- crypto and pictures

    /** Inverse of the app's utils.AesCipher.encrypt: AES/CBC/PKCS5Padding, UTF-8, Base64; null when it fails. */
    static String decrypt(String b64) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) { return null; }
    }

    /** As the app's util.PasswordEncoder.encode: MD5 of the UTF-8 bytes, 32 lower-case hex characters. */
    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    static String randomCode(String alphabet, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        return sb.toString();
    }

    static Raw png(int w, int h, Consumer<Graphics2D> draw) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF4F6F8));
        g.fillRect(0, 0, w, h);
        draw.accept(g);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw(200, "image/png", out.toByteArray());
    }

    static Raw captchaImage(String code) throws IOException {
        return png(120, 44, g -> {
            Random r = new Random(code.hashCode());
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(r.nextInt(0xFFFFFF)).brighter());
                g.drawLine(r.nextInt(120), r.nextInt(44), r.nextInt(120), r.nextInt(44));
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            for (int i = 0; i < code.length(); i++) {
                g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
                g.drawString(code.substring(i, i + 1), 10 + i * 27, 32 + r.nextInt(6) - 3);
            }
        });
    }

    /** A QR-looking square of modules derived from the pay code, with the code and the shop name under it. */
    static Raw payCodeImage(String payCode, String shopName) throws IOException {
        return png(260, 300, g -> {
            byte[] bits = md5(payCode).concat(md5(payCode + "#")).getBytes(StandardCharsets.US_ASCII);
            g.setColor(Color.BLACK);
            for (int y = 0; y < 21; y++) for (int x = 0; x < 21; x++) {
                boolean finder = (x < 7 || x > 13) && y < 7 || x < 7 && y > 13;
                boolean on = finder ? (Math.max(Math.abs(x % 14 - 3), Math.abs(y % 14 - 3)) != 2) : ((bits[(y * 21 + x) % bits.length] >> (x % 4)) & 1) == 1;
                if (on) g.fillRect(25 + x * 10, 20 + y * 10, 10, 10);
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
            g.drawString(payCode, 25, 255);
            if (g.getFont().canDisplayUpTo(shopName) < 0) g.drawString(shopName, 25, 280);   // no CJK font → name left out
        });
    }
}
