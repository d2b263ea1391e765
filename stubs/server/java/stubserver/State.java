package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend service: its in-memory state, seeded from seed.json, and the
 * helpers shared by the endpoint groups. Callers hold the lock of this object.
 */
class State {
    static final long DAY = 24L * 3600 * 1000;
    static final double LAT = 34.749044, LNG = 113.777391;

    static final String ACCESS_KEY = "stub-access-key";
    final String base;
    final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    final Random rnd = new Random();
    final JSONObject seed, professions, causes;
    final Map<Integer, JSONObject> users = new LinkedHashMap<>(), stores = new LinkedHashMap<>(),
            goods = new HashMap<>(), acts = new LinkedHashMap<>(), posts = new LinkedHashMap<>(),
            replies = new LinkedHashMap<>(), photos = new LinkedHashMap<>(), wines = new LinkedHashMap<>(),
            orders = new LinkedHashMap<>(), showOrders = new LinkedHashMap<>();
    final List<JSONObject> coupons = new ArrayList<>(), feedback = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    final Map<String, JSONObject> codes = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int nextId = 10000;

    State(String base) throws IOException {
        this.base = base;
        seed = JSON.parseObject(new String(read(State.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
        professions = seed.getJSONObject("professions");
        causes = seed.getJSONObject("refundCauses");
        long now = now();
        for (JSONObject u : list("users")) {
            u.put("password", md5(u.getString("password")));
            u.put("regTime", now - 90 * DAY);
            if (u.containsKey("showSince"))
                u.put("showSince", now + u.getLongValue("showSince") * DAY);
            users.put(u.getInteger("userId"), u);
        }
        for (Map.Entry<String, Object> e : seed.getJSONObject("follows").entrySet())
            for (Object f : (JSONArray) e.getValue())
                following(Integer.parseInt(e.getKey())).add((Integer) f);
        for (JSONObject s : list("stores")) {
            stores.put(s.getInteger("id"), s);
            for (String kind : new String[]{"comboTypes", "productTypes"})
                for (Object t : s.getJSONArray(kind))
                    for (Object g : ((JSONObject) t).getJSONArray("goods")) {
                        JSONObject p = (JSONObject) g;
                        p.put("storeId", s.get("id"));
                        p.put("typeId", ((JSONObject) t).get("id"));
                        goods.put(p.getInteger("id"), p);
                    }
        }
        for (JSONObject c : list("coupons")) {
            c.put("start", day(now, c.getIntValue("startDay")));
            c.put("end", day(now, c.getIntValue("endDay")) + DAY - 1);
            coupons.add(c);
        }
        for (JSONObject a : list("acts")) {
            long start = time(fmt(day(now, a.getIntValue("day")), "yyyy-M-d") + " " + a.getString("stime"));
            long end = time(fmt(start, "yyyy-M-d") + " " + a.getString("etime"));
            a.put("start", start);
            a.put("end", end > start ? end : end + DAY);
            acts.put(a.getInteger("id"), a);
        }
        for (JSONObject p : list("posts")) {
            p.put("addTime", now + p.getLongValue("day") * DAY);
            posts.put(p.getInteger("id"), p);
            for (Object r : p.getJSONArray("replies")) {
                JSONObject reply = (JSONObject) r;
                reply.put("dynamicId", p.get("id"));
                reply.put("addTime", p.getLongValue("addTime") + 3600_000L);
                replies.put(reply.getInteger("id"), reply);
            }
        }
        for (JSONObject p : list("photos"))
            photos.put(p.getInteger("id"), p);
        for (JSONObject w : list("wines")) {
            w.put("end", day(now, w.getIntValue("day")));
            wines.put(w.getInteger("id"), w);
        }
        for (JSONObject o : list("orders")) {
            o.put("addTime", now + o.getLongValue("day") * DAY);
            JSONArray lines = new JSONArray();
            double total = 0;
            for (Object it : o.getJSONArray("items")) {
                JSONObject g = goods.get(((JSONArray) it).getInteger(0));
                int count = ((JSONArray) it).getIntValue(1);
                lines.add(line(g, count));
                total += g.getDoubleValue("discount") * count;
            }
            o.put("lines", lines);
            o.put("total", total);
            o.put("amount", total);
            o.put("orderNo", "D" + o.get("id"));
            orders.put(o.getInteger("id"), o);
        }
        for (JSONObject o : list("showOrders")) {
            o.put("addTime", now + o.getLongValue("day") * DAY);
            o.put("meet", time(fmt(day(now, o.getIntValue("meetDay")), "yyyy-M-d") + " " + o.getString("meetHm")));
            o.put("fee", users.get(o.getInteger("showUserId")).getString("fee"));
            o.put("orderNo", "S" + o.get("id"));
            showOrders.put(o.getInteger("id"), o);
        }
    }

    private List<JSONObject> list(String key) {
        return seed.getJSONArray(key).toJavaList(JSONObject.class);
    }

    /** Failure answer: respCode and the message the app shows. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Answer of an area for a path it does not serve. */
    static final Object NO_PATH = new Object();

    static JSONObject one(String k, Object v) {
        JSONObject o = new JSONObject();
        o.put(k, v);
        return o;
    }

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    /** One request's parameters, every value as text. */
    static class Req {
        final Map<String, String> p;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String s(String k) {
            return p.get(k);
        }

        boolean has(String k) {
            return p.get(k) != null && !p.get(k).isEmpty();
        }

        int i(String k) {
            return (int) d(k);
        }

        double d(String k) {
            try {
                return has(k) ? Double.parseDouble(s(k)) : 0;
            } catch (NumberFormatException e) {
                throw fail("参数格式不正确: " + k);
            }
        }
    }

    /** Wall-clock time; Date is not rewritten by Robolectric, unlike System.currentTimeMillis(). */
    static long now() {
        return new Date().getTime();
    }

    int id() {
        return ++nextId;
    }

    /** The caller, from token (or its alias tocken): code 3 when missing or not issued here. */
    JSONObject me(Req r) {
        String t = r.has("token") ? r.s("token") : r.s("tocken");
        if (t == null || t.isEmpty())
            throw new Fail(3, "请先登录");
        Integer id = tokens.get(t);
        if (id == null)
            throw new Fail(3, "Token失效，请重新登录");
        return users.get(id);
    }

    /** The caller if the token is known, else null (browsing as a guest). */
    JSONObject meOrNull(Req r) {
        Integer id = tokens.get(r.has("token") ? r.s("token") : r.s("tocken"));
        return id == null ? null : users.get(id);
    }

    JSONObject user(int id) {
        JSONObject u = users.get(id);
        if (u == null)
            throw fail("用户不存在");
        return u;
    }

    JSONObject byPhone(String phone) {
        for (JSONObject u : users.values())
            if (u.getString("phone").equals(phone))
                return u;
        return null;
    }

    Set<Integer> following(int id) {
        Set<Integer> s = follows.get(id);
        if (s == null)
            follows.put(id, s = new HashSet<>());
        return s;
    }

    int followers(int id) {
        int n = 0;
        for (Set<Integer> s : follows.values())
            if (s.contains(id))
                n++;
        return n;
    }

    String url(String key) {
        return key == null || key.isEmpty() || key.startsWith("http") ? key : base + "/img/" + key;
    }

    String notifyUrl() {
        return base + "/api/pay/notify";
    }

    /** A page of rows: {list, totalPage, nextPage, limit}; limit is the last page. */
    static JSONObject page(List<?> all, Req r, int defPer) {
        int page = Math.max(1, r.i("page")), per = r.i("perPage") < 1 ? defPer : r.i("perPage");
        int pages = (all.size() + per - 1) / per;
        JSONObject o = new JSONObject();
        o.put("list", new JSONArray(new ArrayList<Object>(all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per)))));
        o.put("totalPage", pages);
        o.put("limit", pages);
        o.put("nextPage", page + 1);
        return o;
    }

    static JSONObject list(Collection<?> rows) {
        JSONObject o = new JSONObject();
        o.put("list", new JSONArray(new ArrayList<Object>(rows)));
        return o;
    }

    /** Position of the caller: lat/lng sent, else the stored one, else the app's fallback. */
    static double[] where(Req r, JSONObject me) {
        if (r.has("lat") && r.has("lng") && r.d("lat") != 0)
            return new double[]{r.d("lat"), r.d("lng")};
        if (me != null && me.getDoubleValue("lat") != 0)
            return new double[]{me.getDoubleValue("lat"), me.getDoubleValue("lng")};
        return new double[]{LAT, LNG};
    }

    static double meters(double[] from, double lat, double lng) {
        double dLat = Math.toRadians(lat - from[0]), dLng = Math.toRadians(lng - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742000 * Math.asin(Math.sqrt(a));
    }

    static String distance(double m) {
        return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
    }

    static String money(double v) {
        return BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static long day(long now, int offset) {
        return time(fmt(now, "yyyy-M-d") + " 0:0") + offset * DAY;
    }

    /** Parses the app's "y-M-d H:m" times (padded or not). */
    static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-M-d H:m").parse(s.trim()).getTime();
        } catch (ParseException | NullPointerException e) {
            throw fail("时间格式不正确");
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n)
            b.append(rnd.nextInt(10));
        return b.toString();
    }

    /** A "y-M-d" date, time part dropped; fails when it does not parse. */
    static String date(String s) {
        String d = s.split(" ")[0];
        time(d + " 0:0");
        return d;
    }

    static String age(String birthday) {
        if (birthday == null || birthday.isEmpty())
            return "";
        long born = time(birthday.split(" ")[0] + " 0:0");
        return String.valueOf((now() - born) / (DAY * 365 + DAY / 4));
    }

    /** A user as the app's UserModel; phone and token only for the user himself. */
    JSONObject userJson(JSONObject u, boolean self) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"userId", "nickname", "sex", "birthday", "homeCity", "signature", "isShow",
                "isMerchant", "isSeller", "showStatus", "first"})
            o.put(k, u.get(k));
        o.put("username", u.get("nickname"));
        o.put("age", age(u.getString("birthday")));
        o.put("headShot", url(u.getString("img")));
        o.put("heardShort", url(u.getString("img")));
        o.put("imgUrl", url(u.getString("img")));
        o.put("latitude", u.getString("lat"));
        o.put("longitude", u.getString("lng"));
        o.put("regTime", fmt(u.getLongValue("regTime"), "yyyy-MM-dd"));
        if (self) {
            o.put("phone", u.get("phone"));
            o.put("token", token(u));
        }
        return o;
    }

    /** An upload token of the storage service's form: accessKey:sign:urlsafe-base64(put policy). */
    String upToken(int seconds) {
        JSONObject policy = new JSONObject();
        policy.put("scope", "yulewa");
        policy.put("deadline", now() / 1000 + seconds);
        String data = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The access key is a fixed string and the signing secret is a random UUID made for each
        // State, so this token has the storage service's accessKey:sign:policy shape but is signed
        // with no real account key; unlike a token from the real backend, the storage service
        // would not accept it, and only sign() on this same State object gives back the same
        // signature.
        return ACCESS_KEY + ":" + sign(data) + ":" + data;
    }

    String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's token: one per user, kept across logins until logout. */
    String token(JSONObject u) {
        for (Map.Entry<String, Integer> t : tokens.entrySet())
            if (t.getValue().equals(u.getInteger("userId")))
                return t.getKey();
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.getInteger("userId"));
        return t;
    }

    /** An order line as OrderModel.ChileOrderModel. */
    static JSONObject line(JSONObject g, int count) {
        JSONObject l = new JSONObject();
        l.put("productId", g.get("id"));
        l.put("productName", g.get("productName"));
        l.put("count", String.valueOf(count));
        l.put("price", g.getDoubleValue("discount"));
        return l;
    }

    String professionName(JSONObject u) {
        JSONObject p = professions.getJSONObject(String.valueOf(u.getString("profession")));
        return p == null ? "" : p.getString("name");
    }

    JSONObject store(int id) {
        JSONObject s = stores.get(id);
        if (s == null)
            throw fail("商家不存在");
        return s;
    }
}
