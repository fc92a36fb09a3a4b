// Stand-in for the app's backend server, which cannot be had: written from the app's callers (paths, parameters and
// the JSON shapes they read). It keeps its own store in memory, loaded from stubs/server/data.json, and serves the
// pages in stubs/server/pages/ and the pictures in stubs/server/pic/. Its SMS gateway stand-in prints each code.
// A plain HTTP/1.1 loop on a ServerSocket rather than the JDK's HttpServer, because that one refuses request lines
// with raw characters (unencoded values the app concatenates into URLs).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer implements Runnable {
    static final File DIR = new File("stubs/server");
    static final int PAGE = 10;

    private final ServerSocket socket;
    private final JSONObject db;
    private final Map<String, String> sent = new HashMap<>();  // last code sent to each phone
    private final Map<String, String> codes = new HashMap<>(); // codes not used yet
    private final List<String> log = new ArrayList<>();         // access log: the request line of each request
    private final Random random = new Random();
    private int seq;
    private Thread acceptor;                                     // the thread of run()

    /** Starts the server on the port (0 = a free port) with the data of stubs/server/data.json. */
    public static BackendServer start(int port) throws IOException {
        JSONObject db;
        try {
            db = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("data.json: " + e.getMessage());
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        BackendServer b = new BackendServer(socket, db);
        b.acceptor = new Thread(b, "backend");
        b.acceptor.setDaemon(true);
        b.acceptor.start();
        return b;
    }

    private BackendServer(ServerSocket socket, JSONObject db) {
        this.socket = socket;
        this.db = db;
    }

    public String url() {
        return "http://localhost:" + socket.getLocalPort() + "/";
    }

    public String picUrl() {
        return url() + "pic/";
    }

    /** Closes the socket and waits for run() to end, as the socket may take one more connection until then. */
    public void stop() {
        try {
            socket.close();
            acceptor.join();
        } catch (IOException | InterruptedException e) {
            // already closed, or interrupted while waiting
        }
    }

    /** The last code the SMS gateway stand-in sent to this phone. */
    public synchronized String smsCode(String phone) {
        return sent.get(phone);
    }

    /** An error answer: {"msg":code,"reason":reason}. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    static Fail fail(String reason) {
        return new Fail("500", reason);
    }

    /** Accepts connections, one thread each. */
    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket c = socket.accept();
                new Thread("backend-request") {
                    @Override
                    public void run() {
                        serve(c);
                    }
                }.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One request per connection: the request line and headers read as raw bytes, then a Content-Length body. */
    private void serve(Socket c) {
        try (Socket s = c) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            synchronized (log) {
                log.add(line);
            }
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            if (a < 0) return;
            String method = line.substring(0, a), target = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body, num(headers.get("content-length"), 0));
            int q = target.indexOf('?');
            respond(s.getOutputStream(), method, decode(q < 0 ? target : target.substring(0, q)), q < 0 ? null : target.substring(q + 1),
                    headers.get("token"), new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void respond(OutputStream out, String method, String path, String query, String token, String body) throws IOException {
        path = path.substring(path.indexOf('/', path.startsWith("http") ? path.indexOf("//") + 2 : 0) + 1);
        try {
            if (path.startsWith("pic/")) {
                File dir = new File(DIR, "pic").getCanonicalFile(), f = new File(dir, path.substring(4)).getCanonicalFile();
                if (f.isFile() && f.getPath().startsWith(dir.getPath())) {
                    send(out, 200, "image/png", Files.readAllBytes(f.toPath()));
                } else {
                    send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.endsWith(".html")) {
                String page = page(path);
                send(out, page == null ? 404 : 200, "text/html;charset=UTF-8",
                        (page == null ? "<html><head><title>404</title></head><body>页面不存在</body></html>" : page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(query, p);
            if (method.equalsIgnoreCase("POST")) parse(body, p);
            Object result;
            try {
                result = api(path, p, token);
            } catch (Fail f) {
                result = J("msg", f.code, "reason", f.getMessage());
            }
            send(out, 200, result instanceof Long ? "text/plain" : "application/json;charset=UTF-8", result.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(out, 200, "application/json;charset=UTF-8", "{\"msg\":\"500\",\"reason\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object api(String path, Map<String, String> p, String token) throws Exception {
        switch (path) {
            // ---- start-up data
            case "common/getBaseData":
                return ok("cars", db.get("cars"), "fees", db.get("fees"), "cities", db.get("cities"),
                        "goodsTypes", db.get("goodsTypes"), "extraServices", db.get("extraServices"));
            case "appVersion/getAppVersion": {
                JSONObject v = copy(db.getJSONObject("appVersion"));
                return ok("appVersion", v.put("url", url() + v.getString("url")));
            }
            case "date/now":
                return System.currentTimeMillis();

            // ---- accounts
            case "user/login": {
                JSONObject u = find("users", "phoneNum", p.get("account"));
                if (u == null) throw fail("账号未注册");
                if (!u.getString("password").equals(p.get("password"))) throw fail("密码错误");
                if (u.getBoolean("isfreezed")) throw fail("账号已被冻结");
                String tk = UUID.randomUUID().toString().replace("-", "");
                u.getJSONArray("tokens").put(tk);
                u.put("deviceId", str(p, "deviceId"));
                return ok("userId", u.getString("id"), "approved", u.getBoolean("approved"), "token", tk,
                        "paypwdSet", !u.getString("paypwd").isEmpty(), "gesturepwdSet", !u.getString("gesturepwd").isEmpty(),
                        "gesturepwdOpened", u.getBoolean("gesturepwdOpened"));
            }
            case "user/register": {
                String phone = phone(p);
                if (find("users", "phoneNum", phone) != null) throw fail("该账号已注册");
                String pw = password(p);
                useCode(phone, p.get("code"));
                t("users").put(J("id", nextId("users"), "phoneNum", phone, "password", pw, "approved", false, "isfreezed", false,
                        "name", "", "idcard", "", "money", "0.00", "returnMoney", "0.00", "paypwd", "", "gesturepwd", "",
                        "gesturepwdOpened", false, "deviceId", "", "tokens", new JSONArray()));
                return ok();
            }
            case "user/forgetPwd": {
                JSONObject u = find("users", "phoneNum", phone(p));
                if (u == null) throw fail("账号未注册");
                String pw = password(p);
                useCode(u.getString("phoneNum"), p.get("code"));
                u.put("password", pw);
                return ok();
            }
            case "user/checkphonenumoraccount":
                // "500" tells the app that the phone is not registered
                if (find("users", "phoneNum", p.get("phoneNum")) == null) throw new Fail("500", "账号未注册");
                return ok();
            case "phoneMessage/user/getCode": {
                String phone = phone(p), code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
                sent.put(phone, code);
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok();
            }
            case "user/checkCode":
                useCode(p.get("phoneNum"), p.get("code"));
                return ok();
            case "user/boundDeviceId": {
                JSONObject u = find("users", "phoneNum", p.get("account"));
                if (u == null) throw fail("账号未注册");
                user(u.getString("id"), token);
                u.put("deviceId", str(p, "deviceId"));
                return ok("isfreezed", u.getBoolean("isfreezed"));
            }
            case "user/authentication": {
                JSONObject u = user(p.get("id"), token);
                if (str(p, "name").isEmpty()) throw fail("请输入姓名");
                if (!str(p, "idcard").matches("\\d{17}[\\dXx]")) throw fail("身份证号码有误");
                u.put("approved", true).put("name", p.get("name")).put("idcard", p.get("idcard"));
                return ok();
            }
            case "user/getUserById": {
                JSONObject u = user(p.get("userId"), token);
                return ok("user", J("id", u.getString("id"), "phoneNum", u.getString("phoneNum"), "role", "user",
                        "name", u.getString("name"), "approved", u.getBoolean("approved"),
                        "money", u.getString("money"), "returnMoney", u.getString("returnMoney")));
            }
            case "user/setPaypwd": {
                JSONObject u = user(p.get("id"), token);
                String pay = p.get("paypwd"), ges = p.get("gesturepwd"), open = p.get("gesturepwdOpened");
                if (pay == null && ges == null && open == null) throw fail("参数错误");
                if (pay != null && !pay.matches("\\d+")) throw fail("支付密码格式有误");
                if (ges != null && ges.isEmpty()) throw fail("手势密码不能为空");
                if ("true".equals(open) && ges == null && u.getString("gesturepwd").isEmpty()) throw fail("请先设置手势密码");
                if (pay != null) u.put("paypwd", pay);
                if (ges != null) u.put("gesturepwd", ges);
                if (open != null) u.put("gesturepwdOpened", "true".equals(open));
                return ok();
            }
            case "user/checkPayowd": {
                JSONObject u = user(p.get("userId"), token);
                if (u.getString("paypwd").isEmpty()) throw fail("尚未设置支付密码");
                if (!u.getString("paypwd").equals(p.get("paypwd"))) throw fail("支付密码错误");
                return ok();
            }

            // ---- orders
            case "user/manifest/add":
                return addManifest(user(p.get("userId"), token), p);
            case "user/manifest/getByManifestQuery": {
                JSONObject u = user(p.get("userId"), token);
                String status = str(p, "status");
                if (!status.matches("incomplete|complete|cancel")) throw fail("参数错误");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : rows("manifests")) {
                    if (m.getString("userId").equals(u.getString("id")) && m.getString("status").equals(status)) list.add(0, view(m)); // newest first
                }
                return ok("manifests", page(list, num(p.get("page"), 1), PAGE));
            }
            case "user/manifest/getById":
                return ok("manifest", view(manifest(p.get("manifestId"), token)));
            case "user/manifest/getManifestDriverInfo": {
                JSONObject m = manifest(p.get("manifestId"), token);
                return ok("driver", driver(onOrder(m, p.get("driverId"))));
            }
            case "user/manifest/delete": {
                JSONObject m = manifest(p.get("manifestId"), token);
                if (!m.getString("status").equals("incomplete")) throw fail("订单无法取消");
                for (JSONObject d : rows(m.getJSONArray("drivers"))) {
                    if (!d.getString("goodStatus").equals("untaken")) throw fail("司机已揽件，无法取消");
                }
                m.put("status", "cancel").put("cancleReason", str(p, "cancleReason"));
                double paid = m.getDouble("paid");
                if (paid > 0) {
                    boolean balance = m.getString("payType").equals("YU_E_PAY");
                    if (balance) {
                        JSONObject u = find("users", "id", m.getString("userId"));
                        u.put("money", fmt(u.getDouble("money") + paid));
                    }
                    trade(m.getString("userId"), "refund", balance ? "YU_E_REFUND" : "ALI_REFUND", paid, m.getString("out_trade_no"), 0);
                }
                JSONObject c = find("coupons", "id", m.getString("couponId"));
                if (c != null) c.put("used", false).remove("manifestId");
                return ok();
            }
            case "evaluation/add": {
                JSONObject u = user(p.get("userId"), token), m = manifest(p.get("manifestId"), token), d = onOrder(m, p.get("driverId"));
                if (!d.getString("goodStatus").equals("complete")) throw fail("订单尚未完成");
                if (d.getBoolean("evaluated")) throw fail("已评价");
                double score = amount(p.get("score"));
                if (score < 1 || score > 5) throw fail("请评分");
                d.put("evaluated", true).put("score", p.get("score"));
                t("evaluations").put(J("id", nextId("evaluations"), "userId", u.getString("id"), "manifestId", m.getString("id"),
                        "driverId", d.getString("driverId"), "score", p.get("score"), "content", str(p, "content"), "dateTime", now()));
                return ok();
            }
            case "complaint/add": {
                JSONObject u = user(p.get("userId"), token), m = manifest(p.get("manifestId"), token), d = onOrder(m, p.get("driverId"));
                if (str(p, "content").replace(",", "").trim().isEmpty()) throw fail("请录入投诉详情");
                t("complaints").put(J("id", nextId("complaints"), "userId", u.getString("id"), "manifestId", m.getString("id"),
                        "driverId", d.getString("driverId"), "content", p.get("content"), "dateTime", now()));
                return ok();
            }
            case "feedback/add": {
                JSONObject u = user(p.get("userId"), token);
                if (str(p, "content").isEmpty()) throw fail("请录入反馈内容");
                t("feedback").put(J("id", nextId("feedback"), "userId", u.getString("id"), "content", p.get("content"),
                        "version", str(p, "version"), "cilentType", str(p, "cilentType"), "dateTime", now()));
                return ok();
            }

            // ---- routes
            case "lbs/getRoute": {
                double[][] c = points(p);
                if (c == null) return J("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
                int[] ord = new int[c.length];
                for (int i = 0; i < ord.length; i++) ord[i] = i;
                return J("status", "1", "info", "OK", "infocode", "10000",
                        "route", J("paths", new JSONArray().put(J("distance", Math.round(length(c, ord))))));
            }
            case "lbs/optimizeRoute":
                return optimize(p);

            // ---- payments and balance
            case "pay/app/create/order": {
                JSONObject u = user(p.get("userId"), token);
                String bill = str(p, "billType"), kind, subject;
                double amount;
                if (bill.equals("income")) {
                    amount = amount(p.get("price"));
                    if (amount <= 0 || amount >= 100000) throw fail("充值金额有误");
                    kind = "recharge";
                    subject = "账户充值";
                } else if (bill.equals("out")) {
                    amount = newManifest(u, p).getDouble("budgetaryCharges");
                    if (amount <= 0) throw fail("订单金额有误");
                    kind = "order";
                    subject = "订单支付";
                } else {
                    throw fail("参数错误");
                }
                String no = tradeNo();
                t("payments").put(J("out_trade_no", no, "userId", u.getString("id"), "kind", kind, "amount", fmt(amount), "used", false));
                return ok("orderInfo", orderInfo(no, amount, subject), "out_trade_no", no);
            }
            case "pay/app/charge": {
                JSONObject pay = payment(p.get("out_trade_no"), "recharge"), u = user(pay.getString("userId"), token);
                if (!pay.getBoolean("used")) {
                    double amount = pay.getDouble("amount"), bonus = 0;
                    for (JSONObject s : rows("scales")) {
                        if (amount >= s.getDouble("doorsill") && amount <= s.getDouble("ceiling")) bonus = Math.max(bonus, s.getDouble("limit"));
                    }
                    u.put("money", fmt(u.getDouble("money") + amount)).put("returnMoney", fmt(u.getDouble("returnMoney") + bonus));
                    pay.put("used", true).put("trade_no", str(p, "trade_no"));
                    trade(u.getString("id"), "income", "ALI_PAY", amount, pay.getString("out_trade_no"), bonus);
                }
                return ok("money", u.getString("money"), "returnMoney", u.getString("returnMoney"));
            }
            case "pay/create/tip/order": {
                JSONObject u = user(p.get("userId"), token), m = manifest(p.get("manifestId"), token), d = onOrder(m, p.get("driverId"));
                if (!d.getString("goodStatus").equals("complete")) throw fail("司机尚未完成配送");
                double tip = amount(p.get("tip"));
                if (tip <= 0) throw fail("请输入小费金额");
                String payType = str(p, "payType");
                if (payType.equals("YU_E_PAY")) {
                    payPassword(u, p);
                    debit(u, tip);
                    addTip(m, d, tip, "YU_E_PAY", tradeNo());
                    return ok();
                }
                if (!payType.equals("ALI_PAY")) throw fail("请选择支付方式");
                String no = tradeNo();
                t("payments").put(J("out_trade_no", no, "userId", u.getString("id"), "kind", "tip", "amount", fmt(tip), "used", false,
                        "manifestId", m.getString("id"), "driverId", d.getString("driverId")));
                return ok("orderInfo", orderInfo(no, tip, "小费"), "out_trade_no", no);
            }
            case "pay/notify/tip/order": {
                JSONObject pay = payment(p.get("out_trade_no"), "tip");
                user(pay.getString("userId"), token);
                if (!pay.getBoolean("used")) {
                    JSONObject m = find("manifests", "id", pay.getString("manifestId"));
                    pay.put("used", true).put("trade_no", str(p, "trade_no"));
                    addTip(m, onOrder(m, pay.getString("driverId")), pay.getDouble("amount"), "ALI_PAY", pay.getString("out_trade_no"));
                }
                return ok();
            }
            case "scale/getAll":
                return ok("scales", db.get("scales"));
            case "tradeRecord/getByQuery": {
                JSONObject u = user(p.get("userId"), token);
                String bill = str(p, "billType");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject r : rows("tradeRecords")) {
                    String b = r.getString("billType");
                    // tips are payments too, so they are listed with "out"
                    if (r.getString("userId").equals(u.getString("id")) && (b.equals(bill) || bill.equals("out") && b.equals("tip"))) list.add(0, r);
                }
                return ok("tradeRecords", page(list, num(p.get("page"), 1), PAGE));
            }

            // ---- coupons
            case "coupon/getAvailableCoupons": {
                JSONObject u = user(p.get("userId"), token);
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : rows("coupons")) {
                    if (c.getString("userId").equals(u.getString("id")) && !c.getBoolean("used") && c.getString("validtime").compareTo(today) >= 0) list.add(0, c);
                }
                return ok("coupons", page(list, num(p.get("page"), 1), PAGE));
            }
            case "couponManager/convert": {
                JSONObject u = user(p.get("user_id"), token), r = find("redeemCodes", "code", p.get("redeemCode"));
                if (r == null) throw fail("兑换码无效");
                if (r.getBoolean("used")) throw fail("兑换码已使用");
                JSONObject c = copy(r.getJSONObject("coupon"));
                c.put("id", nextId("coupons")).put("userId", u.getString("id")).put("used", false)
                        .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
                t("coupons").put(c);
                r.put("used", true).put("userId", u.getString("id"));
                return ok();
            }
            case "xiangtaomanage/couponManager/ramdom":
                // the address in a coupon QR code: hands out the next redeem code nobody has had yet
                for (JSONObject r : rows("redeemCodes")) {
                    if (!r.getBoolean("used") && !r.optBoolean("given")) {
                        r.put("given", true);
                        return ok("code", r.getString("code"));
                    }
                }
                throw fail("优惠券已领完");

            // ---- announcements and FAQ
            case "announcement/getByPage": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : rows("announcements")) {
                    list.add(0, J("id", a.getString("id"), "title", a.getString("title"), "picture", a.getString("picture"),
                            "date", a.getString("date"), "content", "notice/" + a.getString("id") + ".html"));
                }
                return ok("announcements", page(list, num(p.get("page"), 1), PAGE));
            }
            case "question/getCategories":
                return ok("categories", db.get("questionCategories"));
            case "question/getQuestionsByQuery": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject q : rows("questions")) {
                    if (q.getString("code").equals(p.get("code"))) list.add(q);
                }
                return ok("questions", page(list, num(p.get("page"), 1), num(p.get("size"), PAGE)));
            }
            default:
                throw new Fail("404", "接口不存在");
        }
    }

    // ---- orders

    /** user/manifest/add: checks the order and its payment, then stores it (once per waybill). */
    private JSONObject addManifest(JSONObject u, Map<String, String> p) throws Exception {
        String uid = u.getString("id");
        JSONObject old = find("manifests", "waybill", p.get("waybill"));
        if (old != null && old.getString("userId").equals(uid)) return ok("manifestId", old.getString("id")); // a repeated request
        JSONObject m = newManifest(u, p), coupon = null;
        double amount = m.getDouble("budgetaryCharges");
        String couponId = str(p, "couponId");
        if (!couponId.isEmpty()) {
            coupon = find("coupons", "id", couponId);
            if (coupon == null || !coupon.getString("userId").equals(uid) || coupon.getBoolean("used")) throw fail("优惠券不可用");
        }
        String payType = str(p, "payType"), no;
        if (payType.equals("YU_E_PAY")) {
            payPassword(u, p);
            debit(u, amount);
            no = tradeNo();
        } else if (payType.equals("ALI_PAY")) {
            no = str(p, "out_trade_no");
            if (no.isEmpty()) {
                if (amount > 0) throw fail("订单未支付");
            } else {
                JSONObject pay = find("payments", "out_trade_no", no);
                if (pay == null || !pay.getString("kind").equals("order") || !pay.getString("userId").equals(uid) || pay.getBoolean("used")) {
                    throw fail("支付信息有误");
                }
                pay.put("used", true).put("trade_no", str(p, "trade_no"));
                amount = pay.getDouble("amount");
            }
        } else {
            throw fail("请选择支付方式");
        }
        if (coupon != null) coupon.put("used", true).put("manifestId", m.getString("id"));
        m.put("payType", payType).put("out_trade_no", no).put("paid", fmt(amount)).put("couponId", couponId);
        if (amount > 0) trade(uid, "out", payType, amount, no, 0);
        t("manifests").put(m);
        return ok("manifestId", m.getString("id"));
    }

    /** Builds an order from the parameters of user/manifest/add (also checks those of pay/app/create/order). */
    private JSONObject newManifest(JSONObject u, Map<String, String> p) throws Exception {
        if (u.getBoolean("isfreezed")) throw fail("账号已被冻结");
        if (!u.getBoolean("approved")) throw fail("请先实名认证");
        String type = str(p, "manifestCategory");
        if (!type.matches("freight|move")) throw fail("订单类型有误");
        JSONArray cars = new JSONArray(), stations = new JSONArray(), mivas = new JSONArray(), categories = new JSONArray();
        for (int k = 0; p.containsKey("manifestCars[" + k + "].num"); k++) {
            JSONObject car = find("cars", "id", p.get("manifestCars[" + k + "].carCategoryId"));
            int n = num(p.get("manifestCars[" + k + "].num"), 0);
            if (car == null || n <= 0) throw fail("车辆信息有误");
            cars.put(J("carCategoryId", car.getString("id"), "category", car.getString("name"), "num", String.valueOf(n)));
        }
        if (cars.length() == 0) throw fail("请选择车辆");
        for (int i = 0; p.containsKey("manifestStations[" + i + "].stationName"); i++) {
            String s = "manifestStations[" + i + "].";
            coordinate(p.get(s + "longitude"));
            coordinate(p.get(s + "latitude"));
            stations.put(J("stationName", p.get(s + "stationName"), "detailedEndAddress", str(p, s + "detailedEndAddress"),
                    "longitude", p.get(s + "longitude"), "latitude", p.get(s + "latitude"),
                    "receiver", str(p, s + "receiver"), "receiverPhoneNum", str(p, s + "receiverPhoneNum")));
        }
        if (stations.length() == 0) throw fail("请填写收货地址");
        if (str(p, "startPoint").isEmpty()) throw fail("请填写发货地址");
        coordinate(p.get("startLon"));
        coordinate(p.get("startLat"));
        if (type.equals("freight")) {
            JSONObject g = find("goodsTypes", "id", p.get("infos[0].categoryId"));
            if (g == null) throw fail("请选择货物类型");
            categories.put(J("categoryId", g.getString("id"), "categoryName", g.getString("name")));
        }
        for (int l = 0; p.containsKey("manifestMivas[" + l + "].mivasId"); l++) {
            JSONObject e = find("extraServices", "id", p.get("manifestMivas[" + l + "].mivasId"));
            if (e == null || !e.getString("type").equals(type)) throw fail("附加服务有误");
            mivas.put(J("mivasId", e.getString("id"), "typeCode", e.getString("typeCode"), "mivasName", e.getString("name"),
                    "floors", str(p, "manifestMivas[" + l + "].floors")));
        }
        String time = str(p, "appointmentTime"), dateTime = time;
        if (time.isEmpty()) throw fail("请选择用车时间");
        try {
            dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new SimpleDateFormat("yyyy/MM/dd H:m", Locale.ROOT).parse(time));
        } catch (java.text.ParseException e) {
            // kept as sent
        }
        double charges = amount(p.get("budgetaryCharges"));
        if (charges < 0) throw fail("订单金额有误");
        String waybill = str(p, "waybill");
        return J("id", nextId("manifests"), "userId", u.getString("id"), "waybill", waybill.isEmpty() ? tradeNo() : waybill,
                "status", "incomplete", "manifestCategory", type, "startPoint", p.get("startPoint"),
                "startLon", p.get("startLon"), "startLat", p.get("startLat"), "city", str(p, "city"),
                "detailedStartAddress", str(p, "detailedStartAddress"), "sender", str(p, "sender"), "senderPhoneNum", str(p, "senderPhoneNum"),
                "appointmentTime", time, "dateTime", dateTime, "budgetaryCharges", fmt(charges), "totalMileage", str(p, "totalMileage"),
                "comment", str(p, "comment"), "tip", str(p, "tip"), "kickbackfee", str(p, "kickbackfee"), "totalMivasfee", str(p, "totalMivasfee"),
                "payType", "", "out_trade_no", "", "paid", "0.00", "couponId", "",
                "manifestCars", cars, "categories", categories, "mivas", mivas, "manifestStations", stations, "drivers", new JSONArray());
    }

    /** An order as the app reads it: drivers with their details, cars with how many drivers have taken them. */
    private JSONObject view(JSONObject m) throws Exception {
        JSONObject v = copy(m);
        JSONArray drivers = new JSONArray();
        for (JSONObject d : rows(m.getJSONArray("drivers"))) drivers.put(driver(d));
        for (JSONObject car : rows(v.getJSONArray("manifestCars"))) {
            int n = 0;
            for (int i = 0; i < drivers.length(); i++) {
                if (drivers.getJSONObject(i).getString("carCategoryId").equals(car.getString("carCategoryId"))) n++;
            }
            car.put("existingNum", String.valueOf(n));
        }
        return v.put("drivers", drivers);
    }

    /** A driver on an order: the driver's record joined with his state on that order. */
    private JSONObject driver(JSONObject onOrder) throws Exception {
        JSONObject d = copy(find("drivers", "id", onOrder.getString("driverId")));
        for (Iterator<String> it = onOrder.keys(); it.hasNext(); ) {
            String k = it.next();
            d.put(k, onOrder.get(k));
        }
        return d.put("category", find("cars", "id", d.getString("carCategoryId")).getString("name"));
    }

    private JSONObject manifest(String id, String token) throws Exception {
        JSONObject m = find("manifests", "id", id);
        if (m == null) throw fail("订单不存在");
        user(m.getString("userId"), token);
        return m;
    }

    private JSONObject onOrder(JSONObject m, String driverId) throws Exception {
        for (JSONObject d : rows(m.getJSONArray("drivers"))) {
            if (d.getString("driverId").equals(driverId)) return d;
        }
        throw fail("司机不存在");
    }

    private void addTip(JSONObject m, JSONObject d, double tip, String payType, String no) throws Exception {
        d.put("tips", fmt(d.getDouble("tips") + tip));
        m.put("budgetaryCharges", fmt(m.getDouble("budgetaryCharges") + tip));
        trade(m.getString("userId"), "tip", payType, tip, no, 0);
    }

    // ---- money

    private void payPassword(JSONObject u, Map<String, String> p) throws Exception {
        String g = str(p, "gesturepwd");
        if (!g.isEmpty()) {
            if (!g.equals(u.getString("gesturepwd"))) throw fail("手势密码错误");
        } else {
            if (u.getString("paypwd").isEmpty()) throw fail("请先设置支付密码");
            if (!u.getString("paypwd").equals(p.get("paypwd"))) throw fail("支付密码错误");
        }
    }

    /** Takes the amount from the balance: the money first, then the bonus (returnMoney). */
    private void debit(JSONObject u, double amount) throws Exception {
        double money = u.getDouble("money"), bonus = u.getDouble("returnMoney"), fromMoney = Math.min(money, amount);
        if (money + bonus < amount - 0.001) throw fail("账户余额不足");
        u.put("money", fmt(money - fromMoney)).put("returnMoney", fmt(bonus - (amount - fromMoney)));
    }

    private void trade(String userId, String billType, String payType, double price, String no, double limit) throws Exception {
        t("tradeRecords").put(J("id", nextId("tradeRecords"), "userId", userId, "out_trade_no", no, "orderPrice", fmt(price),
                "dateTime", now(), "payType", payType, "billType", billType, "limit", fmt(limit)));
    }

    private JSONObject payment(String no, String kind) throws Exception {
        JSONObject pay = find("payments", "out_trade_no", no);
        if (pay == null || !pay.getString("kind").equals(kind)) throw fail("交易不存在");
        return pay;
    }

    /** The order string handed to the Alipay SDK. */
    private String orderInfo(String no, double amount, String subject) throws Exception {
        String biz = J("out_trade_no", no, "total_amount", fmt(amount), "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toString();
        // The string carries no sign parameter, unlike an order string from an Alipay merchant
        // server, which adds a sign computed with the RSA2 key that sign_type names.
        return "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + URLEncoder.encode(now(), "UTF-8") + "&version=1.0";
    }

    private String tradeNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%04d", ++seq % 10000);
    }

    // ---- routes

    /** The stops of ?data=[{"lat":..,"lon":..},...] as {lat, lon}, or null when fewer than two. */
    private static double[][] points(Map<String, String> p) {
        try {
            JSONArray a = new JSONArray(str(p, "data"));
            double[][] c = new double[a.length()][];
            for (int i = 0; i < c.length; i++) c[i] = new double[]{a.getJSONObject(i).getDouble("lat"), a.getJSONObject(i).getDouble("lon")};
            return c.length < 2 ? null : c;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double metres(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]), dla = la2 - la1, dlo = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double length(double[][] c, int[] ord) {
        double s = 0;
        for (int i = 1; i < ord.length; i++) s += metres(c[ord[i - 1]], c[ord[i]]);
        return s;
    }

    private double bestLength;
    private int[] bestOrder;

    /** Tries every order of the stops after the start (up to 9 stops in all), keeping the shortest. */
    private void search(double[][] c, int[] ord, boolean[] used, int k, double len) {
        if (len >= bestLength) return;
        if (k == ord.length) {
            bestLength = len;
            bestOrder = ord.clone();
            return;
        }
        for (int i = 1; i < c.length; i++) {
            if (!used[i]) {
                used[i] = true;
                ord[k] = i;
                search(c, ord, used, k + 1, len + metres(c[ord[k - 1]], c[i]));
                used[i] = false;
            }
        }
    }

    /** lbs/optimizeRoute; written by hand so that lat and lon always carry a decimal point. */
    private String optimize(Map<String, String> p) throws Exception {
        double[][] c = points(p);
        if (c == null) throw fail("路线信息有误");
        JSONArray a = new JSONArray(p.get("data"));
        int[] ord = new int[c.length];
        for (int i = 0; i < ord.length; i++) ord[i] = i;
        bestLength = length(c, ord);
        bestOrder = ord;
        if (c.length <= 9) search(c, new int[c.length], new boolean[c.length], 1, 0);
        StringBuilder sb = new StringBuilder("{\"msg\":\"200\",\"distance\":" + Math.round(bestLength) + ",\"order\":[");
        for (int i = 0; i < bestOrder.length; i++) {
            JSONObject s = a.getJSONObject(bestOrder[i]), o = new JSONObject();
            for (String k : new String[]{"address", "content", "addressdetail", "city", "name", "phone"}) o.put(k, s.optString(k));
            sb.append(i > 0 ? "," : "").append("{\"lat\":").append(c[bestOrder[i]][0]).append(",\"lon\":").append(c[bestOrder[i]][1])
                    .append(",").append(o.toString().substring(1));
        }
        return sb.append("]}").toString();
    }

    // ---- pages

    private String page(String path) throws Exception {
        if (path.startsWith("notice/")) {
            JSONObject a = find("announcements", "id", path.substring(7, path.length() - 5));
            if (a == null) return null;
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.getString("title") + "</title></head><body><h3>"
                    + a.getString("title") + "</h3><p>" + a.getString("date") + "</p><p>" + a.getString("body") + "</p></body></html>";
        }
        File f = new File(DIR, "pages/" + path);
        return path.contains("/") || !f.isFile() ? null : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // ---- store and parameters

    private JSONObject user(String id, String token) throws Exception {
        JSONObject u = find("users", "id", id);
        if (u == null) throw fail("用户不存在");
        JSONArray tokens = u.getJSONArray("tokens");
        for (int i = 0; i < tokens.length(); i++) {
            if (tokens.getString(i).equals(token)) return u;
        }
        throw new Fail("401", "登录已失效，请重新登录");
    }

    private void useCode(String phone, String code) {
        if (code == null || phone == null || !code.equals(codes.get(phone))) throw fail("验证码错误");
        codes.remove(phone);
    }

    private static String phone(Map<String, String> p) {
        String phone = str(p, "phoneNum");
        if (!phone.matches("1\\d{10}")) throw fail("手机号码有误");
        return phone;
    }

    private static String password(Map<String, String> p) {
        String pw = str(p, "password");
        if (pw.length() < 6) throw fail("密码不能少于6位");
        return pw;
    }

    private JSONArray t(String table) throws JSONException {
        if (!db.has(table)) db.put(table, new JSONArray());
        return db.getJSONArray(table);
    }

    private List<JSONObject> rows(String table) throws JSONException {
        return rows(t(table));
    }

    private static List<JSONObject> rows(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        if (value == null) return null;
        for (JSONObject o : rows(table)) {
            if (value.equals(o.optString(key, null))) return o;
        }
        return null;
    }

    private String nextId(String table) throws JSONException {
        int max = 0;
        for (JSONObject o : rows(table)) max = Math.max(max, Integer.parseInt(o.getString("id")));
        return String.valueOf(max + 1);
    }

    /** One page of a list: {"totalPage","totalAmount","data"}. */
    private static JSONObject page(List<JSONObject> all, int page, int size) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) data.put(all.get(i));
        return J("totalPage", (all.size() + size - 1) / size, "totalAmount", all.size(), "data", data);
    }

    static JSONObject J(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject ok(Object... kv) throws JSONException {
        return J(kv).put("msg", "200");
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    static int num(String s, int dflt) {
        try {
            return s == null || s.isEmpty() ? dflt : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw fail("参数错误");
        }
    }

    static double amount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            throw fail("金额有误");
        }
    }

    static void coordinate(String s) {
        try {
            Double.parseDouble(s);
        } catch (RuntimeException e) {
            throw fail("地址坐标有误");
        }
    }

    static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** Splits a query or form body; decodes %XX as UTF-8 and keeps raw characters as they are. The first value wins. */
    static void parse(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i));
            if (!p.containsKey(k)) p.put(k, i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 256) {
                b.write(c); // a raw byte of the request line
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        for (int c; n > 0 && (c = in.read()) >= 0; n--) out.write(c);
    }

    /** A line up to CRLF, each byte kept as one character. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
