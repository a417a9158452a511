/*
 * Stand-in for the app's server (KakaApi.HOST = kaka.host + "/kaka-webapp", images from kaka.host and
 * kaka.host + "/kakaimg") and for its SMS gateway, which prints "SMS to <mobile>: <code>".
 * JDK only. Data comes from the files in data/ (stubs/server/kakaserver/data from the working directory, or
 * the system property kaka.data); all state is held in memory and every reply is computed from it.
 * Run alone: java stubs/server/kakaserver/KakaServer.java [port]
 */
package kakaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class KakaServer {
    public static class Member {
        public long id;
        public String mobile, password, payPassword, nickname = "", sex = "", birthday = "", invoice = "", imageUrl = "", status = "1";
        public String registerId; // the push alias sent with the last login
        public double kakaB;
        public final List<String> tokens = new ArrayList<>();
    }
    public static class Coupon {
        public long id, memberId;
        public int type;
        public String name, channel, beginTime, endTime;
        public double price, priceMin;
        public boolean used;
    }
    public static class Tier {
        public long id;
        public int type, state = 1;
        public String name, createTime;
        public double price, priceMin, priceMax;
    }
    public static class Rule { public long id; public String name; }
    public static class Gun { public long id; public String gunNum, oilNum, oilName; }
    public static class Station {
        public long id;
        public String name, location, mobile, createTime;
        public double lat, lng, score;
        public int type, state = 1, commentNum;
        public final Map<String, Double> oil = new LinkedHashMap<>();
        public final List<String> images = new ArrayList<>();
        public final List<Tier> tiers = new ArrayList<>();
        public final List<Rule> rules = new ArrayList<>();
        public final List<Gun> guns = new ArrayList<>();
    }
    public static class Order {
        public long id, memberId, supplierId;
        public int type, payStatus, status = 1, commentStatus, platform;
        public String couponId = "", gunNum = "", oilNum = "", invoice = "", createTime, modifyTime, payTime = "";
        public double price, amount, discountPrice, reductionPrice;
        public final List<Coupon> gives = new ArrayList<>();
    }
    public static class Comment {
        public long id, supId, memberId;
        public String memberPhone, orderId, content, modifyTime;
        public double score;
    }
    public static class Favourite { public long id, memberId, supId; public String createTime; }
    public static class Car {
        public long id, memberId;
        public String plateNum, brand, carSeries = "", carType = "", logoUrl = "";
        public int markDefault;
    }
    public static class Feedback { public long memberId; public String content, time; }
    public static class Share { public long memberId; public String channel, supId, time; }
    public static class Brand {
        public long id;
        public String name, logoUrl;
        public final Map<String, List<String>> series = new LinkedHashMap<>();
    }
    public static class Promotion {
        public long id;
        public double rechargeMin;
        public String name;
        public final List<double[]> coupons = new ArrayList<>(); // {price, priceMin}
    }

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    static final String API = "/kaka-webapp";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // State. Read it under synchronized (server) while requests may run.
    public final Map<String, Member> members = new LinkedHashMap<>(); // by phone
    public final Map<Long, Station> stations = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Favourite> favourites = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Car> cars = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    public final List<Brand> brands = new ArrayList<>();
    public final List<Promotion> promotions = new ArrayList<>();
    public final List<Map<String, Object>> prepays = new ArrayList<>();
    public final Map<String, String> codes = new HashMap<>();      // mobile|authType -> code
    public final Map<String, String> lastCodes = new HashMap<>();  // mobile -> last code sent
    public final Map<String, byte[]> uploads = new HashMap<>();    // path -> uploaded image
    public int zoom = 14;
    String appid = "", partnerid = "", paykey = "";
    long next = 100;
    final Set<String> images = new HashSet<>();
    final Map<String, byte[]> pngs = new HashMap<>();
    final Random random = new Random();
    Path data;
    HttpServer http;
    ExecutorService pool;

    public static KakaServer start(int port) throws IOException {
        KakaServer k = new KakaServer();
        k.data = Paths.get(System.getProperty("kaka.data", "stubs/server/kakaserver/data"));
        k.reset();
        k.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        k.http.createContext("/", k::handle);
        k.pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "kaka-server"); t.setDaemon(true); return t; });
        k.http.setExecutor(k.pool);
        k.http.start();
        return k;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

    /** Drops every change: the state is read again from the data files. */
    public synchronized void reset() {
        for (Collection<?> c : List.of(orders, coupons, favourites, comments, cars, feedback, shares, brands, promotions, prepays, images)) c.clear();
        for (Map<?, ?> m : List.of(members, stations, codes, lastCodes, uploads)) m.clear();
        next = 100;
        try { load(data); } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    /** Logs the member with that phone in without a password (for tests) and answers the new token. */
    public synchronized String login(String mobile) {
        String token = UUID.randomUUID().toString().replace("-", "");
        members.get(mobile).tokens.add(token);
        return token;
    }

    public static void main(String[] args) throws IOException {
        KakaServer k = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + k.port() + API);
    }

    // ---- data files: "key=value" lines; a station/brand/member/promotion/settings key starts a record ----

    static List<Map<String, List<String>>> records(Path file) throws IOException {
        List<Map<String, List<String>>> out = new ArrayList<>();
        Map<String, List<String>> r = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.strip();
            int i = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || i < 0) continue;
            String key = line.substring(0, i);
            if (r == null || Set.of("station", "brand", "member", "promotion", "settings").contains(key)) out.add(r = new LinkedHashMap<>());
            r.computeIfAbsent(key, x -> new ArrayList<>()).add(line.substring(i + 1));
        }
        return out;
    }

    static String g(Map<String, List<String>> r, String k) { List<String> v = r.get(k); return v == null ? null : v.get(0); }

    static List<String> all(Map<String, List<String>> r, String k) { return r.getOrDefault(k, List.of()); }

    void load(Path dir) throws IOException {
        String now = now();
        for (Map<String, List<String>> r : records(dir.resolve("stations.txt"))) {
            if (r.containsKey("settings")) {
                zoom = Integer.parseInt(g(r, "zoom"));
                appid = g(r, "appid"); partnerid = g(r, "partnerid"); paykey = g(r, "paykey");
                continue;
            }
            Station s = new Station();
            s.id = Long.parseLong(g(r, "station"));
            s.name = g(r, "name"); s.location = g(r, "location"); s.mobile = g(r, "mobile");
            s.lat = Double.parseDouble(g(r, "lat")); s.lng = Double.parseDouble(g(r, "lng"));
            s.type = Integer.parseInt(g(r, "type")); s.score = Double.parseDouble(g(r, "score"));
            s.createTime = now;
            for (String k : List.of("oil0", "oil92", "oil95", "oil98")) if (g(r, k) != null) s.oil.put(k, Double.parseDouble(g(r, k)));
            s.images.addAll(Arrays.asList(g(r, "images").split(",")));
            images.addAll(s.images);
            for (String t : all(r, "tier")) {
                String[] f = t.split("\\|");
                Tier x = new Tier();
                x.id = next++; x.type = Integer.parseInt(f[0]); x.price = Double.parseDouble(f[1]);
                x.priceMin = Double.parseDouble(f[2]); x.priceMax = Double.parseDouble(f[3]); x.name = f[4]; x.createTime = now;
                s.tiers.add(x);
            }
            for (String n : all(r, "rule")) { Rule x = new Rule(); x.id = next++; x.name = n; s.rules.add(x); }
            for (String gun : g(r, "guns").split(",")) {
                String[] f = gun.split(":");
                Gun x = new Gun();
                x.id = next++; x.gunNum = f[0]; x.oilNum = f[1]; x.oilName = f[1] + ("0".equals(f[1]) ? "#柴油" : "#汽油");
                s.guns.add(x);
            }
            for (String c : all(r, "comment")) {
                String[] f = c.split("\\|", 4);
                Comment x = new Comment();
                x.id = next++; x.supId = s.id; x.memberPhone = f[0]; x.score = Double.parseDouble(f[1]);
                x.modifyTime = LocalDateTime.now().minusDays(Long.parseLong(f[2])).format(TIME); x.content = f[3];
                comments.add(x);
                s.commentNum++;
            }
            stations.put(s.id, s);
        }
        for (Map<String, List<String>> r : records(dir.resolve("cars.txt"))) {
            String[] f = g(r, "brand").split("\\|");
            Brand b = new Brand();
            b.id = next++; b.name = f[0]; b.logoUrl = "/logo/" + b.id + ".png";
            images.add("/kakaimg" + b.logoUrl);
            for (int i = 1; i < f.length; i++) {
                String[] st = f[i].split(":");
                b.series.put(st[0], Arrays.asList(st[1].split(",")));
            }
            brands.add(b);
        }
        for (Map<String, List<String>> r : records(dir.resolve("member.txt"))) {
            if (r.containsKey("promotion")) {
                String[] f = g(r, "promotion").split("\\|");
                Promotion p = new Promotion();
                p.id = next++; p.rechargeMin = Double.parseDouble(f[0]); p.name = f[1];
                for (String c : f[2].split(",")) {
                    String[] pc = c.split(":");
                    p.coupons.add(new double[]{Double.parseDouble(pc[0]), Double.parseDouble(pc[1])});
                }
                promotions.add(p);
                continue;
            }
            Member m = member(g(r, "member"), g(r, "password"));
            m.nickname = g(r, "nickname"); m.sex = g(r, "sex"); m.birthday = g(r, "birthday");
            m.kakaB = Double.parseDouble(g(r, "kakaB"));
            for (String c : all(r, "coupon")) {
                String[] f = c.split("\\|");
                LocalDateTime t = LocalDateTime.now();
                coupon(m, Double.parseDouble(f[0]), Double.parseDouble(f[1]), t.plusDays(Long.parseLong(f[2])),
                        t.plusDays(Long.parseLong(f[3])), f[4], f[5]);
            }
        }
    }

    Member member(String mobile, String password) {
        Member m = new Member();
        m.id = next++; m.mobile = mobile; m.password = password;
        members.put(mobile, m);
        return m;
    }

    Coupon coupon(Member m, double price, double priceMin, LocalDateTime begin, LocalDateTime end, String name, String channel) {
        Coupon c = new Coupon();
        c.id = next++; c.memberId = m.id; c.price = price; c.priceMin = priceMin;
        c.beginTime = begin.format(TIME); c.endTime = end.format(TIME); c.name = name; c.channel = channel;
        coupons.add(c);
        return c;
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!path.startsWith(API + "/")) {
                byte[] img;
                synchronized (this) { img = image(path); }
                if (img == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
                return;
            }
            String op = path.substring(API.length()), ct = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if (ct == null || !ct.startsWith("multipart/")) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            Object reply;
            synchronized (this) {
                try {
                    reply = api(op, p, ct, body);
                } catch (Fail f) {
                    reply = m("status", f.status, "message", f.getMessage());
                }
            }
            if (reply == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else if (reply instanceof String html) send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json;charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", new byte[0]); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    Object api(String op, Map<String, String> p, String ct, byte[] body) {
        switch (op) {
            // members
            case "/register/authcode/send": return sendCode(p);
            case "/member/register": return register(p);
            case "/mobilecode/login": return passwordLogin(p);
            case "/logout": { Member m = who(p); m.tokens.remove(p.get("token")); return ok(); }
            case "/member/bindMobile": return bindMobile(p);
            case "/member/resetPassword": return resetPassword(p);
            case "/member/findUserInfo": return ok(profile(who(p)));
            case "/member/updateMember": return updateMember(p);
            case "/member/updateHeadimg": return updateHeadimg(p, ct, body);
            case "/member/feedback": {
                Member m = who(p);
                Feedback f = new Feedback();
                f.memberId = m.id; f.content = need(p, "context", "内容不能为空"); f.time = now();
                feedback.add(f);
                return ok();
            }
            case "/member/share": {
                Member m = who(p);
                Share s = new Share();
                s.memberId = m.id; s.channel = p.getOrDefault("channel", ""); s.supId = p.getOrDefault("supId", ""); s.time = now();
                shares.add(s);
                return loginReply(m, p.get("token"));
            }
            case "/memberpassword/member/getSettingPasswordStatus": return ok(who(p).payPassword == null ? 0 : 1);
            case "/paypassword/authcode/code": { sms(who(p).mobile, "pay_password"); return ok(); }
            case "/memberpassword/member/updatePassword": {
                Member m = who(p);
                String pw = need(p, "password", "请输入支付密码");
                if (!pw.matches("\\d{6}")) throw new Fail(400, "支付密码须为6位数字");
                checkCode(m.mobile, "pay_password", p.get("code"));
                m.payPassword = pw;
                return ok();
            }
            // stations
            case "/constants/getBiLi": return ok(zoom);
            case "/supplier/supplierList": return supplierList(p);
            case "/supplier/search": return search(p);
            case "/supplier/getDetail": return detail(p);
            case "/coupons/fixedDiscount": {
                List<Object> l = new ArrayList<>();
                for (Tier t : station(p.get("supId")).tiers)
                    l.add(m("id", t.id, "type", t.type, "name", t.name, "pricemin", t.priceMin, "pricemax", t.priceMax,
                            "state", t.state, "price", t.price, "createtime", t.createTime));
                return ok(l);
            }
            case "/sup/order/chooseGunList": {
                Station s = station(p.get("supId"));
                List<Object> l = new ArrayList<>();
                for (Gun g : s.guns) l.add(m("id", g.id, "supId", s.id, "oilNum", g.oilNum, "gunNum", g.gunNum, "oilName", g.oilName));
                return ok(l);
            }
            // orders
            case "/mem/order/add": return addOrder(p);
            case "/mem/order/getOrders": {
                Member m = who(p);
                int type = num(p.get("type"), 0);
                List<Order> l = new ArrayList<>();
                for (Order o : orders) if (o.memberId == m.id && o.type == type) l.add(0, o);
                return paged(l, num(p.get("page"), 1), 10, this::order);
            }
            case "/mem/order/getDetail": {
                Member m = who(p);
                Map<String, Object> o = order(own(m, p.get("orderId")));
                String plate = "";
                for (Car c : cars) if (c.memberId == m.id && c.markDefault == 1) plate = c.plateNum;
                o.put("carNum", plate);
                return ok(m("order", o));
            }
            case "/mem/order/close":
            case "/mem/order/delete": { orders.remove(own(who(p), p.get("orderid"))); return ok(); }
            case "/mem/order/createRechargeOrder": return recharge(p);
            case "/mem/order/ordersPay": return pay(p);
            // coupons
            case "/coupons/couponsli":
            case "/coupons/couponsEnableLi": {
                Member m = who(p);
                boolean enable = op.endsWith("EnableLi");
                double amount = dbl(p.get("amount"), 0);
                List<Object> l = new ArrayList<>();
                for (Coupon c : coupons)
                    if (c.memberId == m.id && !c.used && (!enable || usable(c, amount))) l.add(coupon(c));
                return ok(l);
            }
            case "/coupons/platformActivity": {
                List<Object> l = new ArrayList<>();
                for (Promotion x : promotions) l.add(m("id", x.id, "rechargeMin", x.rechargeMin, "name", x.name));
                return ok(l);
            }
            // favourites
            case "/person-collection/addCollection": {
                Member m = who(p);
                Station s = station(p.get("supId"));
                for (Favourite f : favourites) if (f.memberId == m.id && f.supId == s.id) throw new Fail(400, "已收藏该加油站");
                Favourite f = new Favourite();
                f.id = next++; f.memberId = m.id; f.supId = s.id; f.createTime = now();
                favourites.add(f);
                return ok();
            }
            case "/person-collection/deleteCollectio": {
                Member m = who(p);
                favourites.removeIf(f -> f.memberId == m.id && String.valueOf(f.supId).equals(p.get("supId")));
                return ok();
            }
            case "/person-collection/deleteCollection": {
                Member m = who(p);
                favourites.removeIf(f -> f.memberId == m.id && String.valueOf(f.id).equals(p.get("collecId")));
                return ok();
            }
            case "/person-collection/findMemberCollection": {
                Member m = who(p);
                double[] at = at(p, "lat", "lng");
                List<Object> l = new ArrayList<>();
                for (Favourite f : favourites) {
                    Station s = stations.get(f.supId);
                    if (f.memberId != m.id || s == null) continue;
                    Map<String, Object> o = m("id", f.id, "supplierName", s.name, "supplierId", s.id, "createTime", f.createTime,
                            "memberId", m.id, "score", s.score, "memberName", m.nickname, "location", s.location, "imgurl", s.images.get(0));
                    if (at != null) o.put("distance", km(s, at));
                    l.add(o);
                }
                return ok(page(l, num(p.get("pageNo"), 1), num(p.get("pageSize"), 10)));
            }
            // comments
            case "/comment/add": return addComment(p);
            case "/comment/getComments": {
                Station s = station(p.get("supId"));
                List<Comment> l = new ArrayList<>();
                for (Comment c : comments) if (c.supId == s.id) l.add(c);
                l.sort(Comparator.comparing((Comment c) -> c.modifyTime).thenComparing(c -> c.id).reversed());
                return paged(l, num(p.get("pageNo"), 1), num(p.get("pageSize"), 10),
                        c -> m("memberPhone", c.memberPhone, "modifyTime", c.modifyTime, "content", c.content, "score", c.score));
            }
            // cars
            case "/memberCar/findCarList": {
                Member m = who(p);
                List<Object> l = new ArrayList<>();
                for (Car c : cars)
                    if (c.memberId == m.id) l.add(m("id", c.id, "brand", c.brand, "carSeries", c.carSeries, "carType", c.carType,
                            "logoUrl", c.logoUrl, "memberId", c.memberId, "plateNum", c.plateNum, "markDefault", c.markDefault));
                return ok(l);
            }
            case "/memberCar/addCar": return addCar(p);
            case "/memberCar/updateCar": return updateCar(p);
            case "/memberCar/deleteCar": { cars.remove(car(who(p), p.get("id"))); return ok(); }
            case "/cartype/carbrand": {
                int size = num(p.get("pageSize"), 20);
                List<Object> l = new ArrayList<>();
                for (Brand b : page(brands, num(p.get("currentPage"), 1), size)) l.add(m("id", b.id, "name", b.name, "logoUrl", b.logoUrl));
                return ok(m("totalCount", brands.size(), "items", l));
            }
            case "/cartype/carseries":
            case "/cartype/cartype": {
                Brand b = null;
                for (Brand x : brands) if (x.name.equals(p.get("carBrand"))) b = x;
                List<String> l = b == null ? List.of() : op.endsWith("carseries") ? new ArrayList<>(b.series.keySet())
                        : b.series.getOrDefault(p.getOrDefault("carSeries", ""), List.of());
                return ok(m("totalCount", l.size(), "items", page(l, num(p.get("currentPage"), 1), num(p.get("pageSize"), 20))));
            }
            case "/view/kaka/oil/share.html": {
                long partners = stations.values().stream().filter(s -> s.type == 0).count();
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body>"
                        + "<h2>关于我们</h2><p>找附近的加油站，在线下单加油，用卡卡币和优惠券支付。</p>"
                        + "<p>已有 " + partners + " 家合作加油站，共 " + stations.size() + " 家加油站。</p></body></html>";
            }
            default: return null;
        }
    }

    // ---- members ----

    Object sendCode(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "").trim(), kind = p.getOrDefault("authType", "");
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        Member m = members.get(mobile);
        if (kind.equals("member_register") && m != null) throw new Fail(400, "该手机号已注册");
        if (kind.equals("member_password_reset") && m == null) throw new Fail(400, "该手机号未注册");
        if (kind.equals("member_mobile_reset") && m != null) throw new Fail(400, "该手机号已被绑定");
        sms(mobile, kind);
        return ok();
    }

    void sms(String mobile, String kind) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile + "|" + kind, code);
        lastCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
    }

    void checkCode(String mobile, String kind, String code) {
        if (code == null || !code.equals(codes.get(mobile + "|" + kind))) throw new Fail(400, "验证码错误");
        codes.remove(mobile + "|" + kind);
    }

    Object register(Map<String, String> p) {
        String mobile = need(p, "username", "请输入手机号"), pw = need(p, "password", "请输入密码");
        if (members.containsKey(mobile)) throw new Fail(400, "该手机号已注册");
        checkCode(mobile, "member_register", p.get("code"));
        member(mobile, pw);
        return ok();
    }

    Object passwordLogin(Map<String, String> p) {
        Member m = members.get(p.getOrDefault("username", ""));
        if (m == null || !m.password.equals(p.get("password"))) throw new Fail(400, "用户名或密码错误");
        m.registerId = p.get("registerId");
        return loginReply(m, login(m.mobile));
    }

    Map<String, Object> loginReply(Member m, String token) {
        Map<String, Object> profile = profile(m);
        profile.put("username", m.mobile);
        profile.put("invoice", m.invoice);
        profile.put("status", m.status);
        return m("status", 200, "userCredential", m("id", token), "profile", profile);
    }

    Map<String, Object> profile(Member m) {
        return m("mobile", m.mobile, "nickname", m.nickname, "sex", m.sex, "birthday", m.birthday, "imageUrl", m.imageUrl,
                "kakaB", m.kakaB, "invoice", m.invoice);
    }

    Object bindMobile(Map<String, String> p) {
        Member m = who(p);
        String mobile = need(p, "mobile", "请输入手机号");
        Member other = members.get(mobile);
        if (other != null && other != m) throw new Fail(400, "该手机号已被绑定");
        checkCode(mobile, "member_mobile_reset", p.get("code"));
        members.remove(m.mobile);
        m.mobile = mobile;
        members.put(mobile, m);
        return ok();
    }

    Object resetPassword(Map<String, String> p) {
        String mobile = need(p, "username", "参数不能为空"), pw = need(p, "password", "参数不能为空");
        need(p, "code", "参数不能为空");
        Member m = members.get(mobile);
        if (m == null) throw new Fail(404, "没有此用户");
        checkCode(mobile, "member_password_reset", p.get("code"));
        m.password = pw;
        return ok();
    }

    Object updateMember(Map<String, String> p) {
        Member m = who(p);
        if (p.containsKey("nickname")) m.nickname = need(p, "nickname", "昵称不能为空");
        if (p.containsKey("sex")) m.sex = p.get("sex");
        if (p.containsKey("birthday")) m.birthday = p.get("birthday");
        if (p.containsKey("invoice")) m.invoice = p.get("invoice");
        return ok();
    }

    Object updateHeadimg(Map<String, String> p, String ct, byte[] body) {
        Member m = who(p);
        byte[] img = ct == null ? null : filePart(ct, body);
        if (img == null || img.length == 0) throw new Fail(400, "没有收到图片");
        String path = "/upload/head/" + m.id + "_" + next++ + ".jpg";
        uploads.put(path, img);
        m.imageUrl = path;
        return ok(path);
    }

    static byte[] filePart(String ct, byte[] body) {
        int i = ct.indexOf("boundary=");
        if (i < 0) return null;
        String delim = "--" + ct.substring(i + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int from = s.indexOf(delim); from >= 0; ) {
            int head = s.indexOf("\r\n\r\n", from), end = head < 0 ? -1 : s.indexOf("\r\n" + delim, head + 4);
            if (end < 0) return null;
            if (s.substring(from, head).contains("filename=")) return Arrays.copyOfRange(body, head + 4, end);
            from = end + 2;
        }
        return null;
    }

    // ---- stations ----

    Object supplierList(Map<String, String> p) {
        double[] at = at(p, "Lat", "Lng");
        String key = Map.of("3", "oil92", "2", "oil95", "1", "oil98", "0", "oil0").get(p.getOrDefault("oilType", ""));
        boolean partners = "1".equals(p.get("type"));
        double max = dbl(p.get("distance"), 0);
        List<Station> l = new ArrayList<>();
        for (Station s : stations.values())
            if ((!partners || s.type == 0) && (key == null || s.oil.containsKey(key)) && (at == null || max <= 0 || metres(s, at) <= max)) l.add(s);
        int sort = num(p.get("orderByType"), 1);
        String priceKey = key == null ? "oil92" : key;
        Comparator<Station> c = sort == 0 ? Comparator.comparing(s -> s.oil.getOrDefault(priceKey, 99.0))
                : sort == 2 ? Comparator.comparing(s -> -s.score)
                : Comparator.comparing(s -> at == null ? 0 : metres(s, at));
        l.sort(c.thenComparing(s -> s.id));
        return paged(l, num(p.get("pageNo"), 1), num(p.get("pageSize"), 10), s -> {
            Map<String, Object> o = m("id", s.id, "name", s.name, "location", s.location, "mobile", s.mobile, "state", s.state,
                    "lat", s.lat, "lng", s.lng, "commentNum", s.commentNum, "score", s.score, "type", s.type, "image", s.images.get(0));
            o.putAll(s.oil);
            if (at != null) o.put("distance", km(s, at));
            o.put("fixs", names(s.tiers));
            o.put("couponsRule", names(s.rules));
            return o;
        });
    }

    Object search(Map<String, String> p) {
        String target = p.getOrDefault("target", "").trim();
        double[] at = at(p, "lat", "lng");
        List<Station> l = new ArrayList<>();
        for (Station s : stations.values()) if (!target.isEmpty() && (s.name.contains(target) || s.location.contains(target))) l.add(s);
        if (at != null) l.sort(Comparator.comparing(s -> metres(s, at)));
        List<Object> out = new ArrayList<>();
        for (Station s : l) {
            Map<String, Object> o = m("id", s.id, "name", s.name, "location", s.location, "lat", s.lat, "lng", s.lng, "type", s.type);
            if (at != null) o.put("distance", km(s, at));
            out.add(o);
        }
        return ok(out);
    }

    Object detail(Map<String, String> p) {
        Station s = station(p.get("id"));
        double[] at = at(p, "lat", "lng");
        List<Object> imgs = new ArrayList<>();
        for (String u : s.images) imgs.add(m("imgUrl", u));
        Map<String, Object> sup = m("id", s.id, "username", s.name, "mobile", s.mobile, "imageUrl", s.images.get(0), "location", s.location,
                "state", s.state, "lat", s.lat, "lng", s.lng, "score", s.score, "comment", s.commentNum, "type", s.type);
        sup.putAll(s.oil);
        sup.put("createTime", s.createTime);
        sup.put("images", imgs);
        if (at != null) sup.put("distance", km(s, at));
        return ok(m("supplier", sup, "coupons", names(s.rules), "fix", names(s.tiers)));
    }

    List<Object> names(List<?> items) {
        List<Object> l = new ArrayList<>();
        for (Object x : items) l.add(x instanceof Tier t ? m("id", t.id, "name", t.name) : m("id", ((Rule) x).id, "name", ((Rule) x).name));
        return l;
    }

    Station station(String id) {
        Station s = null;
        try { s = stations.get(Long.parseLong(id.trim())); } catch (Exception ignored) { }
        if (s == null) throw new Fail(400, "加油站不存在");
        return s;
    }

    static double[] at(Map<String, String> p, String lat, String lng) {
        try { return new double[]{Double.parseDouble(p.get(lat)), Double.parseDouble(p.get(lng))}; } catch (Exception e) { return null; }
    }

    static double metres(Station s, double[] at) {
        double f1 = Math.toRadians(s.lat), f2 = Math.toRadians(at[0]), df = f2 - f1, dl = Math.toRadians(at[1] - s.lng);
        double a = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String km(Station s, double[] at) { return String.format(Locale.ROOT, "%.2f", metres(s, at) / 1000); }

    // ---- orders ----

    Object addOrder(Map<String, String> p) {
        Member m = who(p);
        Station s = station(p.get("supplierId"));
        for (Order o : orders) if (o.memberId == m.id && o.type == 0 && o.payStatus == 0) throw new Fail(1000, "您还有未支付订单");
        double price = dbl(p.get("price"), 0);
        if (price <= 0) throw new Fail(400, "请输入加油金额");
        Order o = new Order();
        String rid = p.getOrDefault("reductionId", "");
        for (Tier t : s.tiers)
            if (String.valueOf(t.id).equals(rid) && price >= t.priceMin && price < t.priceMax)
                o.discountPrice = t.type == 0 ? r2(price - r2(price * t.price / 10)) : t.price;
        String cid = p.getOrDefault("couponId", "");
        if (!cid.isEmpty()) {
            o.reductionPrice = usableCoupon(m, cid, price).price;
            o.couponId = cid;
        }
        o.id = next++; o.memberId = m.id; o.supplierId = s.id; o.type = 0; o.price = price;
        o.amount = Math.max(0, r2(price - o.discountPrice - o.reductionPrice));
        o.gunNum = p.getOrDefault("gunNum", "");
        for (Gun g : s.guns) if (g.gunNum.equals(o.gunNum)) o.oilNum = g.oilNum;
        o.invoice = p.getOrDefault("invoice", "");
        o.createTime = o.modifyTime = now();
        orders.add(o);
        return ok(order(o));
    }

    Map<String, Object> order(Order o) {
        Station s = stations.get(o.supplierId);
        Member mem = null;
        for (Member x : members.values()) if (x.id == o.memberId) mem = x;
        return m("id", o.id, "memberId", o.memberId, "supplierId", o.supplierId, "supName", s == null ? "" : s.name,
                "supImg", s == null ? "" : s.images.get(0), "userPhone", mem == null ? "" : mem.mobile, "memberName", mem == null ? "" : mem.nickname,
                "couponId", o.couponId, "reductionPrice", o.reductionPrice, "discountPrice", o.discountPrice, "gunNum", o.gunNum,
                "oilNum", o.oilNum, "platform", o.platform, "price", o.price, "amount", o.amount, "status", o.status,
                "payStatus", o.payStatus, "paycashStatus", 0, "commentStatus", o.commentStatus, "orderCount", 1,
                "couponsCount", o.gives.size(), "createTime", o.createTime, "modifyTime", o.modifyTime, "payTime", o.payTime,
                "type", o.type, "invoice", o.invoice);
    }

    Order own(Member m, String id) {
        for (Order o : orders) if (o.memberId == m.id && String.valueOf(o.id).equals(id)) return o;
        throw new Fail(400, "订单不存在");
    }

    Object recharge(Map<String, String> p) {
        Member m = who(p);
        double price = dbl(p.get("price"), 0);
        if (price <= 0 || price > 30000) throw new Fail(400, "请输入正确的充值金额");
        Promotion best = null;
        for (Promotion x : promotions) if (x.rechargeMin <= price && (best == null || x.rechargeMin > best.rechargeMin)) best = x;
        Order o = new Order();
        o.id = next++; o.memberId = m.id; o.type = 1; o.price = o.amount = price; o.createTime = o.modifyTime = now();
        List<Object> given = new ArrayList<>();
        if (best != null) for (double[] c : best.coupons) {
            Coupon x = new Coupon();
            x.memberId = m.id; x.price = c[0]; x.priceMin = c[1]; x.name = fmt(c[0]) + "元加油券"; x.channel = "充值赠送";
            o.gives.add(x);
            given.add(m("name", x.name, "price", x.price, "priceMin", x.priceMin));
        }
        orders.add(o);
        return ok(m("coupons", given, "order", order(o)));
    }

    Object pay(Map<String, String> p) {
        Member m = who(p);
        Order o = own(m, p.get("orderid"));
        if (o.payStatus == 2) throw new Fail(400, "订单已支付");
        if ("1".equals(p.get("tradePlatform"))) {
            if (o.type != 0) throw new Fail(400, "充值订单不能用余额支付");
            if (m.payPassword == null) throw new Fail(400, "请先设置支付密码");
            if (!m.payPassword.equals(p.get("password"))) throw new Fail(400, "支付密码错误");
            String cid = p.getOrDefault("couponId", "");
            Coupon c = null;
            double amount = o.amount;
            if (!cid.isEmpty() && !cid.equals(o.couponId)) {
                if (!o.couponId.isEmpty()) throw new Fail(400, "该订单已使用优惠券");
                c = usableCoupon(m, cid, o.price);
                amount = Math.max(0, r2(amount - c.price));
            } else if (!o.couponId.isEmpty()) {
                c = usableCoupon(m, o.couponId, o.price);
            }
            if (m.kakaB < amount) throw new Fail(400, "卡卡币余额不足");
            if (c != null) {
                c.used = true;
                if (!cid.isEmpty() && !cid.equals(o.couponId)) { o.couponId = cid; o.reductionPrice = c.price; }
            }
            o.amount = amount;
            m.kakaB = r2(m.kakaB - amount);
            o.payStatus = 2; o.platform = 1; o.payTime = o.modifyTime = now();
            return ok(m("kakaB", m.kakaB));
        }
        String nonce = UUID.randomUUID().toString().replace("-", ""), stamp = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat Pay issues real prepay ids through its unified-order call, while this one is
        // built locally from the current time and the order id and is only recorded in prepays.
        String prepayid = "wx" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
        String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerid
                + "&prepayid=" + prepayid + "&timestamp=" + stamp + "&key=" + paykey);
        Map<String, Object> pre = m("appid", appid, "partnerid", partnerid, "prepayid", prepayid, "noncestr", nonce,
                "timestamp", stamp, "packageType", "Sign=WXPay", "sign", sign);
        Map<String, Object> record = new LinkedHashMap<>(pre);
        record.put("orderId", o.id);
        record.put("amount", o.amount);
        prepays.add(record);
        return ok(pre);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- coupons ----

    static boolean usable(Coupon c, double amount) {
        String now = now();
        return amount >= c.priceMin && now.compareTo(c.beginTime) >= 0 && now.compareTo(c.endTime) <= 0;
    }

    Coupon usableCoupon(Member m, String id, double amount) {
        for (Coupon c : coupons)
            if (c.memberId == m.id && !c.used && String.valueOf(c.id).equals(id)) {
                if (amount < c.priceMin) throw new Fail(400, "加油金额未达到优惠券的使用条件");
                if (!usable(c, amount)) throw new Fail(400, "优惠券不在有效期内");
                return c;
            }
        throw new Fail(400, "优惠券不可用");
    }

    static Map<String, Object> coupon(Coupon c) {
        return m("id", c.id, "type", c.type, "price", c.price, "priceMin", c.priceMin, "beginTime", c.beginTime, "endTime", c.endTime,
                "name", c.name, "channel", c.channel);
    }

    // ---- comments and cars ----

    Object addComment(Map<String, String> p) {
        Member m = who(p);
        Station s = station(p.get("supplerId"));
        double score = dbl(p.get("score"), 0);
        if (score < 1 || score > 5) throw new Fail(400, "请为加油站评分");
        Comment c = new Comment();
        c.id = next++; c.supId = s.id; c.memberId = m.id; c.memberPhone = m.mobile; c.orderId = p.getOrDefault("orderId", "");
        c.content = p.getOrDefault("content", ""); c.score = score; c.modifyTime = now();
        for (Order o : orders) if (o.memberId == m.id && String.valueOf(o.id).equals(c.orderId)) o.commentStatus = 1;
        s.score = Math.round((s.score * s.commentNum + score) / (s.commentNum + 1) * 10) / 10.0;
        s.commentNum++;
        comments.add(c);
        return ok();
    }

    Object addCar(Map<String, String> p) {
        Member m = who(p);
        String plate = need(p, "plateNum", "车牌号不能为空");
        boolean first = true;
        for (Car c : cars) if (c.memberId == m.id) {
            first = false;
            if (c.plateNum.equalsIgnoreCase(plate)) throw new Fail(400, "该车牌号已添加");
        }
        Car c = new Car();
        c.id = next++; c.memberId = m.id; c.plateNum = plate; c.markDefault = first ? 1 : 0;
        c.brand = p.getOrDefault("brand", ""); c.carSeries = p.getOrDefault("carSeries", ""); c.carType = p.getOrDefault("carType", "");
        c.logoUrl = p.getOrDefault("logoUrl", "");
        for (Brand b : brands) if (c.logoUrl.isEmpty() && b.name.equals(c.brand)) c.logoUrl = b.logoUrl;
        cars.add(c);
        return ok();
    }

    Object updateCar(Map<String, String> p) {
        Member m = who(p);
        Car c = car(m, p.get("id"));
        c.brand = p.getOrDefault("brand", c.brand);
        c.carSeries = p.getOrDefault("carSeries", ""); // the screen leaves out what a new brand or series cleared
        c.carType = p.getOrDefault("carType", "");
        c.logoUrl = p.getOrDefault("logoUrl", c.logoUrl);
        if ("1".equals(p.get("markDefault"))) for (Car x : cars) if (x.memberId == m.id) x.markDefault = x == c ? 1 : 0;
        if ("0".equals(p.get("markDefault"))) c.markDefault = 0;
        return ok();
    }

    Car car(Member m, String id) {
        for (Car c : cars) if (c.memberId == m.id && String.valueOf(c.id).equals(id)) return c;
        throw new Fail(400, "车辆不存在");
    }

    // ---- images: names from the data get a small generated PNG, uploads are served as sent ----

    byte[] image(String path) throws IOException {
        if (uploads.containsKey(path)) return uploads.get(path);
        if (!images.contains(path)) return null;
        byte[] b = pngs.get(path);
        if (b == null) pngs.put(path, b = png(64, 48, 0x406080 ^ (path.hashCode() & 0x3f3f3f)));
        return b;
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    boolean edge = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
                    int c = edge ? (rgb >> 1) & 0x7f7f7f : rgb;
                    z.write(c >> 16); z.write(c >> 8); z.write(c);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers ----

    Member who(Map<String, String> p) {
        String token = p.get("token");
        for (Member m : members.values()) if (token != null && m.tokens.contains(token)) return m;
        throw new Fail(403, "请先登录");
    }

    static String need(Map<String, String> p, String k, String message) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, message);
        return v.trim();
    }

    static int num(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }

    static double dbl(String s, double def) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return def; } }

    static double r2(double d) { return Math.round(d * 100) / 100.0; }

    static String now() { return LocalDateTime.now().format(TIME); }

    static <T> List<T> page(List<T> all, int no, int size) {
        if (size < 1) size = 10;
        int from = Math.min(all.size(), (Math.max(1, no) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    <T> Object paged(List<T> all, int no, int size, java.util.function.Function<T, Object> item) {
        if (size < 1) size = 10;
        List<Object> l = new ArrayList<>();
        for (T x : page(all, no, size)) l.add(item.apply(x));
        return ok(m("page", m("pageNo", Math.max(1, no), "pageSize", size, "totalCount", all.size(), "totalPage", (all.size() + size - 1) / size), "list", l));
    }

    static Map<String, Object> ok() { return m("status", 200); }

    static Map<String, Object> ok(Object data) { return m("status", 200, "data", data); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String fmt(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : new java.math.BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
    }

    static String json(Object v) { StringBuilder b = new StringBuilder(); json(b, v); return b.toString(); }

    static void json(StringBuilder b, Object v) {
        if (v == null) b.append("null");
        else if (v instanceof Double d) b.append(fmt(d));
        else if (v instanceof Number || v instanceof Boolean) b.append(v);
        else if (v instanceof Map<?, ?> map) {
            b.append('{');
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                json(b, String.valueOf(e.getKey()));
                b.append(':');
                json(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection<?> c) {
            b.append('[');
            for (Object x : c) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                json(b, x);
            }
            b.append(']');
        } else {
            b.append('"');
            for (char ch : v.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            b.append('"');
        }
    }
}
