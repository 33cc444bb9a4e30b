/*
 * STAND-IN for the app's own back end, the translate API server (BasicConfig.SERVER_URL,
 * paths translate/api/... and translate/i/NAME), which is not available.
 *
 * A small working replacement on the JDK's HTTP server: in-memory users, tickets, orders,
 * account records and uploaded images; languages from stubs/server/languages.txt.
 * Forms arrive url-encoded (read only under that Content-Type), uploads as multipart/form-data.
 * Answers are JSON: success {"code":0,"message":...,"data":...}, failure {"code":-1,"message":...}.
 * The "key" and "apiVer" parameters are not checked. Charges (pay/start, recharge, transfer)
 * stay unpaid.
 *
 * Alone:      java -cp DIR com.cydanex.translator.server.TranslateServer [port]
 * In-process: TranslateServer s = TranslateServer.start(0); s.baseUrl(); s.stop();
 */
package com.cydanex.translator.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TranslateServer {

    // Config's order states
    static final String STATE_OPEN = "1";
    static final String STATE_UNPAID = "2";
    static final String STATE_PAID = "3";
    static final String STATE_COMPLETED = "4";
    static final String STATE_EVALUATED = "5";
    static final String STATE_EXPIRED = "6";
    static final String STATUS_NORMAL = "0";
    static final String STATUS_CANCELLED = "-1";

    /** an open order nobody grabbed expires this long after its start (or creation) */
    static final long EXPIRE_MILLIS = 24L * 60 * 60 * 1000;

    static final String API = "/translate/api/";
    static final String IMG = "/translate/i/";

    static class User {
        int id;
        String phone, nickName, password, role;
        int sex = 0;
        double balance = 0;
        String profileImage = ""; // name under translate/i/
        String preferLanguages = "";
        String realName = "", identity = "", identityImage = "";
    }

    static class Order {
        int id;
        String orderNo;
        String state = STATE_OPEN;
        String status = STATUS_NORMAL;
        double price;
        String orderType;
        String payType = ""; // "0" balance, "1" alipay, "2" wx
        int languageId;
        int duration;
        long createTime, updateTime;
        Long startTime; // null: an order now
        String score = "";
        User offer, receive;
    }

    static class Record {
        String type;
        double price;
        long time;

        Record(String type, double price, long time) {
            this.type = type;
            this.price = price;
            this.time = time;
        }
    }

    static class Charge {
        String id, orderNo, channel, subject;
        double amount;
        long created;
    }

    static class Language {
        int id;
        String name;
        double price;
    }

    static class FilePart {
        String fileName, contentType;
        byte[] data;
    }

    static class Image {
        String contentType;
        byte[] data;
    }

    static class Req {
        String host;
        Map<String, String> fields = new HashMap<String, String>();
        Map<String, FilePart> files = new HashMap<String, FilePart>();

        String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private HttpServer httpServer;
    private ExecutorService executor;

    private final List<Language> languages;
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, User> tickets = new HashMap<String, User>();
    private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
    private final Map<Integer, List<Record>> records = new HashMap<Integer, List<Record>>();
    private final Map<String, Image> images = new HashMap<String, Image>();
    private final List<String> feedbacks = new ArrayList<String>();
    private int nextUserId = 1, nextOrderId = 1, nextSeq = 1;

    private TranslateServer(List<Language> languages) {
        this.languages = languages;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static TranslateServer start(int port) throws IOException {
        TranslateServer s = new TranslateServer(loadLanguages());
        s.httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "translate-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.httpServer.setExecutor(s.executor);
        final TranslateServer server = s;
        s.httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                server.handle(ex);
            }
        });
        s.httpServer.start();
        return s;
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for the translate.server setting */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        TranslateServer s = start(port);
        System.out.println("translate server stand-in on " + s.baseUrl());
        Object forever = new Object();
        synchronized (forever) {
            try {
                forever.wait();
            } catch (InterruptedException e) {
                s.stop();
            }
        }
    }

    // ---- test helpers (seed nothing by themselves) ----

    /** Sets the balance of the user with this phone and role; false when there is none. */
    public synchronized boolean seedBalance(String phone, String role, double balance) {
        User u = findUser(phone, role);
        if (u == null) {
            return false;
        }
        u.balance = money(balance);
        return true;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(IMG)) {
                serveImage(ex, URLDecoder.decode(path.substring(IMG.length()), "UTF-8"));
                return;
            }
            if (!path.startsWith(API)) {
                send(ex, 404, "application/json; charset=UTF-8",
                        Json.write(fail("not found: " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = parseRequest(ex);
            String answer;
            synchronized (this) {
                answer = api(path.substring(API.length()), req);
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=UTF-8",
                        Json.write(fail("not found: " + path)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    Json.write(fail("server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Image img;
        synchronized (this) {
            img = images.get(name);
        }
        if (img == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, img.contentType, img.data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static Req parseRequest(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.host = ex.getRequestHeaders().getFirst("Host");
        URI uri = ex.getRequestURI();
        parseUrlEncoded(uri.getRawQuery(), req.fields);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Multipart.parse(body, type, req);
        } else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.fields);
        }
        return req;
    }

    static void parseUrlEncoded(String s, Map<String, String> out) throws IOException {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ---- API ----

    /** The answer for one API path (under translate/api/), or null for an unknown path. */
    private String api(String path, Req r) {
        long now = System.currentTimeMillis();
        expireOrders(now);
        // calls without a ticket
        if ("account/login".equals(path)) {
            return Json.write(login(r));
        } else if ("account/register".equals(path)) {
            return Json.write(register(r));
        } else if ("account/password/forget".equals(path)) {
            return Json.write(forgetPassword(r));
        } else if ("language/getLanguage".equals(path)) {
            return Json.write(getLanguage());
        }
        if (!isKnown(path)) {
            return null;
        }
        User u = tickets.get(r.get("ticket"));
        if (u == null) {
            return Json.write(fail("登录已失效，请重新登录"));
        }
        Map<String, Object> a;
        if ("account/signout".equals(path)) {
            tickets.remove(r.get("ticket"));
            a = ok("已退出", new LinkedHashMap<String, Object>());
        } else if ("account/getOnlineUser".equals(path)) {
            a = ok(String.valueOf(onlineTranslators()));
        } else if ("account/getBalance".equals(path)) {
            a = ok(String.valueOf(u.balance));
        } else if ("account/nickName/modify".equals(path)) {
            a = modifyNickName(u, r);
        } else if ("account/sex/modify".equals(path)) {
            a = modifySex(u, r);
        } else if ("account/uploadProfileImg".equals(path)) {
            a = uploadProfileImg(u, r);
        } else if ("account/identity".equals(path)) {
            a = identity(u, r);
        } else if ("account/preferLanguage/set".equals(path)) {
            a = preferLanguage(u, r);
        } else if ("order/create".equals(path)) {
            a = createOrder(u, r, now);
        } else if ("order/cancel".equals(path)) {
            a = cancelOrder(u, r, now);
        } else if ("order/queryUngrapNum".equals(path)) {
            a = ungrabNum();
        } else if ("order/queryUngrapOrder".equals(path)) {
            a = ungrabOrders(r);
        } else if ("order/grab".equals(path)) {
            a = grab(u, r, now);
        } else if ("order/getOrderList".equals(path)) {
            a = orderList(u, r);
        } else if ("order/pay/balance".equals(path)) {
            a = payByBalance(u, r, now);
        } else if ("order/pay/start".equals(path)) {
            a = payStart(u, r, now);
        } else if ("order/complete".equals(path)) {
            a = complete(u, r, now);
        } else if ("order/evaluate".equals(path)) {
            a = evaluate(u, r, now);
        } else if ("order/account/recharge".equals(path)) {
            a = recharge(u, r, now);
        } else if ("order/account/transfer".equals(path)) {
            a = transferCharge(u, r, now);
        } else if ("order/account/transfer/balance".equals(path)) {
            a = transferByBalance(u, r, now);
        } else if ("order/getAccountRecord".equals(path)) {
            a = accountRecords(u);
        } else if ("checkoutcash/checkoutcash".equals(path)) {
            a = checkoutCash(u, r, now);
        } else {
            a = feedback(u, r);
        }
        return Json.write(a);
    }

    private static boolean isKnown(String path) {
        String[] known = {"account/signout", "account/getOnlineUser", "account/getBalance",
                "account/nickName/modify", "account/sex/modify", "account/uploadProfileImg",
                "account/identity", "account/preferLanguage/set", "order/create", "order/cancel",
                "order/queryUngrapNum", "order/queryUngrapOrder", "order/grab", "order/getOrderList",
                "order/pay/balance", "order/pay/start", "order/complete", "order/evaluate",
                "order/account/recharge", "order/account/transfer", "order/account/transfer/balance",
                "order/getAccountRecord", "checkoutcash/checkoutcash", "feedback/feedback"};
        for (String k : known) {
            if (k.equals(path)) {
                return true;
            }
        }
        return false;
    }

    // account

    private Map<String, Object> login(Req r) {
        User u = findUser(r.get("phone"), r.get("role"));
        if (u == null || !u.password.equals(r.get("password"))) {
            return fail("手机号或密码错误");
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("ticket", newTicket(u));
        d.put("userId", u.id);
        d.put("phone", u.phone);
        d.put("nickName", u.nickName);
        d.put("role", u.role);
        d.put("sex", u.sex);
        d.put("balance", String.valueOf(u.balance));
        d.put("profileImageUrl", u.profileImage);
        return ok("登录成功", d);
    }

    private Map<String, Object> register(Req r) {
        String phone = r.get("phone"), nickName = r.get("nickName"), password = r.get("password"),
                role = r.get("role");
        if (phone.length() == 0 || nickName.length() == 0 || password.length() == 0) {
            return fail("注册信息不完整");
        }
        if (!"0".equals(role) && !"1".equals(role)) {
            return fail("角色错误");
        }
        if (findUser(phone, role) != null) {
            return fail("该手机号已注册");
        }
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.nickName = nickName;
        u.password = password;
        u.role = role;
        users.put(u.id, u);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("ticket", newTicket(u));
        d.put("userId", u.id);
        d.put("phone", u.phone);
        d.put("nickName", u.nickName);
        d.put("role", u.role);
        return ok("注册成功", d);
    }

    /** Signs the user in: a new ticket, as login and register answer it. */
    private String newTicket(User u) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, u);
        return ticket;
    }

    private Map<String, Object> forgetPassword(Req r) {
        User u = findUser(r.get("phone"), r.get("role"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (r.get("newPassword").length() == 0) {
            return fail("密码不能为空");
        }
        u.password = r.get("newPassword");
        return ok("密码修改成功", new LinkedHashMap<String, Object>());
    }

    private int onlineTranslators() {
        List<User> online = new ArrayList<User>();
        for (User t : tickets.values()) {
            if ("1".equals(t.role) && !online.contains(t)) {
                online.add(t);
            }
        }
        return online.size();
    }

    private Map<String, Object> modifyNickName(User u, Req r) {
        String nick = r.get("nickName");
        if (nick.length() == 0) {
            return fail("昵称不能为空");
        }
        u.nickName = nick;
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("nickName", nick);
        return ok("修改成功", d);
    }

    private Map<String, Object> modifySex(User u, Req r) {
        String sex = r.get("sex");
        if (!"0".equals(sex) && !"1".equals(sex)) {
            return fail("性别错误");
        }
        u.sex = Integer.parseInt(sex);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("sex", u.sex);
        return ok("修改成功", d);
    }

    private Map<String, Object> uploadProfileImg(User u, Req r) {
        FilePart f = r.files.get("profileImage");
        if (f == null || f.data.length == 0) {
            return fail("没有图片");
        }
        u.profileImage = storeImage("head_" + u.id, f);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("profileImageUrl", u.profileImage);
        return ok("上传成功", d);
    }

    private Map<String, Object> identity(User u, Req r) {
        String realName = r.get("realname"), identity = r.get("identity");
        if (realName.length() == 0 || identity.length() == 0) {
            return fail("认证信息不完整");
        }
        FilePart f = r.files.get("identityImageA");
        if (f != null && f.data.length > 0) {
            u.identityImage = storeImage("id_" + u.id, f);
        }
        u.realName = realName;
        u.identity = identity;
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("realname", realName);
        d.put("identityImageA", u.identityImage);
        return ok("认证信息已提交", d);
    }

    private Map<String, Object> preferLanguage(User u, Req r) {
        StringBuilder ids = new StringBuilder();
        for (String s : r.get("ids").split(",")) {
            s = s.trim();
            if (s.length() == 0) {
                continue;
            }
            Language l = language(parseInt(s, -1));
            if (l == null) {
                return fail("未知语种: " + s);
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(l.id);
        }
        u.preferLanguages = ids.toString();
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("ids", u.preferLanguages);
        return ok("设置成功", d);
    }

    private Map<String, Object> getLanguage() {
        List<Object> list = new ArrayList<Object>();
        for (Language l : languages) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", l.id);
            m.put("name", l.name);
            m.put("price", l.price);
            list.add(m);
        }
        return ok(list);
    }

    // orders

    private Map<String, Object> createOrder(User u, Req r, long now) {
        if (!"0".equals(u.role)) {
            return fail("只有用户可以下单");
        }
        double price = parseMoney(r.get("price"));
        if (price <= 0) {
            return fail("订单金额错误");
        }
        Language l = language(parseInt(r.get("code"), -1));
        if (l == null) {
            return fail("未知语种");
        }
        int duration = parseInt(r.get("duration"), -1);
        if (duration <= 0) {
            return fail("服务时长错误");
        }
        String orderType = r.get("orderType");
        if (!"0".equals(orderType) && !"1".equals(orderType)) {
            return fail("订单类型错误");
        }
        Long start = null;
        String st = r.get("startTime");
        if (st.length() > 0) {
            start = parseTime(st);
            if (start == null) {
                return fail("开始时间格式错误");
            }
        }
        Order o = new Order();
        o.id = nextOrderId++;
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", nextSeq++);
        o.price = price;
        o.languageId = l.id;
        o.duration = duration;
        o.orderType = orderType;
        o.startTime = start;
        o.createTime = now;
        o.updateTime = now;
        o.offer = u;
        orders.put(o.id, o);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("orderNo", o.orderNo);
        d.put("orderId", o.id);
        d.put("nickName", u.nickName);
        return ok("下单成功", d);
    }

    private Map<String, Object> cancelOrder(User u, Req r, long now) {
        Order o = findOrder(r);
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.offer != u) {
            return fail("不是您的订单");
        }
        if (STATUS_CANCELLED.equals(o.status)) {
            return fail("订单已取消");
        }
        if (!STATE_OPEN.equals(o.state) && !STATE_UNPAID.equals(o.state)) {
            return fail("订单已支付，不能取消");
        }
        o.status = STATUS_CANCELLED;
        o.updateTime = now;
        return ok("订单已取消", orderData(o, r));
    }

    private boolean isOpen(Order o) {
        return STATE_OPEN.equals(o.state) && STATUS_NORMAL.equals(o.status);
    }

    private void expireOrders(long now) {
        for (Order o : orders.values()) {
            long start = o.startTime != null ? Math.max(o.startTime, o.createTime) : o.createTime;
            if (isOpen(o) && now > start + EXPIRE_MILLIS) {
                o.state = STATE_EXPIRED;
                o.updateTime = now;
            }
        }
    }

    private Map<String, Object> ungrabNum() {
        int realTime = 0, bespeak = 0;
        for (Order o : orders.values()) {
            if (isOpen(o)) {
                if ("0".equals(o.orderType)) {
                    realTime++;
                } else {
                    bespeak++;
                }
            }
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("realTimeNum", realTime);
        d.put("bespeakNum", bespeak);
        return ok(d);
    }

    private Map<String, Object> ungrabOrders(Req r) {
        String type = r.get("orderType");
        List<Object> list = new ArrayList<Object>();
        for (Order o : orders.values()) {
            if (!isOpen(o) || (type.length() > 0 && !type.equals(o.orderType))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("orderId", o.id);
            m.put("orderNo", o.orderNo);
            m.put("status", o.status);
            m.put("orderState", o.state);
            m.put("price", o.price);
            m.put("orderType", o.orderType);
            m.put("payType", o.payType);
            m.put("languageId", o.languageId);
            m.put("duration", o.duration);
            m.put("startTime", o.startTime == null ? "" : o.startTime);
            m.put("createTime", o.createTime);
            m.put("nickName", o.offer.nickName);
            m.put("profileImageUrl", imageUrl(r, o.offer.profileImage));
            list.add(m);
        }
        return ok(list);
    }

    private Map<String, Object> grab(User u, Req r, long now) {
        if (!"1".equals(u.role)) {
            return fail("只有翻译可以抢单");
        }
        Order o = findOrder(r);
        if (o == null) {
            return fail("订单不存在");
        }
        if (STATUS_CANCELLED.equals(o.status)) {
            return fail("订单已取消");
        }
        if (STATE_EXPIRED.equals(o.state)) {
            return fail("订单已过期");
        }
        if (!STATE_OPEN.equals(o.state)) {
            return fail("订单已被抢");
        }
        o.receive = u;
        o.state = STATE_UNPAID;
        o.updateTime = now;
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("orderNo", o.orderNo);
        d.put("orderId", o.id);
        d.put("offerUserPhone", o.offer.phone);
        d.put("offerUserId", o.offer.id);
        d.put("offerNickName", o.offer.nickName);
        d.put("startTime", o.startTime == null ? "" : o.startTime);
        d.put("duration", o.duration);
        d.put("price", o.price);
        return ok("抢单成功", d);
    }

    private Map<String, Object> orderList(User u, Req r) {
        String role = r.get("role");
        if (!"0".equals(role) && !"1".equals(role)) {
            role = u.role;
        }
        List<Order> mine = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if ("0".equals(role) ? o.offer == u : o.receive == u) {
                mine.add(o);
            }
        }
        Collections.reverse(mine); // newest first
        List<Object> list = new ArrayList<Object>();
        for (Order o : mine) {
            list.add(orderData(o, r));
        }
        return ok(list);
    }

    /** every order field ParseUtil.parseOrderList reads */
    private Map<String, Object> orderData(Order o, Req r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("orderId", o.id);
        m.put("orderNo", o.orderNo);
        m.put("status", o.status);
        m.put("orderState", o.state);
        m.put("price", o.price);
        m.put("orderType", o.orderType);
        m.put("payType", o.payType);
        m.put("languageId", o.languageId);
        m.put("duration", String.valueOf(o.duration));
        m.put("createTime", String.valueOf(o.createTime));
        m.put("startTime", o.startTime == null ? "" : String.valueOf(o.startTime));
        m.put("updateTime", String.valueOf(o.updateTime));
        m.put("score", o.score);
        m.put("offerUserId", String.valueOf(o.offer.id));
        m.put("offerUserPhone", o.offer.phone);
        m.put("offerNickName", o.offer.nickName);
        m.put("receiveUserId", o.receive == null ? "" : String.valueOf(o.receive.id));
        m.put("receiveUserPhone", o.receive == null ? "" : o.receive.phone);
        m.put("receiveNickName", o.receive == null ? "" : o.receive.nickName);
        m.put("receiveImgUrl", o.receive == null ? "" : imageUrl(r, o.receive.profileImage));
        return m;
    }

    /** the customer's own order, grabbed and not yet paid; null with the reason in why[0] */
    private Order payableOrder(User u, Req r, String[] why) {
        Order o = findOrder(r);
        if (o == null) {
            why[0] = "订单不存在";
        } else if (o.offer != u) {
            why[0] = "不是您的订单";
        } else if (STATUS_CANCELLED.equals(o.status)) {
            why[0] = "订单已取消";
        } else if (STATE_OPEN.equals(o.state) || STATE_EXPIRED.equals(o.state)) {
            why[0] = "订单还未被抢";
        } else if (!STATE_UNPAID.equals(o.state)) {
            why[0] = "订单已支付";
        } else {
            return o;
        }
        return null;
    }

    private Map<String, Object> payByBalance(User u, Req r, long now) {
        String[] why = new String[1];
        Order o = payableOrder(u, r, why);
        if (o == null) {
            return fail(why[0]);
        }
        if (u.balance < o.price) {
            return fail("余额不足");
        }
        u.balance = money(u.balance - o.price);
        o.receive.balance = money(o.receive.balance + o.price);
        o.state = STATE_PAID;
        o.payType = "0";
        o.updateTime = now;
        record(u, "余额支付", -o.price, now);
        record(o.receive, "订单收入", o.price, now);
        Map<String, Object> d = orderData(o, r);
        d.put("balance", String.valueOf(u.balance));
        return ok("支付成功", d);
    }

    private Map<String, Object> payStart(User u, Req r, long now) {
        String[] why = new String[1];
        Order o = payableOrder(u, r, why);
        if (o == null) {
            return fail(why[0]);
        }
        Charge c = newCharge(o.price, r.get("type"), now);
        c.orderNo = o.orderNo;
        c.subject = "翻译订单" + o.orderNo;
        // the answer is handed to the payment SDK as it is: the charge itself, plus code
        Map<String, Object> a = chargeJson(c);
        a.put("code", 0);
        return a;
    }

    private Map<String, Object> complete(User u, Req r, long now) {
        Order o = findOrder(r);
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.receive != u) {
            return fail("不是您的订单");
        }
        if (STATUS_CANCELLED.equals(o.status)) {
            return fail("订单已取消");
        }
        if (STATE_UNPAID.equals(o.state)) {
            return fail("订单未支付");
        }
        if (!STATE_PAID.equals(o.state)) {
            return fail("订单已完成");
        }
        o.state = STATE_COMPLETED;
        o.updateTime = now;
        return ok("订单已完成", orderData(o, r));
    }

    private Map<String, Object> evaluate(User u, Req r, long now) {
        Order o = findOrder(r);
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.offer != u) {
            return fail("不是您的订单");
        }
        if (STATE_EVALUATED.equals(o.state)) {
            return fail("订单已评价");
        }
        if (!STATE_COMPLETED.equals(o.state)) {
            return fail("订单未完成");
        }
        double score;
        try {
            score = Double.parseDouble(r.get("score"));
        } catch (NumberFormatException e) {
            return fail("评分错误");
        }
        if (score < 0 || score > 5) {
            return fail("评分错误");
        }
        o.score = String.valueOf(score);
        o.state = STATE_EVALUATED;
        o.updateTime = now;
        return ok("评价成功", orderData(o, r));
    }

    // money

    private Map<String, Object> recharge(User u, Req r, long now) {
        double price = parseMoney(r.get("price"));
        if (price <= 0) {
            return fail("金额错误");
        }
        Charge c = newCharge(price, r.get("type"), now);
        c.subject = "账户充值";
        return ok("充值订单已创建，请完成支付", chargeJson(c));
    }

    private Map<String, Object> transferCharge(User u, Req r, long now) {
        double price = parseMoney(r.get("price"));
        if (price <= 0) {
            return fail("金额错误");
        }
        User target = users.get(parseInt(r.get("userId"), -1));
        if (target == null || target == u) {
            return fail("收款人不存在");
        }
        Charge c = newCharge(price, r.get("type"), now);
        c.subject = "转账给" + target.nickName;
        return ok("转账订单已创建，请完成支付", chargeJson(c));
    }

    private Map<String, Object> transferByBalance(User u, Req r, long now) {
        double price = parseMoney(r.get("price"));
        if (price <= 0) {
            return fail("金额错误");
        }
        User target = users.get(parseInt(r.get("userId"), -1));
        if (target == null || target == u) {
            return fail("收款人不存在");
        }
        if (u.balance < price) {
            return fail("余额不足");
        }
        u.balance = money(u.balance - price);
        target.balance = money(target.balance + price);
        record(u, "转账", -price, now);
        record(target, "收到转账", price, now);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("balance", String.valueOf(u.balance));
        return ok("转账成功", d);
    }

    private Map<String, Object> checkoutCash(User u, Req r, long now) {
        double cash = parseMoney(r.get("cash"));
        if (cash < 10) {
            return fail("金额不能小于10元");
        }
        if (r.get("account").length() == 0) {
            return fail("账号不允许为空");
        }
        if (u.balance < cash) {
            return fail("余额不足");
        }
        u.balance = money(u.balance - cash);
        record(u, "提现", -cash, now);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("balance", String.valueOf(u.balance));
        return ok("提现申请已提交", d);
    }

    private Map<String, Object> accountRecords(User u) {
        List<Object> list = new ArrayList<Object>();
        List<Record> mine = records.get(u.id);
        if (mine != null) {
            for (int i = mine.size() - 1; i >= 0; i--) {
                Record rec = mine.get(i);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("type", rec.type);
                m.put("price", rec.price);
                m.put("time", rec.time);
                list.add(m);
            }
        }
        return ok(list);
    }

    private Map<String, Object> feedback(User u, Req r) {
        String msg = r.get("feedbackMessage");
        if (msg.length() == 0) {
            return fail("反馈内容不能为空");
        }
        feedbacks.add(u.id + ": " + msg);
        return ok("反馈成功", new LinkedHashMap<String, Object>());
    }

    private Charge newCharge(double amount, String type, long now) {
        Charge c = new Charge();
        c.id = "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        c.amount = amount;
        c.channel = "2".equals(type) ? "wx" : "alipay";
        c.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", nextSeq++);
        c.created = now;
        return c;
    }

    /** a Ping++ style charge object */
    private static Map<String, Object> chargeJson(Charge c) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", c.id);
        m.put("object", "charge");
        m.put("created", c.created / 1000);
        m.put("livemode", false);
        m.put("paid", false);
        m.put("app", "app_translate");
        m.put("channel", c.channel);
        m.put("order_no", c.orderNo);
        m.put("client_ip", "127.0.0.1");
        m.put("amount", Math.round(c.amount * 100));
        m.put("currency", "cny");
        m.put("subject", c.subject == null ? "" : c.subject);
        m.put("body", c.subject == null ? "" : c.subject);
        m.put("time_expire", c.created / 1000 + 2 * 3600);
        m.put("credential", new LinkedHashMap<String, Object>());
        m.put("extra", new LinkedHashMap<String, Object>());
        return m;
    }

    // ---- helpers ----

    private User findUser(String phone, String role) {
        for (User u : users.values()) {
            if (u.phone.equals(phone) && u.role.equals(role)) {
                return u;
            }
        }
        return null;
    }

    private Order findOrder(Req r) {
        String id = r.get("orderId");
        if (id.length() > 0) {
            return orders.get(parseInt(id, -1));
        }
        String no = r.get("orderNo");
        for (Order o : orders.values()) {
            if (o.orderNo.equals(no)) {
                return o;
            }
        }
        return null;
    }

    private Language language(int id) {
        for (Language l : languages) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    private void record(User u, String type, double price, long time) {
        List<Record> list = records.get(u.id);
        if (list == null) {
            list = new ArrayList<Record>();
            records.put(u.id, list);
        }
        list.add(new Record(type, money(price), time));
    }

    private String storeImage(String prefix, FilePart f) {
        String ext = "jpg";
        String type = "image/jpeg";
        String fn = f.fileName == null ? "" : f.fileName.toLowerCase();
        if (fn.endsWith(".png") || (f.contentType != null && f.contentType.contains("png"))) {
            ext = "png";
            type = "image/png";
        }
        String name = prefix + "_" + (nextSeq++) + "." + ext;
        Image img = new Image();
        img.contentType = type;
        img.data = f.data;
        images.put(name, img);
        return name;
    }

    /** the full address of an uploaded image, as the host the client used sees it */
    private String imageUrl(Req r, String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        String host = r.host != null && r.host.length() > 0 ? r.host : "127.0.0.1:" + getPort();
        return "http://" + host + IMG + name;
    }

    /** "yyyy-MM-dd HH:mm[:ss]" text (SimpleDateUtil.NORMAL_DATE_FORMAT) or milliseconds */
    static Long parseTime(String s) {
        if (s.matches("\\d{10,}")) {
            return Long.parseLong(s);
        }
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String f : formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(f);
            sdf.setLenient(false);
            try {
                return sdf.parse(s).getTime();
            } catch (ParseException e) {
                // next format
            }
        }
        return null;
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double parseMoney(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? -1 : money(d);
        } catch (Exception e) {
            return -1;
        }
    }

    static double money(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static Map<String, Object> ok(Object data) {
        return ok("成功", data);
    }

    static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", 0);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", -1);
        m.put("message", message);
        return m;
    }

    // ---- languages file ----

    /**
     * Reads languages.txt (lines "id,name,price", '#' comments): the setting translate.languages,
     * else stubs/server/languages.txt found from the working directory or the class location
     * upwards, else languages.txt on the class path.
     */
    static List<Language> loadLanguages() throws IOException {
        String prop = System.getProperty("translate.languages");
        if (prop != null && prop.length() > 0) {
            return parseLanguages(new FileInputStream(prop));
        }
        List<File> starts = new ArrayList<File>();
        starts.add(new File(System.getProperty("user.dir", ".")).getAbsoluteFile());
        try {
            URL loc = TranslateServer.class.getProtectionDomain().getCodeSource().getLocation();
            starts.add(new File(loc.toURI()).getAbsoluteFile());
        } catch (Exception e) {
            // no code source: the other places
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/languages.txt");
                if (f.isFile()) {
                    return parseLanguages(new FileInputStream(f));
                }
            }
        }
        InputStream in = TranslateServer.class.getResourceAsStream("/languages.txt");
        if (in == null) {
            in = TranslateServer.class.getResourceAsStream("languages.txt");
        }
        if (in == null) {
            throw new IOException("languages.txt not found (set -Dtranslate.languages=FILE)");
        }
        return parseLanguages(in);
    }

    static List<Language> parseLanguages(InputStream in) throws IOException {
        List<Language> list = new ArrayList<Language>();
        try {
            String text = new String(readAll(in), StandardCharsets.UTF_8);
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split(",");
                if (p.length < 3) {
                    throw new IOException("bad language line: " + line);
                }
                Language l = new Language();
                l.id = Integer.parseInt(p[0].trim());
                l.name = p[1].trim();
                l.price = Double.parseDouble(p[2].trim());
                list.add(l);
            }
        } finally {
            in.close();
        }
        return list;
    }

    // ---- multipart/form-data ----

    static class Multipart {
        static void parse(byte[] body, String contentType, Req req) {
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length());
                    if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break; // closing delimiter
                }
                start = skipLine(body, start);
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int end = next;
                // the CRLF before the delimiter belongs to it
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                } else if (end >= 1 && body[end - 1] == '\n') {
                    end -= 1;
                }
                part(body, start, Math.max(start, end), req);
                pos = next;
            }
        }

        private static void part(byte[] body, int start, int end, Req req) {
            // headers up to the empty line
            String name = null, fileName = null, type = null;
            int p = start;
            while (p < end) {
                int eol = p;
                while (eol < end && body[eol] != '\n') {
                    eol++;
                }
                String line = new String(body, p, eol - p, StandardCharsets.UTF_8);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                p = Math.min(eol + 1, end);
                if (line.length() == 0) {
                    break;
                }
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String h = line.substring(0, colon).trim().toLowerCase();
                String v = line.substring(colon + 1).trim();
                if ("content-disposition".equals(h)) {
                    name = param(v, "name");
                    fileName = param(v, "filename");
                } else if ("content-type".equals(h)) {
                    type = v;
                }
            }
            if (name == null) {
                return;
            }
            byte[] data = new byte[end - p];
            System.arraycopy(body, p, data, 0, data.length);
            if (fileName != null) {
                FilePart f = new FilePart();
                f.fileName = fileName;
                f.contentType = type;
                f.data = data;
                req.files.put(name, f);
            } else {
                req.fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }

        private static String param(String header, String key) {
            for (String s : header.split(";")) {
                s = s.trim();
                int eq = s.indexOf('=');
                if (eq > 0 && s.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    String v = s.substring(eq + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
            return null;
        }

        private static int skipLine(byte[] b, int i) {
            while (i < b.length && b[i] != '\n') {
                i++;
            }
            return Math.min(i + 1, b.length);
        }

        private static int indexOf(byte[] b, byte[] pat, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) {
                    if (b[i + j] != pat[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    // ---- JSON output ----

    static class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            value(sb, o);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void value(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof String) {
                string(sb, (String) o);
            } else if (o instanceof Double || o instanceof Float) {
                double d = ((Number) o).doubleValue();
                sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "0" : String.valueOf(d));
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o.toString());
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    string(sb, e.getKey());
                    sb.append(':');
                    value(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object e : (List<Object>) o) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    value(sb, e);
                }
                sb.append(']');
            } else {
                string(sb, o.toString());
            }
        }

        private static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
