// Stands in for the app's backend server, which cannot be had. A small HTTP server on the
// JDK's com.sun.net.httpserver and Gson that answers the endpoints NetConst names, the way the app
// sends and reads them. Content (categories, home items, effects, plans, version, pages, costs)
// comes from stubs/backend-data.json; accounts, points, works, orders and reports live in memory.
// Start: BackendServer.start(0) in a test, or `java backend.BackendServer [port]` (prints its URL).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** An account. login is "sms:phone", "carrier:accesstoken" or "wx:authcode". */
    public static class User {
        public String bid, login, nickname;
        public int balance;
        public String viptype = "common", vipovertime = "";
    }

    /** A work; the non-transient fields are the keys of a worklist element. */
    public static class Work {
        public transient String bid;
        public String title, status, result_image, result_info, task_type, style, image_ratio;
    }

    /** A points change; the non-transient fields are the keys of a moneylogs element. */
    public static class LedgerEntry {
        public transient String bid;
        public String remark, accountingtype, money, createtime;
    }

    public static class Report {
        public String bid, content, createtime;
        public final List<String> pictures = new ArrayList<>(); // URLs of the stored pictures
    }

    public static class Order {
        public String orderId, bid, packgeid, chargetype, amount, createtime;
        public String status = "unpaid"; // nothing ever marks an order paid
    }

    /** A refused request: code "10006" for an unknown token, "1" otherwise. */
    static class Refused extends RuntimeException {
        final String code;
        Refused(String code, String msg) { super(msg); this.code = code; }
        Refused(String msg) { this("1", msg); }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mP4jwMwDC0JALoev0GJ6La7AAAAAElFTkSuQmCC");

    /** The content data file, loaded at start; tests may change it (e.g. version.versionnum). */
    public final JsonObject data;
    public final Map<String, User> users = new LinkedHashMap<>();  // by bid
    public final Map<String, User> tokens = new HashMap<>();       // by token
    public final List<Work> works = new ArrayList<>();
    public final List<LedgerEntry> ledger = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<JsonObject> devices = new ArrayList<>();      // device reports as sent
    public final Map<String, byte[]> files = new HashMap<>();       // served under /files/<name>
    private final Map<String, String> codes = new HashMap<>();      // phone -> unused SMS code

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private int nextBid = 10001, nextFile = 1, nextOrder = 1;

    private BackendServer(int port) throws IOException {
        String path = System.getProperty("backend.data", "stubs/backend-data.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        files.put("blank.png", BLANK_PNG);
        files.put("video.mp4", "stand-in video".getBytes(StandardCharsets.UTF_8));
        files.put("app.apk", "stand-in apk".getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port (0 = a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The SMS code last sent to this phone and not used yet (the SMS stand-in prints it), or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) { file = files.get(path.substring(7)); }
                if (file == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), file);
            } else if (path.startsWith("/page/") && data.getAsJsonObject("pages").has(path.substring(6))) {
                String html = data.getAsJsonObject("pages").get(path.substring(6)).getAsString();
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    String key = URLDecoder.decode(kv[0], "UTF-8");
                    if (!in.has(key)) in.addProperty(key, kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host;
            Map<String, Object> out;
            synchronized (this) { out = handle(name, in, base); }
            reply.put("code", "0");
            reply.put("msg", name.equals("sendcode") ? "发送成功" : "成功");
            reply.put("data", out);
        } catch (Refused r) {
            status = r.code.equals("404") ? 404 : 200;
            reply.put("code", r.code.equals("404") ? "1" : r.code);
            reply.put("msg", r.getMessage());
            reply.put("data", new JsonObject());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            reply.put("code", "1");
            reply.put("msg", "请求格式错误");
            reply.put("data", new JsonObject());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("code", "1");
            reply.put("msg", "服务器错误");
            reply.put("data", new JsonObject());
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- endpoints (called under the server's lock) ----

    private Map<String, Object> handle(String name, JsonObject in, String base) {
        Map<String, Object> out = new LinkedHashMap<>();
        switch (name) {
            case "sendcode": {
                String phone = str(in, "mobile");
                if (!phone.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("[backend SMS] " + phone + " code " + code);
                break;
            }
            case "login": {
                String phone = str(in, "mobile"), code = codes.get(phone);
                if (code == null) throw new Refused("请先获取验证码");
                if (!code.equals(str(in, "sendcode"))) throw new Refused("验证码错误");
                codes.remove(phone);
                out.put("token", issueToken(findOrCreate("sms:" + phone, phone.substring(0, 3) + "****" + phone.substring(7))));
                break;
            }
            case "phonelogin": {
                String carrierToken = str(in, "accesstoken");
                if (carrierToken.isEmpty()) throw new Refused("一键登录失败");
                out.put("token", issueToken(findOrCreate("carrier:" + carrierToken, "手机用户")));
                break;
            }
            case "wxlogin": {
                String code = str(in, "code");
                if (code.isEmpty()) throw new Refused("微信授权失败");
                out.put("token", issueToken(findOrCreate("wx:" + code, "微信用户")));
                break;
            }
            case "userinfo": {
                User u = auth(in);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("tokens", String.valueOf(u.balance));
                info.put("cover", base + "/files/blank.png");
                info.put("nickname", u.nickname);
                info.put("bid", u.bid);
                info.put("vipovertime", u.vipovertime);
                info.put("viptype", u.viptype);
                out.put("userinfo", info);
                break;
            }
            case "device":
                devices.add(in.deepCopy());
                break;
            case "hometype":
                out.put("aitoolcate", data.get("categories"));
                break;
            case "homelist": {
                String category = str(in, "name"), words = str(in, "wrods");
                List<Map<String, String>> items = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("homeItems")) {
                    JsonObject o = e.getAsJsonObject();
                    if (!category.isEmpty() && !category.equals(str(o, "category"))) continue;
                    if (!words.isEmpty() && !str(o, "title").contains(words) && !str(o, "prompt").contains(words)) continue;
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("cover_image", base + "/files/blank.png");
                    for (String k : new String[]{"title", "prompt", "style", "image_ratio"}) item.put(k, str(o, k));
                    items.add(item);
                }
                out.put("list", page(items, in, 10));
                break;
            }
            case "effects":
                out.put("aitool", data.get("effects"));
                break;
            case "works": {
                User u = auth(in);
                String tab = str(in, "name"), words = str(in, "wrods");
                JsonArray types = tab.isEmpty() ? null : data.getAsJsonObject("worksTabs").getAsJsonArray(tab);
                List<Work> mine = new ArrayList<>();
                for (int i = works.size() - 1; i >= 0; i--) {
                    Work w = works.get(i);
                    if (!w.bid.equals(u.bid) || !w.title.contains(words)) continue;
                    if (tab.isEmpty() || (types != null && types.contains(new JsonPrimitive(w.task_type)))) mine.add(w);
                }
                out.put("worklist", page(mine, in, 20));
                break;
            }
            case "aitask": {
                User u = auth(in);
                String prompt = requirePrompt(in);
                boolean fromImage = in.has("image");
                String image = fromImage ? saveImage(str(in, "image"), base) : base + "/files/blank.png";
                charge(u, "painting", "AI绘画");
                addWork(u, prompt, fromImage ? "2" : "1", fromImage ? "" : clean(str(in, "style")),
                        clean(str(in, "size")), image, "");
                break;
            }
            case "video": {
                User u = auth(in);
                String prompt = requirePrompt(in);
                boolean fromImage = in.has("image");
                if (fromImage) saveImage(str(in, "image"), base);
                charge(u, "video", "AI视频");
                addWork(u, prompt, fromImage ? "4" : "3", fromImage ? "" : clean(str(in, "style")),
                        clean(str(in, "size")), base + "/files/blank.png", base + "/files/video.mp4");
                break;
            }
            case "effecttask": {
                User u = auth(in);
                JsonObject tool = find(data.getAsJsonArray("effects"), "tool_tag", str(in, "tool_tag"));
                if (tool == null) throw new Refused("未知的特效");
                String image = saveImage(str(in, "image"), base);
                charge(u, "effect", str(tool, "tool_name"));
                addWork(u, str(tool, "tool_name"), "2", clean(str(in, "selected_style")), "", image, "");
                break;
            }
            case "points": {
                User u = auth(in);
                List<LedgerEntry> mine = new ArrayList<>();
                for (int i = ledger.size() - 1; i >= 0; i--) if (ledger.get(i).bid.equals(u.bid)) mine.add(ledger.get(i));
                out.put("moneylogs", page(mine, in, 15));
                break;
            }
            case "plans":
                out.put("membershipplan", data.get("plans"));
                out.put("agreement", data.get("agreement"));
                break;
            case "pay": {
                User u = auth(in);
                JsonObject plan = find(data.getAsJsonArray("plans"), "packgeid", str(in, "packgeid"));
                if (plan == null) throw new Refused("套餐不存在");
                String channel = str(in, "chargetype");
                if (!channel.equals("1") && !channel.equals("3")) throw new Refused("不支持的支付方式");
                Order o = new Order();
                o.orderId = "HB" + System.currentTimeMillis() + (nextOrder++);
                o.bid = u.bid;
                o.packgeid = str(plan, "packgeid");
                o.chargetype = channel;
                o.amount = str(plan, "current_price");
                o.createtime = now();
                orders.add(o);
                JsonObject pay = data.getAsJsonObject("pay");
                Map<String, String> wx = new LinkedHashMap<>();
                wx.put("appid", str(pay, "wx_appid"));
                wx.put("partnerid", str(pay, "wx_partnerid"));
                wx.put("prepayid", o.orderId);
                wx.put("noncestr", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
                wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.put("packtab", "Sign=WXPay");
                wx.put("sign", md5("appid=" + wx.get("appid") + "&noncestr=" + wx.get("noncestr") + "&package=Sign=WXPay"
                        + "&partnerid=" + wx.get("partnerid") + "&prepayid=" + o.orderId + "&timestamp=" + wx.get("timestamp")));
                out.put("zfb_orderInfo", "order_id=" + o.orderId + "&plan=" + o.packgeid + "&amount=" + o.amount);
                out.put("wx_orderInfo", wx);
                break;
            }
            case "version": {
                JsonObject app = data.getAsJsonObject("version").deepCopy();
                if (str(app, "download").startsWith("/")) app.addProperty("download", base + str(app, "download"));
                Map<String, Object> appInfo = new LinkedHashMap<>();
                appInfo.put("androidApp", app);
                out.put("appInfo", appInfo);
                break;
            }
            case "deregister": {
                User u = auth(in);
                users.remove(u.bid);
                tokens.values().removeIf(t -> t == u);
                break;
            }
            case "report": {
                User u = auth(in);
                Report r = new Report();
                r.content = clean(str(in, "content"));
                if (r.content.isEmpty()) throw new Refused("请输入内容");
                JsonElement images = in.get("images");
                if (images != null && images.isJsonPrimitive() && !images.getAsString().trim().isEmpty())
                    images = JsonParser.parseString(images.getAsString()); // an array sent as text
                if (images != null && images.isJsonArray())
                    for (JsonElement e : images.getAsJsonArray()) r.pictures.add(saveImage(e.getAsString(), base));
                r.bid = u.bid;
                r.createtime = now();
                reports.add(r);
                break;
            }
            default:
                throw new Refused("404", "未知接口");
        }
        return out;
    }

    // ---- helpers ----

    private User auth(JsonObject in) {
        User u = tokens.get(str(in, "token"));
        if (u == null) throw new Refused("10006", "登录已过期，请重新登录");
        return u;
    }

    private User findOrCreate(String login, String nickname) {
        for (User u : users.values()) if (u.login.equals(login)) return u;
        User u = new User();
        u.bid = String.valueOf(nextBid++);
        u.login = login;
        u.nickname = nickname;
        users.put(u.bid, u);
        u.balance = data.get("startBalance").getAsInt();
        addLedger(u, "新用户赠送", "1", u.balance);
        return u;
    }

    private String issueToken(User u) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, u);
        return token;
    }

    private void charge(User u, String task, String remark) {
        int cost = data.getAsJsonObject("costs").get(task).getAsInt();
        if (u.balance < cost) throw new Refused("积分不足");
        u.balance -= cost;
        addLedger(u, remark, "2", cost);
    }

    private void addLedger(User u, String remark, String accountingtype, int money) {
        LedgerEntry e = new LedgerEntry();
        e.bid = u.bid;
        e.remark = remark;
        e.accountingtype = accountingtype;
        e.money = String.valueOf(money);
        e.createtime = now();
        ledger.add(e);
    }

    /** The stand-in renderer: the work is done at once. */
    private void addWork(User u, String title, String taskType, String style, String ratio, String image, String info) {
        Work w = new Work();
        w.bid = u.bid;
        w.title = title;
        w.task_type = taskType;
        w.style = style;
        w.image_ratio = ratio;
        w.status = "2";
        w.result_image = image;
        w.result_info = info;
        works.add(w);
    }

    private static String requirePrompt(JsonObject in) {
        String prompt = clean(str(in, "prompt"));
        if (prompt.isEmpty()) throw new Refused("请输入文本描述");
        return prompt;
    }

    /** Decodes an uploaded picture (Android's Base64.DEFAULT wraps lines), stores it, returns its URL. */
    private String saveImage(String base64, String base) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refused("图片无效");
        }
        if (bytes.length == 0) throw new Refused("请上传照片");
        String ext = bytes.length > 1 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' ? ".png"
                : bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? ".jpg" : ".bin";
        String name = "upload-" + (nextFile++) + ext;
        files.put(name, bytes);
        return base + "/files/" + name;
    }

    private static <T> List<T> page(List<T> all, JsonObject in, int defaultSize) {
        int no = Math.max(1, num(in, "pageno", 1)), size = Math.max(1, num(in, "pagesize", defaultSize));
        long from = (long) (no - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int dflt) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Text that goes back out in JSON: the app unescapes the whole body before parsing, so no
     *  character that JSON would escape (quote, backslash, control, U+2028/9) may be stored. */
    private static String clean(String s) {
        return s.replaceAll("[\"\\\\\\p{Cntrl}\u2028\u2029]", " ").trim();
    }

    private static String now() { return LocalDateTime.now().format(TIME); }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
