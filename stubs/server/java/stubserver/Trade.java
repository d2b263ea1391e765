/*
 * Answers the app's store, cart order, coupon, payment-notify, stored-wine, friend, party and
 * performer-booking requests from the shared in-memory State, dispatching on the request path and
 * returning State.NO_PATH for any path it does not handle. Handlers read and change State's maps
 * directly, so a change made by one request shows in the next. Refusals are thrown as State.fail
 * with a user-facing message. Cart, party-ticket and performer orders start unpaid at status 0. A
 * pay notify whose resultStatus is "9000" moves an unpaid order to status 1. On that move it also
 * marks the order's coupon as used, adds the order's line counts to each product's sellCount, and
 * adds the payer to the party's applicants.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.State.fail;
import static stubserver.State.one;

/**
 * Stand-in for the backend's store, order, coupon, payment, stored-wine, friends, act and
 * performer-booking endpoints.
 */
class Trade {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private final State s;

    Trade(State s) {
        this.s = s;
    }

    Object call(String path, State.Req r) {
        switch (path) {
            case "/api/store": return shops(r);
            case "/api/store/details": return storeDetail(r);
            case "/api/store/store-img": return storeImages(r);
            case "/api/store/combo-type": return menu(r, "comboTypes", "comboName");
            case "/api/store/combo": return goodsOf(r, "comboTypes", r.i("comboType"));
            case "/api/store/product-type": return menu(r, "productTypes", "typeName");
            case "/api/store/product": return goodsOf(r, "productTypes", r.i("productType"));
            case "/api/store/product-details": return goodsDetail(r);
            case "/api/store/get-seller": return one("phone", String.valueOf(s.me(r).getOrDefault("referrer", "")));
            case "/api/order/use-coupon": return usableCoupons(r);
            case "/api/order": return r.has("actId") ? actOrder(r) : cartOrder(r);
            case "/api/pay/notify": return payNotify(r);
            // Member-card pay is billing, so it answers unpaid, as Alipay does here.
            case "/api/store/card-pay": throw fail("会员卡支付未开通");
            case "/api/user/order": return myOrders(r);
            case "/api/user/order-detail": return orderDetail(r);
            case "/api/user/refund": return refundForm(r);
            case "/api/user/apply-refund": return applyRefund(r);
            case "/api/user/coupon": return myCoupons(r);
            case "/api/profile/deposit": return myWine(r);
            case "/api/profile/get-deposit": return wineDetail(r);
            case "/api/profile/send-deposit": return giveWine(r);
            case "/api/act/team": return team(r);
            case "/api/act": return actList(r);
            case "/api/user/party": return myActs(r);
            case "/api/act/details": return actDetail(r);
            case "/api/act/apply": return applyAct(r);
            case "/api/act/apply-user": return one("applyList", applicants(act(r.s("actId"))));
            case "/api/act/act-poster": return posters(r);
            case "/api/act/create-act": return createAct(r);
            case "/api/show/save-order": return bookPerformer(r);
            case "/api/profile/show-order": return showOrders(r, "owner", r.i("tag") == 1 ? "012" : "345678");
            case "/api/profile/my-show-order": return showOrders(r, "showUserId", r.i("tag") == 1 ? "12" : "345678");
            case "/api/profile/show-order-status": return showOrderStatus(r);
            case "/api/profile/show-order-info": return showOrderInfo(r);
            default: return State.NO_PATH;
        }
    }

    private JSONObject storeJson(JSONObject st, double[] from) {
        JSONObject o = new JSONObject();
        int id = st.getIntValue("id");
        for (String k : new String[]{"id", "storeName", "facility", "tag", "memberCard", "address", "tel"})
            o.put(k, st.get(k));
        o.put("imgUrl", s.url(st.getString("img")));
        o.put("storeImg", s.url(st.getString("img")));
        o.put("imgCount", st.getJSONArray("images").size());
        o.put("distance", State.distance(State.meters(from, st.getDoubleValue("lat"), st.getDoubleValue("lng"))));
        int coupons = 0;
        for (JSONObject c : s.coupons)
            if (c.getIntValue("storeId") == id && !c.getBooleanValue("used") && c.getLongValue("end") > State.now())
                coupons++;
        o.put("coupon", coupons);
        o.put("act", storeActs(id, null, from).size());
        JSONArray combo = new JSONArray();
        for (Object t : st.getJSONArray("comboTypes"))
            for (Object g : ((JSONObject) t).getJSONArray("goods"))
                if (combo.size() < 2) {
                    JSONObject c = one("name", ((JSONObject) g).get("productName"));
                    c.put("discount", ((JSONObject) g).get("discount"));
                    combo.add(c);
                }
        o.put("combo", combo);
        return o;
    }

    /** Stores of one type (0: all), matching kw on name or address, nearest first. */
    private Object shops(State.Req r) {
        final double[] from = State.where(r, s.meOrNull(r));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject st : s.stores.values())
            if ((r.i("type") == 0 || st.getIntValue("type") == r.i("type"))
                    && (!r.has("kw") || st.getString("storeName").contains(r.s("kw")) || st.getString("address").contains(r.s("kw"))))
                rows.add(st);
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(State.meters(from, a.getDoubleValue("lat"), a.getDoubleValue("lng")),
                        State.meters(from, b.getDoubleValue("lat"), b.getDoubleValue("lng")));
            }
        });
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : rows)
            out.add(storeJson(st, from));
        return State.page(out, r, 20);
    }

    private Object storeDetail(State.Req r) {
        JSONObject me = s.meOrNull(r);
        double[] from = State.where(r, me);
        JSONObject o = one("store", storeJson(s.store(r.i("storeId")), from));
        o.put("act", storeActs(r.i("storeId"), me, from));
        return o;
    }

    private Object storeImages(State.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object k : s.store(r.i("storeId")).getJSONArray("images"))
            rows.add(one("imgUrl", s.url((String) k)));
        return State.list(rows);
    }

    private Object menu(State.Req r, String kind, String nameKey) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object t : s.store(r.i("storeId")).getJSONArray(kind)) {
            JSONObject o = one("id", ((JSONObject) t).get("id"));
            o.put(nameKey, ((JSONObject) t).get("name"));
            rows.add(o);
        }
        return State.list(rows);
    }

    private JSONObject product(JSONObject g) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "productName", "discount", "commission", "sellCount", "storeId", "typeId"})
            o.put(k, g.get(k));
        o.put("productImg", s.url(g.getString("img")));
        return o;
    }

    private Object goodsOf(State.Req r, String kind, int typeId) {
        for (Object t : s.store(r.i("storeId")).getJSONArray(kind))
            if (((JSONObject) t).getIntValue("id") == typeId) {
                List<JSONObject> rows = new ArrayList<>();
                for (Object g : ((JSONObject) t).getJSONArray("goods"))
                    rows.add(product((JSONObject) g));
                return State.page(rows, r, 100);
            }
        throw fail("分类不存在");
    }

    private JSONObject goods(int id, int storeId) {
        JSONObject g = s.goods.get(id);
        if (g == null || storeId != 0 && g.getIntValue("storeId") != storeId)
            throw fail("商品不存在或已下架");
        return g;
    }

    private Object goodsDetail(State.Req r) {
        JSONObject g = goods(r.i("productId"), r.i("storeId")), st = s.store(g.getIntValue("storeId"));
        JSONObject o = one("detailUrl", s.base + "/detail/" + g.get("id"));
        o.put("productImg", s.url(g.getString("img")));
        o.put("productName", g.get("productName"));
        o.put("productPrice", g.get("discount"));
        o.put("sellCount", g.get("sellCount"));
        o.put("storeAddress", st.get("address"));
        o.put("storeLat", st.get("lat"));
        o.put("storeLng", st.get("lng"));
        o.put("tel", st.get("tel"));
        return o;
    }

    /** The web page that detailUrl points at. */
    String detailPage(int id) {
        JSONObject g = s.goods.get(id);
        return g == null ? null : "<html><body><h3>" + g.getString("productName") + "</h3><p>" + g.getString("desc") + "</p></body></html>";
    }

    /** The cart the app sends (fastjson text of its List<Product>) as order lines at this server's prices. */
    private JSONArray cart(State.Req r, int storeId) {
        JSONArray lines = new JSONArray();
        for (Object o : JSON.parseArray(r.has("carts") ? r.s("carts") : "[]")) {
            JSONObject item = (JSONObject) o;
            if (item.getIntValue("count") < 1)
                throw fail("商品数量不正确");
            lines.add(State.line(goods(item.getIntValue("id"), storeId), item.getIntValue("count")));
        }
        if (lines.isEmpty())
            throw fail("购物车是空的");
        return lines;
    }

    private static double total(JSONArray lines) {
        double t = 0;
        for (Object l : lines)
            t += ((JSONObject) l).getDoubleValue("price") * ((JSONObject) l).getIntValue("count");
        return State.round(t);
    }

    private boolean usable(JSONObject c, JSONObject me, int storeId, JSONArray lines) {
        long now = State.now();
        if (!c.getInteger("owner").equals(me.getInteger("userId")) || c.getBooleanValue("used")
                || now < c.getLongValue("start") || now > c.getLongValue("end")
                || c.getIntValue("storeId") != 0 && c.getIntValue("storeId") != storeId)
            return false;
        if (c.getIntValue("productId") == 0)
            return true;
        for (Object l : lines)
            if (((JSONObject) l).getIntValue("productId") == c.getIntValue("productId"))
                return true;
        return false;
    }

    /** Saving of a coupon: type 1 pays price% (of one product when productId != 0), type 2 takes price yuan off. */
    private static double saving(JSONObject c, JSONArray lines, double total) {
        double v = c.getDoubleValue("price");
        if (c.getIntValue("couponType") != 1)
            return Math.min(total, v);
        if (c.getIntValue("productId") == 0)
            return total - total * v / 100;
        double save = 0;
        for (Object o : lines) {
            JSONObject l = (JSONObject) o;
            if (l.getIntValue("productId") == c.getIntValue("productId"))
                save += (l.getDoubleValue("price") - l.getDoubleValue("price") * v / 100) * l.getIntValue("count");
        }
        return save;
    }

    private static JSONObject couponJson(JSONObject c) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"couponCode", "couponName", "couponType", "price", "productId", "storeId"})
            o.put(k, c.get(k));
        boolean pct = c.getIntValue("couponType") == 1;
        o.put("discount", pct ? c.getDoubleValue("price") : 0);
        o.put("cash", pct ? 0 : c.getDoubleValue("price"));
        o.put("startTime", State.fmt(c.getLongValue("start"), "yyyy-MM-dd"));
        o.put("endTime", State.fmt(c.getLongValue("end"), "yyyy-MM-dd"));
        return o;
    }

    private Object usableCoupons(State.Req r) {
        JSONObject me = s.me(r);
        JSONArray lines = cart(r, r.i("storeId")), out = new JSONArray();
        for (JSONObject c : s.coupons)
            if (usable(c, me, r.i("storeId"), lines))
                out.add(couponJson(c));
        return out;
    }

    /** type 0: usable now; type 1: used or expired. */
    private Object myCoupons(State.Req r) {
        JSONObject me = s.me(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : s.coupons)
            if (c.getInteger("owner").equals(me.getInteger("userId"))
                    && (c.getBooleanValue("used") || c.getLongValue("end") < State.now()) == (r.i("type") == 1))
                rows.add(couponJson(c));
        return State.page(rows, r, 10);
    }

    private JSONObject newOrder(JSONObject me, String kind, int storeId, double amount) {
        JSONObject o = one("id", s.id());
        o.put("orderNo", (kind.equals("show") ? "S" : "D") + o.get("id"));
        o.put("kind", kind);
        o.put("owner", me.get("userId"));
        o.put("storeId", storeId);
        o.put("amount", State.round(amount));
        o.put("total", State.round(amount));
        o.put("status", 0);
        o.put("addTime", State.now());
        o.put("settleNo", s.digits(8));
        (kind.equals("show") ? s.showOrders : s.orders).put(o.getInteger("id"), o);
        return o;
    }

    private JSONObject orderJson(JSONObject o) {
        JSONObject st = s.stores.get(o.getInteger("storeId"));
        JSONObject m = one("id", String.valueOf(o.get("id")));
        m.put("orderNo", o.get("orderNo"));
        m.put("status", o.get("status"));
        m.put("amount", o.get("amount"));
        m.put("objectPrice", o.get("amount"));
        m.put("totalPrice", o.get("amount"));
        m.put("storeName", st.get("storeName"));
        m.put("storeImg", s.url(st.getString("img")));
        JSONObject act = o.containsKey("actId") ? s.acts.get(o.getInteger("actId")) : null;
        m.put("objectName", act != null ? act.get("actName") : st.get("storeName"));
        m.put("orderInfo", m.get("objectName"));
        int n = 0;
        if (o.containsKey("lines"))
            for (Object l : o.getJSONArray("lines"))
                n += ((JSONObject) l).getIntValue("count");
        m.put("subCount", n);
        for (String k : new String[]{"noticeUrlForAli", "noticeUrlForWx", "alipayNotifyUrl", "wxNotifyUrl"})
            m.put(k, s.notifyUrl());
        m.put("addTime", State.fmt(o.getLongValue("addTime"), "yyyy-MM-dd HH:mm"));
        return m;
    }

    /** A cart order: total from this server's prices, less the coupon; unpaid until the pay notify. */
    private Object cartOrder(State.Req r) {
        JSONObject me = s.me(r);
        int storeId = s.store(r.i("storeId")).getIntValue("id");
        JSONArray lines = cart(r, storeId);
        double total = total(lines), save = 0;
        JSONObject coupon = null;
        if (r.has("coupon")) {
            for (JSONObject c : s.coupons)
                if (c.getString("couponCode").equals(r.s("coupon")))
                    coupon = c;
            if (coupon == null || !usable(coupon, me, storeId, lines))
                throw fail("优惠券不可用");
            save = saving(coupon, lines, total);
        }
        if (r.has("seller")) {
            JSONObject seller = s.byPhone(r.s("seller"));
            if (seller == null || seller == me)
                throw fail("推荐人不存在");
            if (!me.containsKey("referrer"))
                me.put("referrer", seller.get("phone"));
        }
        JSONObject o = newOrder(me, "cart", storeId, Math.max(0, total - save));
        o.put("total", total);
        o.put("lines", lines);
        if (coupon != null)
            o.put("coupon", coupon.get("couponCode"));
        return orderJson(o);
    }

    /** A paid act's ticket: the fee for the caller's sex. Paying it joins the act. */
    private Object actOrder(State.Req r) {
        JSONObject me = s.me(r), a = act(r.s("actId"));
        canJoin(a, me);
        if (!"1".equals(a.getString("applyType")))
            throw fail("该趴局无需付费");
        double fee = a.getDoubleValue(me.getIntValue("sex") == 1 ? "man" : "woman");
        if (fee <= 0)
            throw fail("该趴局对您免费，请直接报名");
        JSONObject o = newOrder(me, "act", a.getIntValue("storeId"), fee);
        o.put("actId", a.get("id"));
        return orderJson(o);
    }

    private Object payNotify(State.Req r) {
        JSONObject o = null;
        for (JSONObject x : s.orders.values())
            if (x.getString("orderNo").equals(r.s("out_trade_no")))
                o = x;
        for (JSONObject x : s.showOrders.values())
            if (x.getString("orderNo").equals(r.s("out_trade_no")))
                o = x;
        if (o == null)
            throw fail("订单不存在");
        if ("9000".equals(r.s("resultStatus")) && o.getIntValue("status") == 0) {
            o.put("status", 1);
            for (JSONObject c : s.coupons)
                if (c.getString("couponCode").equals(o.getString("coupon")))
                    c.put("used", true);
            if (o.containsKey("lines"))
                for (Object l : o.getJSONArray("lines")) {
                    JSONObject g = s.goods.get(((JSONObject) l).getInteger("productId"));
                    g.put("sellCount", g.getIntValue("sellCount") + ((JSONObject) l).getIntValue("count"));
                }
            if (o.containsKey("actId") && !s.acts.get(o.getInteger("actId")).getJSONArray("apply").contains(o.get("owner")))
                s.acts.get(o.getInteger("actId")).getJSONArray("apply").add(o.get("owner"));
        }
        JSONObject out = one("orderNo", o.get("orderNo"));
        out.put("status", o.get("status"));
        return out;
    }

    private static Comparator<JSONObject> newest(final String key) {
        return new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue(key), a.getLongValue(key));
            }
        };
    }

    /** type 1: paid, not yet used; type 0: every other state. */
    private Object myOrders(State.Req r) {
        JSONObject me = s.me(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : s.orders.values())
            if (o.getInteger("owner").equals(me.getInteger("userId")) && o.containsKey("lines")
                    && (o.getIntValue("status") == 1) == (r.i("type") == 1))
                rows.add(o);
        Collections.sort(rows, newest("addTime"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows)
            out.add(orderJson(o));
        return State.page(out, r, 10);
    }

    private JSONObject myOrder(State.Req r) {
        JSONObject me = s.me(r), o = s.orders.get(r.i("oid"));
        if (o == null || !o.getInteger("owner").equals(me.getInteger("userId")))
            throw fail("订单不存在");
        return o;
    }

    private Object orderDetail(State.Req r) {
        JSONObject o = myOrder(r), m = orderJson(o);
        m.put("settleNo", o.get("settleNo"));
        m.put("wwei", s.url("qr-" + o.get("settleNo") + ".png"));
        m.put("list", o.containsKey("lines") ? o.get("lines") : new JSONArray());
        return m;
    }

    private Object refundForm(State.Req r) {
        JSONObject o = myOrder(r);
        if (o.getIntValue("status") != 1)
            throw fail("该订单不能退款");
        JSONObject m = orderJson(o);
        m.put("password", o.get("settleNo"));
        m.put("cause", s.causes.toJSONString());
        return m;
    }

    private Object applyRefund(State.Req r) {
        JSONObject o = myOrder(r);
        if (o.getIntValue("status") != 1)
            throw fail("该订单不能退款");
        String cause = r.i("cid") != 0 ? s.causes.getString(String.valueOf(r.i("cid"))) : r.s("cause");
        if (cause == null || cause.trim().isEmpty())
            throw fail("请选择退款原因");
        o.put("status", 3);
        o.put("refundCause", cause);
        return orderJson(o);
    }

    private JSONObject wineJson(JSONObject w) {
        JSONObject st = s.stores.get(w.getInteger("storeId"));
        JSONObject o = one("id", w.get("id"));
        o.put("storeName", st.get("storeName"));
        o.put("address", st.get("address"));
        o.put("objectName", w.get("objectName"));
        o.put("objectCount", w.getString("objectCount"));
        o.put("depositTime", State.fmt(w.getLongValue("end"), "yyyy-MM-dd"));
        return o;
    }

    private Object myWine(State.Req r) {
        JSONObject me = s.me(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : s.wines.values())
            if (w.getInteger("owner").equals(me.getInteger("userId")))
                rows.add(wineJson(w));
        return State.page(rows, r, 10);
    }

    private JSONObject myWine(State.Req r, int id) {
        JSONObject me = s.me(r), w = s.wines.get(id);
        if (w == null || !w.getInteger("owner").equals(me.getInteger("userId")))
            throw fail("存酒不存在");
        return w;
    }

    private Object wineDetail(State.Req r) {
        JSONObject w = myWine(r, r.i("id")), o = wineJson(w);
        o.put("getNo", w.get("getNo"));
        o.put("qrCode", s.url("qr-" + w.get("getNo") + ".png"));
        return o;
    }

    /** Gives a deposit to someone I follow; the pick-up code changes hands with a new number. */
    private Object giveWine(State.Req r) {
        JSONObject me = s.me(r), w = myWine(r, r.i("ids"));
        int friend = s.user(r.i("friendId")).getIntValue("userId");
        if (!s.following(me.getIntValue("userId")).contains(friend))
            throw fail("只能转送给好友");
        if (w.getLongValue("end") < State.now())
            throw fail("存酒已过期");
        w.put("owner", friend);
        w.put("getNo", s.digits(12));
        return wineJson(w);
    }

    private JSONObject friendJson(JSONObject u) {
        JSONObject o = s.userJson(u, false);
        o.put("phone", u.get("phone"));
        return o;
    }

    /** With actId: that act's host team; else the users I follow. Filtered by kw, sorted by initial. */
    private Object team(State.Req r) {
        List<Integer> ids = new ArrayList<>();
        if (r.has("actId")) {
            JSONObject a = act(r.s("actId"));
            ids.add(a.getInteger("sponsor"));
            ids.addAll(a.getJSONArray("co").toJavaList(Integer.class));
        } else
            ids.addAll(s.following(s.me(r).getIntValue("userId")));
        List<JSONObject> rows = new ArrayList<>();
        for (int id : ids) {
            JSONObject u = s.users.get(id);
            if (!r.has("kw") || u.getString("nickname").contains(r.s("kw")) || u.getString("phone").contains(r.s("kw")))
                rows.add(friendJson(u));
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = a.getString("first").compareTo(b.getString("first"));
                return c != 0 ? c : a.getString("nickname").compareTo(b.getString("nickname"));
            }
        });
        return State.page(rows, r, 20);
    }

    private JSONObject act(String id) {
        JSONObject a = id == null || !id.matches("\\d+") ? null : s.acts.get(Integer.parseInt(id));
        if (a == null)
            throw fail("趴局不存在");
        return a;
    }

    /** Stored status, except 4 once the act has ended (0 stays: not yet approved). */
    private static int status(JSONObject a) {
        int st = a.getIntValue("status");
        return st != 0 && a.getLongValue("end") < State.now() ? 4 : st;
    }

    private JSONObject actJson(JSONObject a, JSONObject viewer, double[] from) {
        JSONObject st = s.stores.get(a.getInteger("storeId")), sp = s.users.get(a.getInteger("sponsor"));
        String id = String.valueOf(a.get("id")), img = s.url(a.getString("img"));
        JSONObject o = one("id", id);
        o.put("actId", id);
        o.put("actName", a.get("actName"));
        o.put("actImg", img);
        o.put("imgKey", img);
        o.put("imgUrl", img);
        o.put("heardHort", s.url(sp.getString("img")));
        o.put("sponsor", sp.get("nickname"));
        o.put("storeName", st.get("storeName"));
        o.put("storeAddress", st.get("address"));
        o.put("storeTel", st.get("tel"));
        o.put("date", State.fmt(a.getLongValue("start"), "yyyy-MM-dd"));
        o.put("stime", State.fmt(a.getLongValue("start"), "HH:mm"));
        o.put("etime", State.fmt(a.getLongValue("end"), "HH:mm"));
        o.put("startTime", o.get("stime"));
        o.put("endTime", o.get("etime"));
        o.put("applyType", a.get("applyType"));
        o.put("status", status(a));
        o.put("applyNum", String.valueOf(a.getJSONArray("apply").size()));
        o.put("maxApply", String.valueOf(a.get("maxApply")));
        o.put("distance", State.distance(State.meters(from, st.getDoubleValue("lat"), st.getDoubleValue("lng"))));
        o.put("actDetails", a.get("actDetails"));
        o.put("isJoin", viewer != null && a.getJSONArray("apply").contains(viewer.get("userId")) ? "1" : "0");
        o.put("man", a.get("man"));
        o.put("woman", a.get("woman"));
        return o;
    }

    private List<JSONObject> storeActs(int storeId, JSONObject viewer, double[] from) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.acts.values())
            if (a.getIntValue("storeId") == storeId && status(a) == 1)
                out.add(actJson(a, viewer, from));
        return out;
    }

    /** Approved acts: open ones soonest first, then ended ones. */
    private Object actList(State.Req r) {
        JSONObject me = s.meOrNull(r);
        double[] from = State.where(r, me);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : s.acts.values())
            if (a.getIntValue("status") != 0)
                rows.add(a);
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = Boolean.compare(status(a) == 4, status(b) == 4);
                return c != 0 ? c : Long.compare(a.getLongValue("start"), b.getLongValue("start"));
            }
        });
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : rows)
            out.add(actJson(a, me, from));
        return State.page(out, r, 10);
    }

    /** Acts I created or joined, latest first. */
    private Object myActs(State.Req r) {
        JSONObject me = s.me(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : s.acts.values())
            if (a.get("sponsor").equals(me.get("userId")) || a.getJSONArray("apply").contains(me.get("userId")))
                rows.add(a);
        Collections.sort(rows, newest("start"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : rows)
            out.add(actJson(a, me, State.where(r, me)));
        return State.page(out, r, 10);
    }

    private JSONArray applicants(JSONObject a) {
        JSONArray out = new JSONArray();
        for (Object id : a.getJSONArray("apply")) {
            JSONObject u = s.users.get(id);
            JSONObject o = one("userId", id);
            o.put("imgUrl", s.url(u.getString("img")));
            o.put("username", u.get("nickname"));
            out.add(o);
        }
        return out;
    }

    private Object actDetail(State.Req r) {
        JSONObject me = s.meOrNull(r), a = act(r.s("actId"));
        JSONObject o = one("act", actJson(a, me, State.where(r, me)));
        JSONArray co = new JSONArray();
        List<Object> team = new ArrayList<>();
        team.add(a.get("sponsor"));
        team.addAll(a.getJSONArray("co"));
        for (Object id : team) {
            JSONObject t = one("userId", String.valueOf(id));
            t.put("imgUrl", s.url(s.users.get(id).getString("img")));
            co.add(t);
        }
        o.put("co", co);
        o.put("applyList", applicants(a));
        return o;
    }

    private void canJoin(JSONObject a, JSONObject me) {
        if (a.getIntValue("status") == 0)
            throw fail("趴局审核中，暂不能报名");
        if (status(a) == 4)
            throw fail("趴局已过期");
        if (a.get("sponsor").equals(me.get("userId")))
            throw fail("您是该趴局的发起人");
        if (a.getJSONArray("apply").contains(me.get("userId")))
            throw fail("您已报名");
        if (a.getJSONArray("apply").size() >= a.getIntValue("maxApply"))
            throw fail("报名人数已满");
    }

    private Object applyAct(State.Req r) {
        JSONObject me = s.me(r), a = act(r.s("actId"));
        canJoin(a, me);
        if ("1".equals(a.getString("applyType")) && a.getDoubleValue(me.getIntValue("sex") == 1 ? "man" : "woman") > 0)
            throw fail("该趴局需付费报名");
        a.getJSONArray("apply").add(me.get("userId"));
        return one("applyNum", String.valueOf(a.getJSONArray("apply").size()));
    }

    private Object posters(State.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object k : s.seed.getJSONArray("posters")) {
            JSONObject o = one("imgKey", k);
            o.put("imgUrl", s.url((String) k));
            rows.add(o);
        }
        return State.page(rows, r, 20);
    }

    /** A new act waits for approval (status 0); it shows in the sponsor's own list. */
    private Object createAct(State.Req r) {
        JSONObject me = s.me(r);
        if (!r.has("actName"))
            throw fail("请填写趴局名称");
        JSONObject st = s.store(r.i("storeId"));
        long start = State.time(r.s("startTime")), end = State.time(r.s("endTime"));
        if (start <= State.now())
            throw fail("开始时间必须晚于当前时间");
        if (end <= start)
            throw fail("结束时间必须晚于开始时间");
        if (r.i("maxRegNumber") < 3 || r.i("maxRegNumber") > 499)
            throw fail("参与人数须在3到499之间");
        if (!r.has("imgKey"))
            throw fail("请上传趴局海报");
        JSONArray co = new JSONArray();
        for (String id : String.valueOf(r.s("team")).split(","))
            if (id.matches("\\d+") && !co.contains(s.user(Integer.parseInt(id)).get("userId")) && Integer.parseInt(id) != me.getIntValue("userId"))
                co.add(Integer.parseInt(id));
        boolean paid = "1".equals(r.s("payType"));
        JSONObject a = one("id", s.id());
        a.put("sponsor", me.get("userId"));
        a.put("storeId", st.get("id"));
        a.put("actName", r.s("actName"));
        a.put("actDetails", r.has("actDes") ? r.s("actDes") : "");
        a.put("start", start);
        a.put("end", end);
        a.put("applyType", paid ? "1" : "0");
        a.put("man", paid ? r.i("man") : 0);
        a.put("woman", paid ? r.i("woman") : 0);
        a.put("maxApply", r.i("maxRegNumber"));
        a.put("img", r.s("imgKey"));
        a.put("status", 0);
        a.put("co", co);
        a.put("apply", new JSONArray());
        s.acts.put(a.getInteger("id"), a);
        return actJson(a, me, State.where(r, me));
    }

    /** Books a performer: an unpaid show order at the performer's fee. */
    private Object bookPerformer(State.Req r) {
        JSONObject me = s.me(r), shower = s.user(r.i("objectId"));
        if (!"1".equals(shower.getString("isShow")))
            throw fail("对方还不是秀场达人");
        if (shower == me)
            throw fail("不能预约自己");
        if (shower.getIntValue("showStatus") != 1)
            throw fail("对方休息中，暂不接单");
        JSONObject st = s.store(r.i("meetStoreId"));
        long meet = State.time(r.s("meetTime"));
        if (meet <= State.now())
            throw fail("约会时间必须晚于当前时间");
        JSONObject o = newOrder(me, "show", st.getIntValue("id"), Double.parseDouble(shower.getString("fee")));
        o.put("showUserId", shower.get("userId"));
        o.put("meet", meet);
        o.put("fee", shower.get("fee"));
        o.put("remark", r.has("remark") ? r.s("remark") : "");
        JSONObject m = one("id", String.valueOf(o.get("id")));
        m.put("orderNo", o.get("orderNo"));
        m.put("objectPrice", shower.get("fee"));
        m.put("amount", shower.get("fee"));
        m.put("nickName", shower.get("nickname"));
        for (String k : new String[]{"noticeUrlForAli", "noticeUrlForWx", "alipayNotifyUrl", "wxNotifyUrl"})
            m.put(k, s.notifyUrl());
        return m;
    }

    /** A booking as model ShowOrder, showing the other side (performer to the customer and back). */
    private JSONObject showOrderJson(JSONObject o, JSONObject me) {
        JSONObject shower = s.users.get(o.getInteger("showUserId")), st = s.stores.get(o.getInteger("storeId"));
        JSONObject other = shower == me ? s.users.get(o.getInteger("owner")) : shower;
        JSONObject m = one("id", o.get("id"));
        for (String k : new String[]{"orderNo", "status", "remark", "showUserId"})
            m.put(k, o.get(k));
        m.put("addTime", State.fmt(o.getLongValue("addTime"), "yyyy-MM-dd HH:mm"));
        m.put("imgKey", s.url(other.getString("img")));
        m.put("nickname", other.get("nickname"));
        m.put("call", other.get("nickname"));
        m.put("contactsPhone", other.get("phone"));
        m.put("profession", s.professionName(shower));
        m.put("appearanceFee", o.get("fee"));
        m.put("meetStoreId", st.get("id"));
        m.put("meetStoreName", st.get("storeName"));
        m.put("storeName", st.get("storeName"));
        m.put("address", st.get("address"));
        m.put("storeTel", st.get("tel"));
        m.put("meetTime", State.fmt(o.getLongValue("meet"), "yyyy-MM-dd HH:mm"));
        m.put("meetTimeDay", WEEK[Integer.parseInt(State.fmt(o.getLongValue("meet"), "u")) % 7]);
        return m;
    }

    private Object showOrders(State.Req r, String side, String states) {
        JSONObject me = s.me(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : s.showOrders.values())
            if (o.getInteger(side).equals(me.getInteger("userId")) && states.contains(o.getString("status")))
                rows.add(o);
        Collections.sort(rows, newest("addTime"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows)
            out.add(showOrderJson(o, me));
        return State.page(out, r, 10);
    }

    /** Performer: 1 -> 2 accept, 1 -> 5 reject. Customer: 0/1/2 -> 8 cancel, 2 -> 3 confirm. */
    private Object showOrderStatus(State.Req r) {
        JSONObject me = s.me(r), o = s.showOrders.get(r.i("id"));
        if (o == null)
            throw fail("订单不存在");
        int from = o.getIntValue("status"), to = r.i("status");
        boolean shower = o.getInteger("showUserId").equals(me.getInteger("userId"));
        boolean customer = o.getInteger("owner").equals(me.getInteger("userId"));
        if (!(shower && from == 1 && (to == 2 || to == 5) || customer && (to == 8 && from <= 2 || to == 3 && from == 2)))
            throw fail("当前订单状态不能进行此操作");
        o.put("status", to);
        return showOrderJson(o, me);
    }

    private Object showOrderInfo(State.Req r) {
        JSONObject me = s.me(r);
        for (JSONObject o : s.showOrders.values())
            if (o.getString("orderNo").equals(r.s("orderNo"))
                    && (o.getInteger("owner").equals(me.getInteger("userId")) || o.getInteger("showUserId").equals(me.getInteger("userId"))))
                return showOrderJson(o, me);
        throw fail("订单不存在");
    }
}
