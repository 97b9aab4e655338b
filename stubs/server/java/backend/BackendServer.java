// Stand-in for the app's HTTP backend, which can't be had: serves /api (user API) and /agent, /staff, /common (admin API) from memory.
package backend;

import backend.Data.*;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final String NOTIFY_URL = "https://service.example/api/pay/notify";
    static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();
    static HttpServer server;
    static String logFile;
    static Seed db;
    static final List<Order> orders = new ArrayList<>();
    static final List<Service> services = new ArrayList<>();
    static final List<Note> notes = new ArrayList<>();
    static final Map<String, Sms> sms = new HashMap<>();
    static final Map<String, User> userTokens = new HashMap<>();
    static final Map<String, Staff> adminTokens = new HashMap<>();
    static int orderSeq, subSeq;

    static class Err extends RuntimeException {
        final int status;

        Err(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Req {
        final Map<String, String> query;
        final JsonObject b;
        final String token;

        Req(Map<String, String> query, JsonObject b, String token) {
            this.query = query;
            this.b = b;
            this.token = token;
        }

        String q(String k) {
            return query.get(k);
        }

        int qi(String k, int def) {
            String v = query.get(k);
            return blank(v) ? def : Integer.parseInt(v.trim());
        }

        boolean has(String k) {
            return b.has(k) && !b.get(k).isJsonNull();
        }

        String s(String k) {
            return has(k) ? b.get(k).getAsString() : null;
        }

        int i(String k) {
            return has(k) ? b.get(k).getAsInt() : 0;
        }

        double d(String k) {
            return has(k) ? b.get(k).getAsDouble() : 0;
        }

        JsonArray arr(String k) {
            return has(k) && b.get(k).isJsonArray() ? b.getAsJsonArray(k) : new JsonArray();
        }
    }

    static class Quote {
        User user;
        Bike bike;
        List<Battery> bats = new ArrayList<>();
        int bl, tl;
        double bikeRent, batRent, bikeDep, batDep;

        double total() {
            return money(bikeRent + batRent + bikeDep + batDep);
        }
    }

    public static void main(String[] args) {
        start();
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            logFile = System.getProperty("backend.log", "target/backend.log");
            load(System.getProperty("backend.seed", "stubs/server/seed.json"));
            int port = Integer.getInteger("backend.port", 443);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(System.getProperty("backend.keystore", "target/backend-tls.p12"),
                    System.getProperty("backend.keystore.password", "changeit").toCharArray())));
            server = https;
            server.createContext("/", BackendServer::exchange);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            log("backend listening on 127.0.0.1:" + port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** TLS with the stand-in's own key (made by start.sh), for the hosts its certificate names. */
    static SSLContext tls(String keystore, char[] password) throws IOException {
        try (InputStream in = Files.newInputStream(Path.of(keystore))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    static void load(String path) throws IOException {
        Gson in = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
        db = in.fromJson(Files.readString(Path.of(path), UTF_8), Seed.class);
        LocalDateTime now = LocalDateTime.now();
        String n = fmt(now);
        for (Staff a : db.agents) a.isAgent = true;
        List<Staff> admins = new ArrayList<>(db.agents);
        admins.addAll(db.staff);
        for (Staff a : admins) a.created = a.updated = n;
        for (Bike b : db.bikes) {
            b.created = b.updated = n;
            if (b.user_id != 0) {
                b.deadline = fmt(now.plusDays(b.days_left));
                b.startline = fmt(now.plusDays(b.days_left).minusMonths(1));
            }
        }
        for (Battery b : db.batteries) {
            b.created = b.updated = n;
            b.is_rented = b.user_id != 0;
            if (b.is_rented) {
                b.deadline = fmt(now.plusDays(b.days_left));
                b.startline = fmt(now.plusDays(b.days_left).minusMonths(1));
            }
        }
        log("seed " + path + ": " + db.users.size() + " users, " + admins.size() + " agents/staff, "
                + db.bikes.size() + " bikes, " + db.batteries.size() + " batteries");
    }

    static void exchange(HttpExchange x) throws IOException {
        String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
        Map<String, Object> out;
        try {
            String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
            JsonElement e = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
            Req r = new Req(query(x.getRequestURI().getRawQuery()),
                    e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(), x.getRequestHeaders().getFirst("token"));
            synchronized (BackendServer.class) {
                out = route(method + " " + path, r);
            }
        } catch (Err e) {
            out = res(e.status, e.getMessage());
        } catch (JsonParseException | NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            out = res(400001, "参数错误");
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = res(500, "服务器错误");
        }
        log(method + " " + x.getRequestHeaders().getFirst("Host") + path + " -> " + out.get("status"));
        byte[] b = OUT.toJson(out).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    static Map<String, Object> route(String key, Req r) {
        switch (key) {
            case "POST /api/sms_code":
            case "POST /common/sms_code":
                return smsCode(r.s("phone"));
            case "POST /api/login": {
                String phone = r.s("phone");
                checkCode(phone, r.s("nonce_str"), r.s("code"));
                User u = userByPhone(phone);
                if (u == null) u = newUser(phone, null);
                return ok("user", u, "token", token(userTokens, u));
            }
            case "POST /api/user": {
                String phone = r.s("phone");
                checkCode(phone, r.s("nonce_str"), r.s("code"));
                if (userByPhone(phone) != null) throw fail("该手机号已注册");
                User u = newUser(phone, r.s("password"));
                return ok("user", u, "token", token(userTokens, u));
            }
            case "POST /api/device_token":
                me(r).device_token = r.s("device_token");
                return ok();
            case "GET /api/self":
                return ok("user", me(r));
            case "GET /api/device": {
                User u = me(r);
                return ok("bike", find(db.bikes, b -> b.user_id == u.id), "battery_list",
                        all(db.batteries, b -> b.user_id == u.id), "bike_deposit", u.bike_deposit,
                        "battery_deposit", u.battery_deposit);
            }
            case "GET /api/order_list": {
                User u = me(r);
                int st = r.qi("order_status", -1);
                List<Order> l = rev(all(orders, o -> o.user_id == u.id && (st < 0 || o.order_status == st)));
                return ok("unified_order_list", l, "amount", l.size());
            }
            case "GET /api/order": {
                User u = me(r);
                Order o = order(r.q("order_id"));
                if (o == null || o.user_id != u.id) throw new Err(404001, "订单不存在");
                return ok("unified_order", o, "sub_order_list", o.subs);
            }
            case "POST /api/pay":
                return pay(me(r), r);
            case "POST /api/pay/notify":
                return paid(r.s("out_trade_no"));
            case "POST /api/budget/renew": {
                Quote q = renewQuote(me(r), r);
                return ok("budget", q.total(), "bike_rent", q.bikeRent, "battery_rent", q.batRent);
            }
            case "POST /api/renew": {
                User u = me(r);
                return ok("unified_order", rentalOrder(renewQuote(u, r), 2, null));
            }
            case "GET /api/notification_list": {
                User u = me(r);
                return ok("notification_list", rev(all(notes, n -> n.user_id == u.id)));
            }
            case "GET /api/group_list":
                me(r);
                for (Station st : db.stations) {
                    List<Bike> bs = all(db.bikes, b -> b.group_id == st.id);
                    List<Battery> ts = all(db.batteries, b -> b.group_id == st.id);
                    st.bike_total = bs.size();
                    st.bike_rented = all(bs, b -> b.user_id != 0).size();
                    st.battery_total = ts.size();
                    st.battery_rented = all(ts, b -> b.user_id != 0).size();
                    st.agent = find(db.agents, a -> a.id == st.agent_id);
                }
                return ok("group_list", db.stations);
            case "POST /api/user/identify": {
                User u = me(r);
                String name = r.s("real_name"), id = r.s("identity_number");
                if (blank(name)) throw fail("请填写真实姓名");
                if (id == null || !id.trim().matches("\\d{17}[\\dXx]")) throw fail("身份证号码格式不正确");
                u.real_name = name.trim();
                u.identity_number = id.trim().toUpperCase(Locale.ROOT);
                u.identity_verified = true;
                return ok("user", u);
            }
            case "GET /api/service_list": {
                User u = me(r);
                int st = r.qi("service_status", 0);
                return ok("service_list", rev(all(services, s -> s.user_id == u.id && (st == 0 || s.service_status == st))));
            }
            case "GET /api/service": {
                User u = me(r);
                Service s = service(r.qi("service_id", 0));
                if (s == null || s.user_id != u.id) throw fail("工单不存在");
                return ok("service", s, "staff", find(db.staff, a -> a.id == s.staff_id), "unified_order",
                        orderById(s.service_order_id));
            }
            case "POST /api/service":
                return applyService(me(r), r);
            case "DELETE /api/service": {
                User u = me(r);
                Service s = service(r.i("service_id"));
                if (s == null || s.user_id != u.id) throw fail("工单不存在");
                if (s.service_status != 1) throw fail("工单无法取消");
                status(s, 5);
                return ok();
            }
            case "POST /api/service/appraisal": {
                User u = me(r);
                Service s = service(r.i("service_id"));
                int sp = r.i("speed_stars"), at = r.i("attitude_stars");
                if (s == null || s.user_id != u.id || s.service_status != 3 || s.speed_stars > 0 || s.attitude_stars > 0
                        || sp < 1 || sp > 5 || at < 1 || at > 5) throw fail("该工单无法评价");
                s.speed_stars = sp;
                s.attitude_stars = at;
                s.appraisal = r.s("appraisal");
                s.updated = now();
                return ok("service", s);
            }
            case "POST /agent/login":
                return adminLogin(db.agents, r);
            case "POST /staff/login":
                return adminLogin(db.staff, r);
            case "POST /agent/device_token":
                admin(r, true).device_token = r.s("device_token");
                return ok();
            case "POST /staff/device_token":
                admin(r, false).device_token = r.s("device_token");
                return ok();
            case "GET /agent/self":
                return ok("self", counted(admin(r, true)));
            case "GET /staff/self":
                return ok("self", counted(admin(r, false)));
            case "PUT /agent/password":
                return resetPassword(db.agents, r);
            case "PUT /staff/password":
                return resetPassword(db.staff, r);
            case "GET /agent/user": {
                admin(r, true);
                User u = userByPhone(r.q("phone"));
                if (u == null) throw fail("用户不存在");
                return ok("user", u, "bike_list", all(db.bikes, b -> b.user_id == u.id), "battery_list",
                        all(db.batteries, b -> b.user_id == u.id));
            }
            case "POST /agent/bike/return": {
                admin(r, true);
                Bike b = bikeByCode(r.s("bike_code"));
                if (b == null) throw fail("车辆不存在");
                if (b.user_id == 0 || b.user_id != r.i("user_id")) throw fail("该车辆不属于此用户");
                b.user_id = 0;
                b.startline = b.deadline = null;
                b.updated = now();
                return ok();
            }
            case "POST /agent/battery/return": {
                admin(r, true);
                Battery b = batteryByCode(r.s("battery_code"));
                if (b == null) throw fail("电池不存在");
                if (b.user_id == 0 || b.user_id != r.i("user_id")) throw fail("该电池不属于此用户");
                b.user_id = 0;
                b.is_rented = false;
                b.startline = b.deadline = null;
                b.updated = now();
                return ok();
            }
            case "POST /agent/bike/refund": {
                admin(r, true);
                User u = user(r.i("user_id"));
                if (find(db.bikes, b -> b.user_id == u.id) != null) throw fail("请先归还车辆");
                u.bike_deposit = 0;
                return ok();
            }
            case "POST /agent/battery/refund": {
                admin(r, true);
                User u = user(r.i("user_id"));
                if (find(db.batteries, b -> b.user_id == u.id) != null) throw fail("请先归还电池");
                u.battery_deposit = 0;
                return ok();
            }
            case "POST /agent/budget": {
                Quote q = rentalQuote(admin(r, true), r, false);
                return ok("budget", q.total(), "bike_rent", q.bikeRent, "battery_rent", q.batRent, "bike_deposit",
                        q.bikeDep, "battery_deposit", q.batDep, "bike", q.bike, "battery_list", q.bats);
            }
            case "POST /agent/order": {
                Staff a = admin(r, true);
                return ok("unified_order", rentalOrder(rentalQuote(a, r, true), 1, a));
            }
            case "GET /agent/order": {
                admin(r, null);
                Order o = order(r.q("order_id"));
                if (o == null) throw new Err(404001, "订单不存在");
                return ok("unified_order", o, "sub_order_list", o.subs, "user", user(o.user_id));
            }
            case "DELETE /agent/order": {
                admin(r, true);
                Order o = order(r.s("unified_order_no"));
                if (o == null || o.order_status != 0) throw fail("订单无法取消");
                o.order_status = 2;
                return ok();
            }
            case "GET /agent/unified_order_list": {
                Staff a = admin(r, true);
                int st = r.qi("order_status", -1);
                return ok("unified_order_list", rev(all(orders, o -> o.maker == a && (st < 0 || o.order_status == st))));
            }
            case "POST /agent/bike": {
                Staff a = admin(r, true);
                String c = newCode(r.s("bike_code"), v -> bikeByCode(v) != null);
                Station st = station(a.group_id);
                Bike b = new Bike();
                b.id = nextId(db.bikes, v -> v.id);
                b.created = b.updated = now();
                b.bike_code = c;
                b.bike_rent_price = st.bike_rent_price;
                b.lat = st.lat;
                b.lng = st.lng;
                b.battery_level = 100;
                b.group_id = st.id;
                db.bikes.add(b);
                return ok("bike", b);
            }
            case "POST /agent/ecu": {
                admin(r, true);
                Ecu e = new Ecu();
                e.ecu_code = newCode(r.s("ecu_code"), v -> ecuByCode(v) != null);
                e.id = nextId(db.ecus, v -> v.id);
                db.ecus.add(e);
                return ok("ecu", e);
            }
            case "POST /agent/bike/bind": {
                admin(r, true);
                String bc = r.s("bike_code"), ec = r.s("ecu_code");
                if (blank(bc) || blank(ec)) throw fail("编号不能为空");
                Bike b = bikeByCode(bc);
                if (b == null) throw fail("车辆不存在");
                Ecu e = ecuByCode(ec);
                if (e == null) throw fail("中控不存在");
                for (Bike v : db.bikes) if (e.ecu_code.equals(v.ecu_code)) v.ecu_code = null;
                b.ecu_code = e.ecu_code;
                b.updated = now();
                return ok("bike", b);
            }
            case "POST /agent/battery": {
                Staff a = admin(r, true);
                String c = newCode(r.s("battery_code"), v -> batteryByCode(v) != null);
                Station st = station(a.group_id);
                Battery b = new Battery();
                b.id = nextId(db.batteries, v -> v.id);
                b.created = b.updated = now();
                b.battery_code = c;
                b.battery_rent_price = st.battery_rent_price;
                b.battery_level = 100;
                b.group_id = st.id;
                db.batteries.add(b);
                return ok("battery", b);
            }
            case "GET /staff/service_list": {
                Staff a = admin(r, false);
                int st = r.qi("service_status", 1);
                return ok("service_list", rev(all(services, s -> st == 1 ? s.service_status == 1 : s.staff_id == a.id
                        && (st == 6 ? s.service_status == 3 && s.speed_stars > 0 : s.service_status == st))));
            }
            case "GET /staff/service": {
                admin(r, false);
                Service s = service(r.qi("service_id", 0));
                if (s == null) throw fail("工单不存在");
                return ok("service", s, "user", user(s.user_id), "unified_order", orderById(s.service_order_id));
            }
            case "PUT /staff/service/process":
                return process(admin(r, false), r);
            case "POST /staff/order":
                return feeOrder(admin(r, false), r);
            default:
                throw new Err(404, "接口不存在");
        }
    }

    static Map<String, Object> smsCode(String phone) {
        if (blank(phone)) throw fail("请填写手机号");
        Sms s = new Sms();
        s.code = String.format(Locale.ROOT, "%06d", RND.nextInt(1000000));
        s.nonce = nonce();
        s.time = System.currentTimeMillis();
        sms.put(phone, s);
        log("SMS phone=" + phone + " code=" + s.code + " nonce=" + s.nonce);
        return ok("nonce_str", s.nonce);
    }

    static void checkCode(String phone, String nonce, String code) {
        Sms s = phone == null ? null : sms.get(phone);
        if (s == null || s.used || !s.nonce.equals(nonce) || !s.code.equals(code)
                || System.currentTimeMillis() - s.time > 10 * 60 * 1000) throw new Err(400101, "验证码错误");
        s.used = true;
    }

    static Map<String, Object> adminLogin(List<Staff> list, Req r) {
        String phone = r.s("phone"), pw = r.s("password");
        Staff a = find(list, v -> v.phone.equals(phone));
        if (a == null || pw == null || !a.password.equalsIgnoreCase(pw)) throw fail("手机号或密码错误");
        return ok("token", token(adminTokens, a), "self", counted(a));
    }

    static Map<String, Object> resetPassword(List<Staff> list, Req r) {
        String phone = r.s("phone"), pw = r.s("password");
        Staff a = find(list, v -> v.phone.equals(phone));
        if (a == null) throw fail("账号不存在");
        if (blank(pw)) throw fail("请填写新密码");
        checkCode(phone, r.s("nonce_str"), r.s("code"));
        a.password = pw.trim().toLowerCase(Locale.ROOT);
        a.updated = now();
        return ok();
    }

    static Staff counted(Staff a) {
        if (a.isAgent) {
            List<Bike> bs = all(db.bikes, b -> b.group_id == a.group_id);
            List<Battery> ts = all(db.batteries, b -> b.group_id == a.group_id);
            a.bike_amount = bs.size();
            a.rented_bike_amount = all(bs, b -> b.user_id != 0).size();
            a.battery_amount = ts.size();
            a.rented_battery_amount = all(ts, b -> b.user_id != 0).size();
        } else {
            a.processing_service_amount = all(services, s -> s.staff_id == a.id && s.service_status == 2).size();
            a.finished_service_amount = all(services, s -> s.staff_id == a.id && s.service_status == 3).size();
        }
        return a;
    }

    static Quote rentalQuote(Staff a, Req r, boolean byId) {
        Quote q = new Quote();
        q.user = user(r.i("user_id"));
        Station st = station(a.group_id);
        if (byId ? r.has("bike_id") : !blank(r.s("bike_code"))) {
            Bike b = byId ? find(db.bikes, v -> v.id == r.i("bike_id")) : bikeByCode(r.s("bike_code"));
            if (b == null || b.group_id != a.group_id) throw fail("车辆不存在");
            if (b.user_id != 0 || reserved(1, b.id)) throw fail("车辆已被租用");
            q.bike = b;
            q.bl = lease(r, "bike_lease");
        }
        for (JsonElement e : r.arr(byId ? "battery_id_list" : "battery_code_list")) {
            Battery t = byId ? find(db.batteries, v -> v.id == e.getAsInt()) : batteryByCode(e.getAsString());
            if (t == null || t.group_id != a.group_id) throw fail("电池不存在");
            if (t.user_id != 0 || reserved(2, t.id) || q.bats.contains(t)) throw fail("电池已被租用");
            q.bats.add(t);
        }
        if (!q.bats.isEmpty()) q.tl = lease(r, "battery_lease");
        if (q.bike == null && q.bats.isEmpty()) throw fail("请选择车辆或电池");
        if (q.bike != null && q.user.bike_deposit <= 0) q.bikeDep = st.bike_deposit;
        if (!q.bats.isEmpty() && q.user.battery_deposit <= 0) q.batDep = st.battery_deposit;
        return price(q);
    }

    static Quote renewQuote(User u, Req r) {
        Quote q = new Quote();
        q.user = u;
        if (r.has("bike_id")) {
            int id = r.i("bike_id");
            q.bike = find(db.bikes, v -> v.id == id && v.user_id == u.id);
            if (q.bike == null) throw fail("车辆不存在");
            q.bl = lease(r, "bike_lease");
        }
        for (JsonElement e : r.arr("battery_id_list")) {
            int id = e.getAsInt();
            Battery t = find(db.batteries, v -> v.id == id && v.user_id == u.id);
            if (t == null) throw fail("电池不存在");
            if (!q.bats.contains(t)) q.bats.add(t);
        }
        if (!q.bats.isEmpty()) q.tl = lease(r, "battery_lease");
        if (q.bike == null && q.bats.isEmpty()) throw fail("请选择续租的车辆或电池");
        return price(q);
    }

    static Quote price(Quote q) {
        q.bikeRent = q.bike == null ? 0 : money(q.bike.bike_rent_price * q.bl);
        double sum = 0;
        for (Battery t : q.bats) sum += t.battery_rent_price * q.tl;
        q.batRent = money(sum);
        return q;
    }

    static int lease(Req r, String k) {
        int m = r.i(k);
        if (m < 1 || m > 12) throw fail("租期不正确");
        return m;
    }

    static boolean reserved(int type, int id) {
        for (Order o : orders)
            if (o.order_status == 0 && o.order_type == 1)
                for (Sub s : o.subs) if (s.order_identity_type == type && s.order_identity == id) return true;
        return false;
    }

    static Order newOrder(User u, int type, Staff maker) {
        Order o = new Order();
        o.id = nextId(orders, v -> v.id);
        o.unified_order_no = LocalDateTime.now().format(NO) + String.format(Locale.ROOT, "%04d", ++orderSeq % 10000);
        o.created = now();
        o.user_id = u.id;
        o.order_type = type;
        o.maker = maker;
        return o;
    }

    static Sub sub(Order o, int type, int id, String code, double rent, int lease, int group, String subject) {
        Sub s = new Sub();
        s.id = ++subSeq;
        s.created = s.updated = o.created;
        s.user_id = o.user_id;
        s.unified_order_id = o.id;
        s.order_type = o.order_type;
        s.amount = money(rent * lease);
        Station st = station(group);
        s.agent_id = st == null ? 0 : st.agent_id;
        s.order_identity_type = type;
        s.order_identity = id;
        s.identity_amount = 1;
        s.lease = lease;
        s.subject = subject;
        s.description = subject + lease + "个月";
        s.identity_code = code;
        s.identity_rent = rent;
        o.subs.add(s);
        return s;
    }

    static Order rentalOrder(Quote q, int type, Staff maker) {
        Order o = newOrder(q.user, type, maker);
        String what = type == 1 ? "租赁" : "续租";
        if (q.bike != null) sub(o, 1, q.bike.id, q.bike.bike_code, q.bike.bike_rent_price, q.bl, q.bike.group_id, "车辆" + what);
        for (Battery t : q.bats) sub(o, 2, t.id, t.battery_code, t.battery_rent_price, q.tl, t.group_id, "电池" + what);
        o.amount = q.total();
        o.bike_deposit = q.bikeDep;
        o.battery_deposit = q.batDep;
        double dep = money(q.bikeDep + q.batDep);
        o.description = what + (q.bike != null ? "车辆1辆" : "") + (q.bats.isEmpty() ? "" : (q.bike != null ? "、" : "")
                + "电池" + q.bats.size() + "块") + (dep > 0 ? "（含押金¥" + dep + "）" : "");
        return place(o);
    }

    static Order place(Order o) {
        orders.add(o);
        note(o.user_id, "订单待支付", "订单" + o.unified_order_no + "（" + o.description + "）已创建，待支付¥" + o.amount);
        return o;
    }

    static Map<String, Object> pay(User u, Req r) {
        Order o = order(r.s("unified_order_no"));
        if (o == null || o.user_id != u.id) throw new Err(404001, "订单不存在");
        if (o.order_status != 0) throw fail("订单状态异常");
        String ch = r.s("channel");
        // Alipay's channel gets a plain parameter string with no app_id, sign_type or sign fields,
        // whereas an order string the Alipay SDK accepts must carry them.
        if ("alipay".equals(ch))
            return ok("payment", "out_trade_no=" + o.unified_order_no + "&total_amount="
                    + String.format(Locale.ROOT, "%.2f", o.amount) + "&subject=" + o.description + "&notify_url=" + NOTIFY_URL);
        if (!"wxpay".equals(ch)) throw fail("支付方式不正确");
        Map<String, String> p = new TreeMap<>();
        p.put("appid", "wx0000000000000000");
        p.put("partnerid", "1900000109");
        // The prepayid is built here from the order number instead of coming back from WeChat
        // Pay's unified-order call, and appid and partnerid are fixed, so these are not values
        // WeChat Pay issued.
        p.put("prepayid", "wx" + o.unified_order_no);
        p.put("noncestr", nonce());
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("package", "Sign=WXPay");
        StringBuilder sb = new StringBuilder();
        p.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        // The signing follows WeChat Pay's MD5 scheme: the pairs are sorted by the TreeMap and
        // joined with &, the key is appended, then the result is hashed and upper-cased. A fixed
        // string takes the place of a merchant key.
        p.put("sign", md5(sb.append("key=stand-in").toString()).toUpperCase(Locale.ROOT));
        return ok("payment", p);
    }

    /**
     * Marks an order paid from its number alone, read from a JSON body. Alipay and WeChat Pay
     * instead send signed form or XML notifications for the receiver to verify, and no such
     * verification happens here.
     */
    static Map<String, Object> paid(String no) {
        Order o = order(no);
        if (o == null) throw new Err(404001, "订单不存在");
        if (o.order_status != 0) throw fail("订单状态异常");
        o.order_status = 1;
        User u = user(o.user_id);
        LocalDateTime now = LocalDateTime.now();
        for (Sub s : o.subs) {
            if (s.order_identity_type == 1) {
                Bike b = find(db.bikes, v -> v.id == s.order_identity);
                if (o.order_type == 1) {
                    b.user_id = u.id;
                    b.startline = fmt(now);
                    b.deadline = fmt(now.plusMonths(s.lease));
                } else if (b.user_id == u.id) b.deadline = extend(b.deadline, s.lease);
                b.updated = fmt(now);
            } else if (s.order_identity_type == 2) {
                Battery b = find(db.batteries, v -> v.id == s.order_identity);
                if (o.order_type == 1) {
                    b.user_id = u.id;
                    b.is_rented = true;
                    b.startline = fmt(now);
                    b.deadline = fmt(now.plusMonths(s.lease));
                } else if (b.user_id == u.id) b.deadline = extend(b.deadline, s.lease);
                b.updated = fmt(now);
            } else if (s.order_identity_type == 3) {
                Service v = service(s.order_identity);
                status(v, 3);
                note(u.id, "维修已完成", "您的维修工单【" + v.subject + "】已完成");
            }
        }
        u.bike_deposit = money(u.bike_deposit + o.bike_deposit);
        u.battery_deposit = money(u.battery_deposit + o.battery_deposit);
        note(u.id, "支付成功", "订单" + o.unified_order_no + "已支付¥" + o.amount);
        return ok();
    }

    static String extend(String deadline, int months) {
        LocalDateTime d = deadline == null ? LocalDateTime.now() : LocalDateTime.parse(deadline, F);
        return fmt(d.plusMonths(months));
    }

    static Map<String, Object> applyService(User u, Req r) {
        if (blank(r.s("subject"))) throw fail("请填写故障类型");
        if (blank(r.s("phone"))) throw fail("请填写联系电话");
        Service s = new Service();
        s.id = nextId(services, v -> v.id);
        s.created = s.updated = now();
        s.user_id = u.id;
        Bike b = find(db.bikes, v -> v.user_id == u.id);
        s.bike_id = b == null ? 0 : b.id;
        s.group_id = b != null ? b.group_id : db.stations.isEmpty() ? 0 : db.stations.get(0).id;
        s.service_type = r.i("service_type");
        s.subject = r.s("subject");
        s.description = r.s("description");
        s.phone = r.s("phone");
        s.formatted_address = r.s("formatted_address");
        s.lat = r.d("lat");
        s.lng = r.d("lng");
        s.reserved_time = r.s("reserved_time");
        s.service_status = 1;
        services.add(s);
        return ok("service", s);
    }

    static Map<String, Object> process(Staff a, Req r) {
        Service s = service(r.i("service_id"));
        if (s == null) throw fail("工单不存在");
        String act = r.s("action");
        Order fee = orderById(s.service_order_id);
        if ("accept".equals(act) && s.service_status == 1) {
            s.staff_id = a.id;
            status(s, 2);
            note(s.user_id, "维修已受理", "您的维修工单【" + s.subject + "】已由" + a.name + "受理，联系电话" + a.phone);
        } else if ("reject".equals(act) && s.service_status == 1) {
            status(s, 4);
            note(s.user_id, "维修被拒绝", "您的维修工单【" + s.subject + "】未被受理");
        } else if ("finish".equals(act) && s.service_status == 2 && s.staff_id == a.id
                && (fee == null || fee.order_status != 0)) {
            status(s, 3);
            note(s.user_id, "维修已完成", "您的维修工单【" + s.subject + "】已完成");
        } else throw fail("工单状态异常");
        return ok();
    }

    static Map<String, Object> feeOrder(Staff a, Req r) {
        Service s = service(r.i("service_id"));
        int fee = r.i("service_fee");
        if (s == null || s.user_id != r.i("user_id")) throw fail("工单不存在");
        if (s.staff_id != a.id || s.service_status != 2) throw fail("工单状态异常");
        Order old = orderById(s.service_order_id);
        if (old != null && old.order_status != 2) throw fail("工单已有收款订单");
        if (fee <= 0) throw fail("请填写维修费用");
        Order o = newOrder(user(s.user_id), 3, a);
        o.service_id = s.id;
        o.amount = money(fee);
        o.description = "维修费用（" + s.subject + "）";
        sub(o, 3, s.id, String.format(Locale.ROOT, "%08d", s.id), fee, 1, s.group_id, "维修费用").description = s.subject;
        s.service_order_id = o.id;
        s.amount = o.amount;
        s.updated = now();
        return ok("unified_order", place(o));
    }

    static void status(Service s, int status) {
        s.service_status = status;
        s.updated = now();
    }

    static void note(int userId, String title, String body) {
        Note n = new Note();
        n.id = nextId(notes, v -> v.id);
        n.user_id = userId;
        n.title = title;
        n.body = body;
        n.created = now();
        notes.add(n);
    }

    static User newUser(String phone, String password) {
        if (blank(phone)) throw fail("请填写手机号");
        User u = new User();
        u.id = nextId(db.users, v -> v.id);
        u.phone = phone;
        u.username = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.password = password;
        db.users.add(u);
        return u;
    }

    static User me(Req r) {
        User u = userTokens.get(r.token);
        if (u == null) throw new Err(403001, "登录已失效，请重新登录");
        return u;
    }

    static Staff admin(Req r, Boolean agent) {
        Staff a = adminTokens.get(r.token);
        if (a == null || agent != null && a.isAgent != agent) throw new Err(403001, "登录已失效，请重新登录");
        return a;
    }

    static <T> String token(Map<String, T> map, T who) {
        String t = nonce();
        map.put(t, who);
        return t;
    }

    static String newCode(String code, Predicate<String> exists) {
        if (blank(code)) throw fail("编号不能为空");
        if (exists.test(code.trim())) throw fail("编号已存在");
        return code.trim();
    }

    static User user(int id) {
        User u = find(db.users, v -> v.id == id);
        if (u == null) throw fail("用户不存在");
        return u;
    }

    static User userByPhone(String phone) {
        return find(db.users, v -> v.phone.equals(phone));
    }

    static Bike bikeByCode(String c) {
        return c == null ? null : find(db.bikes, v -> v.bike_code.equals(c.trim()));
    }

    static Battery batteryByCode(String c) {
        return c == null ? null : find(db.batteries, v -> v.battery_code.equals(c.trim()));
    }

    static Ecu ecuByCode(String c) {
        return c == null ? null : find(db.ecus, v -> v.ecu_code.equals(c.trim()));
    }

    static Station station(int id) {
        return find(db.stations, v -> v.id == id);
    }

    static Service service(int id) {
        return find(services, v -> v.id == id);
    }

    static Order orderById(int id) {
        return id == 0 ? null : find(orders, v -> v.id == id);
    }

    static Order order(String no) {
        if (no == null) return null;
        Order o = find(orders, v -> v.unified_order_no.equals(no.trim()));
        return o == null && no.trim().matches("\\d{1,9}") ? orderById(Integer.parseInt(no.trim())) : o;
    }

    static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    static <T> List<T> all(List<T> list, Predicate<T> p) {
        List<T> l = new ArrayList<>();
        for (T t : list) if (p.test(t)) l.add(t);
        return l;
    }

    static <T> List<T> rev(List<T> l) {
        Collections.reverse(l);
        return l;
    }

    static <T> int nextId(List<T> list, ToIntFunction<T> id) {
        return list.stream().mapToInt(id).max().orElse(0) + 1;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = res(200, "ok");
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> res(int status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    static Err fail(String message) {
        return new Err(400001, message);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return fmt(LocalDateTime.now());
    }

    static String fmt(LocalDateTime t) {
        return t.format(F);
    }

    static String nonce() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return m;
    }

    static synchronized void log(String line) {
        System.out.println(line);
        try {
            Path p = Path.of(logFile);
            if (p.getParent() != null) Files.createDirectories(p.getParent());
            Files.writeString(p, line + "\n", UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("log file: " + e);
        }
    }
}
