// Stand-in for the app's backend (every *.example host in the app is this one server, paths under /api/v1):
// an in-memory JDK HTTP server on 127.0.0.1 for the tests and the start command; read-only content comes from stubs/server/seed.json.
package com.obvalia.haowen.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Backend {
    public static final String SEED = "stubs/server/seed.json";

    /** All rows by table ("users", "orders", "goods", ...); each row a LinkedHashMap with an int "id". */
    public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    /** The last SMS code "sent" to each mobile (SMS can't be had; each is also logged to stderr). */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<>());
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Set<Integer>> rel = new HashMap<>(); // "follow/<uid>", "praise/<kind>/<id>", "collect/<kind>/<id>" -> uids
    final Map<String, Object[]> uploads = new HashMap<>(); // name -> {content type, bytes}
    Map<String, Object> seed;
    int nextId = 1;
    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final Random random = new Random();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    // ---- public API for tests and the start command ----

    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::handle);
        b.server.setExecutor(Executors.newFixedThreadPool(4, run -> {
            Thread th = new Thread(run, "stub-server");
            th.setDaemon(true);
            return th;
        }));
        b.load(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        new AccountRoutes(b);
        new ContentRoutes(b);
        new TradeRoutes(b);
        b.server.start();
        log("started at " + b.url());
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** The last code sent to this mobile by sendcodebyreg / sendcodebyfgpwd, or null. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The live row of a user (put into it to change state, e.g. "is_auth" 1), or null. */
    public synchronized Map<String, Object> user(int id) {
        return row("users", id);
    }

    public synchronized Map<String, Object> userByMobile(String mobile) {
        for (Map<String, Object> u : t("users")) if (mobile.equals(u.get("mobile"))) return u;
        return null;
    }

    public synchronized double balance(int uid) {
        return num(user(uid).get("balance"));
    }

    synchronized void setBalance(int uid, double amount) {
        user(uid).put("balance", Math.round(amount * 100) / 100.0);
    }

    /** The live row of an order by its order_no (pay_status 0 unpaid, 1 paid), or null. */
    public synchronized Map<String, Object> order(String orderNo) {
        for (Map<String, Object> o : t("orders")) if (orderNo.equals(o.get("order_no"))) return o;
        return null;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(b.url());
        Thread.currentThread().join();
    }

    // ---- requests and routing ----

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-JSON reply (HTML page, image). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    interface H {
        Object run(Req r) throws Exception;
    }

    private static final class Route {
        String method;
        String[] segs;
        boolean auth;
        H h;
    }

    static final class Req {
        String method, path, token = "", msg = "成功";
        List<String> args = new ArrayList<>();
        final Map<String, String> p = new HashMap<>();
        final Map<String, Object[]> files = new HashMap<>(); // field -> {filename, content type, bytes}
        Integer uid;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k, String message) {
            String v = s(k);
            if (v.isEmpty()) throw new Fail(400, message);
            return v;
        }

        String arg(int i) {
            return args.get(i);
        }

        int argInt(int i) {
            try {
                return Integer.parseInt(args.get(i));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    /** A route open to anyone (a valid token only adds the viewer's flags). spec: "GET home/getbanners"; '*' is one segment. */
    void pub(String spec, H h) {
        add(spec, false, h);
    }

    /** A route that needs a logged-in user: a missing or unknown token answers 10001. */
    void auth(String spec, H h) {
        add(spec, true, h);
    }

    private void add(String spec, boolean auth, H h) {
        Route r = new Route();
        String[] parts = spec.split(" ", 2);
        r.method = parts[0];
        r.segs = (parts[1].startsWith("/") ? parts[1] : "/api/v1/" + parts[1]).split("/", -1);
        r.auth = auth;
        r.h = h;
        routes.add(r);
    }

    private Route match(Req r) {
        String[] segs = r.path.split("/", -1);
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.segs.length != segs.length) continue;
            List<String> args = new ArrayList<>();
            boolean ok = true;
            for (int k = 0; k < segs.length && ok; k++) {
                if (rt.segs[k].equals("*")) args.add(segs[k]);
                else ok = rt.segs[k].equals(segs[k]);
            }
            if (ok) {
                r.args = args;
                return rt;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            String t = ex.getRequestHeaders().getFirst("token");
            r.token = t == null ? "" : t.trim();
            form(ex.getRequestURI().getRawQuery(), r);
            byte[] in = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) multipart(in, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            else if (in.length > 0) form(new String(in, StandardCharsets.ISO_8859_1), r);
            log(r.method + " " + r.path + (r.p.isEmpty() ? "" : " " + r.p) + (r.files.isEmpty() ? "" : " files=" + r.files.keySet())
                    + (r.token.isEmpty() ? "" : " token=" + r.token));
            Route rt = match(r);
            if (rt == null) {
                log("404 no such endpoint: " + r.method + " " + r.path);
                status = 404;
                body = json(reply(404, "接口不存在", null));
            } else {
                Object out;
                synchronized (this) {
                    r.uid = tokens.get(r.token);
                    if (rt.auth && r.uid == null) throw new Fail(10001, r.token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
                    out = rt.h.run(r);
                }
                if (out instanceof Raw) {
                    type = ((Raw) out).type;
                    body = ((Raw) out).body;
                } else {
                    body = json(reply(200, r.msg, out));
                }
            }
        } catch (Fail f) {
            log("refused " + r.path + ": " + f.code + " " + f.getMessage());
            body = json(reply(f.code, f.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = json(reply(500, "服务器错误", null));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        return m("result_code", code, "message", message, "data", data);
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            r.p.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (name != null) {
                if (filename == null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
                else r.files.put(name, new Object[]{filename, ct.find() ? ct.group(1).trim() : "application/octet-stream", data});
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int k = from; k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++) if (a[k + j] != b[j]) continue outer;
            return k;
        }
        return -1;
    }

    static void log(String s) {
        System.err.println("[stub-server] " + s);
    }

    // ---- state and JSON helpers ----

    @SuppressWarnings("unchecked")
    private void load(String text) {
        seed = (Map<String, Object>) plain(JsonParser.parseString(text.replace("{base}", url())));
        for (String table : new String[]{"users", "topics", "banners", "problems", "consults", "experience", "treehole",
                "goodthing", "goods", "teach", "messages"}) {
            for (Object o : (List<Object>) seed.getOrDefault(table, new ArrayList<>())) {
                Map<String, Object> row = (Map<String, Object>) o;
                row.putIfAbsent("create_time", now());
                t(table).add(row);
                nextId = Math.max(nextId, i(row.get("id")) + 1);
            }
        }
        for (Object f : (List<Object>) seed.getOrDefault("follows", new ArrayList<>())) {
            List<Object> pair = (List<Object>) f;
            rel("follow", pair.get(0)).add(i(pair.get(1)));
        }
    }

    /** Gson tree to plain Java: objects to LinkedHashMap, arrays to ArrayList, whole numbers to Integer. */
    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(en -> m.put(en.getKey(), plain(en.getValue())));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> l.add(plain(x)));
            return l;
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
        }
        return e.getAsJsonPrimitive().isBoolean() ? (Object) e.getAsBoolean() : e.getAsString();
    }

    /** A JSON array sent as a form field (e.g. "educations"), as a list of maps. */
    @SuppressWarnings("unchecked")
    static List<Object> jsonList(String s, String message) {
        try {
            Object o = plain(JsonParser.parseString(s));
            if (o instanceof List) return (List<Object>) o;
        } catch (Exception ignored) {
        }
        throw new Fail(400, message);
    }

    List<Map<String, Object>> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Map<String, Object> row(String table, Object id) {
        String s = String.valueOf(id);
        for (Map<String, Object> r : t(table)) if (s.equals(String.valueOf(r.get("id")))) return r;
        return null;
    }

    /** A live (not deleted) row, or a refusal with this message. */
    Map<String, Object> need(String table, Object id, String message) {
        Map<String, Object> r = row(table, id);
        if (r == null || alive(r) == null) throw new Fail(400, message);
        return r;
    }

    static Map<String, Object> alive(Map<String, Object> r) {
        return Boolean.TRUE.equals(r.get("deleted")) ? null : r;
    }

    Map<String, Object> insert(String table, Map<String, Object> r) {
        Map<String, Object> row = m("id", nextId++);
        row.putAll(r);
        row.putIfAbsent("create_time", now());
        t(table).add(row);
        return row;
    }

    Set<Integer> rel(Object... key) {
        StringBuilder k = new StringBuilder();
        for (Object o : key) k.append(k.length() == 0 ? "" : "/").append(o);
        return rel.computeIfAbsent(k.toString(), x -> new LinkedHashSet<>());
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static int i(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** One page (params page, per_page) of the list; the whole list when no page is asked for. */
    static <T> List<T> page(List<T> all, Req r) {
        if (r.s("page").isEmpty()) return all;
        int page = Math.max(1, i(r.s("page"))), per = i(r.s("per_page")) > 0 ? i(r.s("per_page")) : 10;
        int from = Math.min(all.size(), (page - 1) * per);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + per)));
    }

    static boolean matches(String keyword, Object... texts) {
        if (keyword.isEmpty()) return true;
        for (Object t : texts) if (str(t).contains(keyword)) return true;
        return false;
    }

    static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain 64x64 PNG in a colour taken from the name, for the seed's pictures (served at /static/{name}). */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0x7F7F7F | 0x404040, size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- views: rows as the app reads them ----

    Map<String, Object> attention(Integer viewer, int uid) {
        return viewer != null && rel("follow", viewer).contains(uid) ? m("id", uid, "user_id", viewer, "by_uid", uid) : null;
    }

    List<Map<String, Object>> consultsOf(int uid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : t("consults")) if (alive(c) != null && i(c.get("user_id")) == uid) l.add(c);
        return l;
    }

    String topicName(Object topicId) {
        Map<String, Object> t = row("topics", topicId);
        return t == null ? "" : str(t.get("topic_name"));
    }

    String topicTab(int uid) {
        StringBuilder s = new StringBuilder();
        for (Map<String, Object> c : consultsOf(uid)) s.append(s.length() == 0 ? "" : "#").append(topicName(c.get("topic_id")));
        return s.toString();
    }

    /** The short user block inside posts, comments and listings. */
    Map<String, Object> userinfo(Object uidObj, Integer viewer) {
        int uid = i(uidObj);
        Map<String, Object> u = row("users", uid);
        if (u == null) return m("user_id", uid, "nickname", "已注销用户", "headimgurl", "", "sex", 0, "signature", "", "is_auth", 0,
                "topic_tab", "", "attention", null);
        return m("user_id", uid, "nickname", u.get("nickname"), "headimgurl", str(u.get("headimgurl")), "sex", i(u.get("sex")),
                "signature", str(u.get("signature")), "is_auth", i(u.get("is_auth")), "topic_tab", topicTab(uid), "attention", attention(viewer, uid));
    }

    /** Comments with a score on what this owner sells (consults, family teach, goods) or on one item. */
    List<Map<String, Object>> ratings(String kind, Object target, int owner) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : t("comments")) {
            if (i(c.get("score")) <= 0) continue;
            if (kind == null ? i(c.get("owner")) == owner : kind.equals(c.get("kind")) && str(target).equals(str(c.get("target")))) l.add(c);
        }
        return l;
    }

    static String score(List<Map<String, Object>> ratings) {
        if (ratings.isEmpty()) return "0";
        double sum = 0;
        for (Map<String, Object> c : ratings) sum += i(c.get("score"));
        return String.valueOf(Math.round(sum / ratings.size()));
    }

    int paidOrders(String kind, String key, Object value) {
        int n = 0;
        for (Map<String, Object> o : t("orders"))
            if (kind.equals(o.get("kind")) && i(o.get("pay_status")) == 1 && str(value).equals(str(o.get(key)))) n++;
        return n;
    }

    Map<String, Object> consultView(Map<String, Object> c, Integer viewer) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        List<Map<String, Object>> rs = ratings("consult", c.get("id"), 0);
        v.put("topic_name", topicName(c.get("topic_id")));
        v.put("quiz_num", paidOrders("consult", "target", c.get("id")));
        v.put("comment_num", rs.size());
        v.put("score", score(rs));
        v.put("userinfo", userinfo(c.get("user_id"), viewer));
        return v;
    }

    /** A user row in the lists (HuaTiListAdapter type 2 and the like); topicId, when given, narrows the consult items. */
    Map<String, Object> userCard(Map<String, Object> u, Integer viewer, String topicId) {
        int uid = i(u.get("id"));
        Map<String, Object> v = userinfo(uid, viewer);
        List<Map<String, Object>> rs = ratings(null, null, uid);
        int followers = 0, posts = 0;
        for (Map.Entry<String, Set<Integer>> e : rel.entrySet()) if (e.getKey().startsWith("follow/") && e.getValue().contains(uid)) followers++;
        for (String k : new String[]{"experience", "treehole", "goodthing"})
            for (Map<String, Object> p : t(k)) if (alive(p) != null && i(p.get("user_id")) == uid) posts++;
        List<Object> consults = new ArrayList<>();
        for (Map<String, Object> c : consultsOf(uid))
            if (topicId == null || topicId.equals(str(c.get("topic_id")))) consults.add(consultView(c, viewer));
        v.put("id", uid);
        v.put("quiz_num", paidOrders("consult", "by_uid", uid));
        v.put("attent_num", followers);
        v.put("bar_num", posts);
        v.put("score", score(rs));
        v.put("comment_num", rs.size());
        v.put("education", u.getOrDefault("education", new ArrayList<>()));
        v.put("consult", consults);
        return v;
    }

    Map<String, Object> userFull(Map<String, Object> u, Integer viewer) {
        Map<String, Object> v = userCard(u, viewer, null);
        for (String k : new String[]{"mobile", "identity", "self_description", "wall"}) v.put(k, str(u.get(k)));
        v.put("jobs", u.getOrDefault("jobs", new ArrayList<>()));
        return v;
    }

    /** Experience, tree hole or good thing with its author, counts and the viewer's praise/collect. */
    Map<String, Object> postView(String kind, Map<String, Object> p, Integer viewer) {
        Map<String, Object> v = new LinkedHashMap<>(p);
        int id = i(p.get("id"));
        int comments = 0;
        for (Map<String, Object> c : t("comments")) if (kind.equals(c.get("kind")) && i(c.get("target")) == id) comments++;
        Set<Integer> praise = rel("praise", kind, id), collect = rel("collect", kind, id);
        if (p.containsKey("topic_id")) v.put("topic_name", topicName(p.get("topic_id")));
        v.putIfAbsent("browse_num", 0);
        v.put("praise_num", praise.size());
        v.put("collect_num", collect.size());
        v.put("comment_num", comments);
        v.put("praise", viewer != null && praise.contains(viewer) ? m("id", id, "t_id", id, "user_id", viewer) : null);
        v.put("collect", viewer != null && collect.contains(viewer) ? m("id", id, "t_id", id, "user_id", viewer) : null);
        v.put("userinfo", userinfo(p.get("user_id"), viewer));
        return v;
    }

    List<Object> views(List<Map<String, Object>> rows, java.util.function.Function<Map<String, Object>, Object> f) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : rows) l.add(f.apply(r));
        return l;
    }

    /** A notice in one of the three message categories: "system", "bar" (posts) or "consult". */
    void notify(Object toUid, String cat, Object fromUid, Map<String, Object> fields) {
        if (fromUid != null && i(fromUid) == i(toUid)) return;
        Map<String, Object> msg = m("user_id", i(toUid), "cat", cat, "from_uid", fromUid == null ? null : i(fromUid), "is_read", 0);
        msg.putAll(fields);
        insert("messages", msg);
    }
}
