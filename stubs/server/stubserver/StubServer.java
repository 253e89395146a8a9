/*
 * Stand-in for the app's back-end server, which can't be had: one small program answering the four
 * host names (api.parcel-desk.example, api.parcel-service.example, api.courier-app.example,
 * api.parcelapp.example) on 127.0.0.1, HTTPS only, on port 443 with the self-signed certificate in
 * stubs/server.p12. stubs/hosts points the names at this machine. Everything it answers is computed
 * from what it was sent before, kept in memory while it runs. Registration codes go out by "SMS":
 * into a list that stands for the phones' inboxes (sms), never into the reply. See README.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final String[] COURIERS = {"顺丰速运", "中通快递", "圆通速递", "韵达快递", "申通快递", "邮政EMS"};
    static final String APP_ID = "wx-stub-app";
    static final int PAGE_SIZE = 10;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static class Station {
        String account, password, storename, address, shortaddress, mobile;
        String smsstyle = "1";
        int shelf = 0;
        List<Map<String, Object>> parcels = new ArrayList<>();
        List<Map<String, Object>> sent = new ArrayList<>();
        Map<String, Map<String, Object>> members = new LinkedHashMap<>();
        List<Map<String, Object>> orders = new ArrayList<>();
    }

    private static boolean started;
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private final Map<String, Station> stations = new HashMap<>();
    private final Map<String, Station> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on 127.0.0.1:443 (HTTPS)");
    }

    /** Starts the server once per JVM; a server already listening on the port is taken as this one. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        StubServer server = new StubServer();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", server::serve);
            https.start();
        } catch (BindException e) {
            System.out.println("stand-in server: port already in use, taking that one: " + e.getMessage());
        }
        started = true;
    }

    /** The newest SMS sent to that phone, as its inbox would show it; null when none. */
    public static String sms(String mobile) {
        return CODES.containsKey(mobile) ? "【驿站】您的验证码为" + CODES.get(mobile) + "，5分钟内有效" : null;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "kdapp-stub").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        Map<String, Object> reply;
        synchronized (this) {
            reply = handle(params.getOrDefault("action", ""), params);
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, Object> reply(int status, String info) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        if (info != null) {
            reply.put("info", info);
        }
        return reply;
    }

    Map<String, Object> handle(String action, Map<String, String> p) {
        switch (action) {
            case "getcode":
                if (p.getOrDefault("mobile", "").isEmpty()) {
                    return reply(0, "请输入手机号码");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                CODES.put(p.get("mobile"), code);
                return reply(1, "验证码已发送");
            case "reg":
                return register(p);
            case "login":
                return login(p);
        }
        Station s = tokens.get(p.getOrDefault("token", ""));
        if (s == null) {
            return reply(-1, null);
        }
        switch (action) {
            case "save":
                return save(s, p);
            case "jijiansave":
                return jijiansave(s, p);
            case "getmobile": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> m : s.members.values()) {
                    list.add(Map.of("mobile", m.get("mobile"), "username", m.get("xm")));
                }
                Map<String, Object> reply = reply(1, null);
                reply.put("mobile", list);
                return reply;
            }
            case "list":
                return list(s, p);
            case "jijianlist":
                return page(s.sent, p, m -> true);
            case "memberlist":
                return page(new ArrayList<>(s.members.values()), p, m -> true);
            case "qujian":
                return qujian(s, p.getOrDefault("ids", ""));
            case "resendsms": {
                Map<String, Object> parcel = find(s.parcels, p.get("id"));
                if (parcel == null) {
                    return reply(0, "包裹不存在");
                }
                parcel.put("smscount", (Integer) parcel.get("smscount") + 1);
                return reply(1, "短信已重发");
            }
            case "setuser": {
                Map<String, Object> member = find(new ArrayList<>(s.members.values()), p.get("id"));
                if (member == null) {
                    return reply(0, "会员不存在");
                }
                member.put("status", "1");
                return reply(1, "操作成功");
            }
            case "getdata":
                return figures(s);
            case "getsmsparm":
                return reply(1, s.smsstyle);
            case "userset":
                return userset(s, p);
            case "order":
                return order(s, p.getOrDefault("tiaoshu", ""));
            default:
                return reply(0, "未知操作");
        }
    }

    private Map<String, Object> register(Map<String, String> p) {
        String account = p.getOrDefault("account", "");
        if (account.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
            return reply(0, "请填写账号和密码");
        }
        String code = CODES.get(p.getOrDefault("mobile", ""));
        if (code == null || !code.equals(p.get("code"))) {
            return reply(0, "验证码不正确");
        }
        if (stations.containsKey(account)) {
            return reply(0, "账号已存在");
        }
        Station s = new Station();
        s.account = account;
        s.password = p.get("password");
        s.storename = p.getOrDefault("storename", "");
        s.address = p.getOrDefault("address", "");
        s.shortaddress = p.getOrDefault("shortaddress", "");
        s.mobile = p.getOrDefault("mobile", "");
        stations.put(account, s);
        return reply(1, "注册成功");
    }

    private Map<String, Object> login(Map<String, String> p) {
        Station s = stations.get(p.getOrDefault("username", ""));
        if (s == null || !s.password.equals(p.get("password"))) {
            return reply(0, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s);
        List<Map<String, Object>> express = new ArrayList<>();
        for (int i = 0; i < COURIERS.length; i++) {
            express.add(Map.of("id", String.valueOf(i + 1), "express", COURIERS[i]));
        }
        Map<String, Object> reply = reply(1, "登录成功");
        reply.put("token", token);
        reply.put("storename", s.storename);
        reply.put("express", express);
        return reply;
    }

    private Map<String, Object> newRow() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(nextId++));
        row.put("addtime", LocalDateTime.now().format(TIME));
        return row;
    }

    private Map<String, Object> save(Station s, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (p.getOrDefault("danhao", "").isEmpty() || mobile.isEmpty()) {
            return reply(0, "请填写运单号和手机号码");
        }
        Map<String, Object> parcel = newRow();
        parcel.put("bianhao", String.valueOf(++s.shelf));
        parcel.put("expressname", p.getOrDefault("ename", ""));
        parcel.put("eid", p.getOrDefault("eid", ""));
        parcel.put("danhao", p.get("danhao"));
        parcel.put("xm", p.getOrDefault("xm", ""));
        parcel.put("mobile", mobile);
        parcel.put("attr", p.getOrDefault("pack_attr", ""));
        parcel.put("status", "0");
        parcel.put("updatetime", "");
        parcel.put("smsstatus", "1");
        parcel.put("weixinstatus", "0");
        parcel.put("smscount", 1);
        parcel.put("booked", LocalDate.now().toString());
        s.parcels.add(0, parcel);
        if (!s.members.containsKey(mobile)) {
            Map<String, Object> member = newRow();
            member.put("xm", p.getOrDefault("xm", ""));
            member.put("mobile", mobile);
            member.put("status", "0");
            s.members.put(mobile, member);
        }
        return reply(1, "入库成功");
    }

    private Map<String, Object> jijiansave(Station s, Map<String, String> p) {
        if (p.getOrDefault("danhao", "").isEmpty() || p.getOrDefault("mobile", "").isEmpty()) {
            return reply(0, "请填写运单号和手机号码");
        }
        Map<String, Object> parcel = newRow();
        for (String key : new String[]{"danhao", "eid", "mobile", "xm", "zl", "yf", "cb"}) {
            parcel.put(key, p.getOrDefault(key, ""));
        }
        parcel.put("expressname", p.getOrDefault("ename", ""));
        s.sent.add(0, parcel);
        return reply(1, "寄件成功");
    }

    private Map<String, Object> list(Station s, Map<String, String> p) {
        String status = p.getOrDefault("status", "0");
        String month = p.get("month");
        return page(s.parcels, p, parcel -> status.equals(parcel.get("status"))
                && (month == null || !"1".equals(status) || month.equals(monthOf((String) parcel.get("taken")))));
    }

    private static String monthOf(String date) {
        LocalDate day = LocalDate.parse(date);
        return day.getYear() + "-" + day.getMonthValue();
    }

    // Rows whose phone holds the keyword, page p of them (10 a page, null past the last page).
    private static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, String> p,
                                            Predicate<Map<String, Object>> filter) {
        String keyword = p.getOrDefault("keyword", "");
        List<Map<String, Object>> matches = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (filter.test(row) && ((String) row.get("mobile")).contains(keyword)) {
                matches.add(row);
            }
        }
        if (matches.isEmpty()) {
            return reply(0, "没有找到记录");
        }
        int pageNo = Math.max(1, Integer.parseInt(p.getOrDefault("p", "1")));
        int from = (pageNo - 1) * PAGE_SIZE;
        Map<String, Object> reply = reply(1, String.valueOf(matches.size()));
        reply.put("datalist", from >= matches.size() ? null
                : new ArrayList<>(matches.subList(from, Math.min(matches.size(), from + PAGE_SIZE))));
        return reply;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String id) {
        for (Map<String, Object> row : rows) {
            if (row.get("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private Map<String, Object> qujian(Station s, String ids) {
        int taken = 0;
        for (String id : ids.split(",")) {
            Map<String, Object> parcel = find(s.parcels, id);
            if (parcel != null && "0".equals(parcel.get("status"))) {
                parcel.put("status", "1");
                parcel.put("updatetime", LocalDateTime.now().format(TIME));
                parcel.put("taken", LocalDate.now().toString());
                taken++;
            }
        }
        return taken == 0 ? reply(0, "没有可取的包裹") : reply(1, "取件成功，共" + taken + "件");
    }

    // t_ today, z_ yesterday, q_ the last 7 days, s_ the last 30 days: booked in, taken, taken rate.
    private Map<String, Object> figures(Station s) {
        Map<String, Object> reply = reply(1, null);
        LocalDate today = LocalDate.now();
        String[] prefixes = {"t_", "z_", "q_", "s_"};
        LocalDate[][] windows = {{today, today}, {today.minusDays(1), today.minusDays(1)},
                {today.minusDays(6), today}, {today.minusDays(29), today}};
        for (int i = 0; i < prefixes.length; i++) {
            int in = 0, out = 0;
            for (Map<String, Object> parcel : s.parcels) {
                in += within((String) parcel.get("booked"), windows[i]) ? 1 : 0;
                out += within((String) parcel.get("taken"), windows[i]) ? 1 : 0;
            }
            reply.put(prefixes[i] + "rk", String.valueOf(in));
            reply.put(prefixes[i] + "ck", String.valueOf(out));
            reply.put(prefixes[i] + "ckl", (in == 0 ? 0 : Math.round(out * 100f / in)) + "%");
        }
        return reply;
    }

    private static boolean within(String date, LocalDate[] window) {
        if (date == null) {
            return false;
        }
        LocalDate day = LocalDate.parse(date);
        return !day.isBefore(window[0]) && !day.isAfter(window[1]);
    }

    private Map<String, Object> userset(Station s, Map<String, String> p) {
        if (p.containsKey("password1")) {
            if (!s.password.equals(p.get("password1"))) {
                return reply(0, "原密码不正确");
            }
            s.password = p.getOrDefault("password2", s.password);
        }
        if (p.containsKey("sendsmsstyle")) {
            s.smsstyle = p.get("sendsmsstyle");
        }
        return reply(1, "保存成功");
    }

    private Map<String, Object> order(Station s, String tiaoshu) {
        if (!tiaoshu.matches("[1-9]\\d{0,6}")) {
            return reply(0, "请输入充值条数");
        }
        Map<String, Object> order = reply(1, "下单成功");
        order.put("appid", APP_ID);
        order.put("partnerid", s.account);
        order.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("noncestr", Long.toHexString(random.nextLong()));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("sign", sign(order));
        s.orders.add(order);
        Map<String, Object> reply = new LinkedHashMap<>(order);
        order.put("tiaoshu", tiaoshu);
        order.put("paid", false);
        return reply;
    }

    private static String sign(Map<String, Object> order) {
        String text = "appid=" + order.get("appid") + "&noncestr=" + order.get("noncestr") + "&package=Sign=WXPay&partnerid="
                + order.get("partnerid") + "&prepayid=" + order.get("prepayid") + "&timestamp=" + order.get("timestamp");
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
