package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.State.fail;
import static stubserver.State.one;

/**
 * Stand-in for the backend's account, performer ("show"), dynamics, photo wall and square
 * endpoints.
 */
class Social {
    private final State s;

    Social(State s) {
        this.s = s;
    }

    Object call(String path, State.Req r) {
        switch (path) {
            case "/api/default/login": return login(r);
            case "/api/default/get-verify-code": return sendCode(r);
            case "/api/default/phonecodeverity": checkCode(r.s("id"), r.s("phone"), r.s("code")); return new JSONObject();
            case "/api/default/notice-login": return smsLogin(r);
            case "/api/default/reg": return register(r);
            case "/api/default/forget-password": return resetPassword(r);
            case "/api/default/layout": return logout(r);
            case "/api/user/get-user-role": return role(r);
            case "/api/user/get-info": return s.userJson(s.user(r.i("userId")), false);
            case "/api/profile/modify-nick-name": return saveName(r);
            case "/api/user/apply-wa-zu": return applySeller(r);
            case "/api/user/feedback": return feedback(r);
            case "/api/default/get-qn-token": return one("token", s.upToken(3600));
            case "/api/show/profession": return professions();
            case "/api/show/get-profession": return profession(r);
            case "/api/show/show-data": return performers(r);
            case "/api/show/getinfo": return showerInfo(s.user(r.i("userId")), r);
            case "/api/show/is-friend": return isFriend(r);
            case "/api/show/add-friend": return follow(r);
            case "/api/show/saveinfo": return saveProfile(r);
            case "/api/show/set-status": return setStatus(r);
            case "/api/show/dynamic": return State.page(postRows(r, s.user(r.i("userId")).getIntValue("userId")), r, 10);
            case "/api/show/dynamic-all": return square(r);
            case "/api/show/dynamic-save": return addPost(r);
            case "/api/show/del-dynamic": return deletePost(r);
            case "/api/show/dynamic-praise": return praise(r);
            case "/api/show/dynamic-reply": return State.page(replyRows(post(r.i("dynamicId"))), r, 50);
            case "/api/show/reply-save": return addReply(r);
            case "/api/show/del-dynamic-reply": return deleteReply(r);
            case "/api/show/photo": return State.page(photoRows(s.user(r.i("userId")).getIntValue("userId")), r, 20);
            case "/api/show/get-pic": return State.page(photoRows(s.me(r).getIntValue("userId")), r, 20);
            case "/api/user/photo-wall": return addPhotos(r);
            case "/api/user/del-photo": return deletePhotos(r);
            case "/api/user/set-heard-short": return setHead(r);
            default: return State.NO_PATH;
        }
    }

    private Object login(State.Req r) {
        JSONObject u = s.byPhone(String.valueOf(r.s("loginKey")));
        if (u == null)
            throw fail("该手机号未注册");
        if (!u.getString("password").equalsIgnoreCase(String.valueOf(r.s("password"))))
            throw new State.Fail(5, "密码不正确");
        if ("1".equals(r.s("isMerchantLogin")) && !"1".equals(u.getString("isMerchant")))
            throw fail("该账号不是商家账号");
        return s.userJson(u, true);
    }

    /** Keeps the text with the sender's userId, or none for a guest. */
    private Object feedback(State.Req r) {
        if (!r.has("content") || r.s("content").trim().isEmpty())
            throw fail("请填写反馈内容");
        JSONObject me = s.meOrNull(r), f = new JSONObject();
        f.put("userId", me == null ? null : me.get("userId"));
        f.put("content", r.s("content"));
        s.feedback.add(f);
        return new JSONObject();
    }

    private Object sendCode(State.Req r) {
        String phone = r.s("phone");
        if (phone == null || !phone.matches("1\\d{10}"))
            throw new State.Fail(2, "短信发送失败，手机号格式不正确");
        if (r.i("type") == 1 && s.byPhone(phone) != null)
            throw fail("该手机号已注册，请直接登录");
        String id = String.valueOf(s.id()), code = s.digits(6);
        JSONObject c = new JSONObject();
        c.put("phone", phone);
        c.put("code", code);
        c.put("until", State.now() + 10 * 60 * 1000);
        s.codes.put(id, c);
        s.lastCode.put(phone, code);
        return one("id", id);
    }

    /** Checks and uses up an issued code; the phone then counts as verified for registration. */
    private void checkCode(String id, String phone, String code) {
        JSONObject c = id == null ? null : s.codes.get(id);
        if (c == null || !c.getString("phone").equals(phone) || !c.getString("code").equals(code))
            throw fail("验证码错误");
        if (c.getLongValue("until") < State.now())
            throw fail("验证码已过期，请重新获取");
        s.codes.remove(id);
        s.verified.add(phone);
    }

    private Object smsLogin(State.Req r) {
        checkCode(r.s("codeId"), r.s("phone"), r.s("verifyCode"));
        JSONObject u = s.byPhone(r.s("phone"));
        if (u == null)
            throw fail("该手机号未注册");
        return s.userJson(u, true);
    }

    private Object register(State.Req r) {
        String phone = r.s("regKey");
        if (phone == null || !phone.matches("1\\d{10}"))
            throw fail("手机号格式不正确");
        if (s.byPhone(phone) != null)
            throw new State.Fail(7, "手机号已经存在");
        if (!s.verified.contains(phone))
            throw new State.Fail(2, "手机号未通过短信验证");
        if (!r.has("nickname") || !r.has("password"))
            throw fail("昵称和密码不能为空");
        JSONObject u = new JSONObject();
        int id = s.id();
        String nick = r.s("nickname");
        u.put("userId", id);
        u.put("phone", phone);
        u.put("password", r.s("password"));
        u.put("nickname", nick);
        u.put("first", Character.isLetter(nick.charAt(0)) && nick.charAt(0) < 128 ? nick.substring(0, 1).toUpperCase() : "#");
        u.put("sex", r.i("sex"));
        u.put("birthday", r.has("birthday") ? State.date(r.s("birthday")) : "");
        u.put("homeCity", r.has("homeCity") ? r.s("homeCity") : "");
        u.put("signature", "");
        u.put("img", r.s("imgKey"));
        u.put("lat", r.s("lat"));
        u.put("lng", r.s("lng"));
        u.put("isShow", "0");
        u.put("isMerchant", "0");
        u.put("isSeller", "0");
        u.put("showStatus", 0);
        u.put("regTime", State.now());
        s.users.put(id, u);
        s.verified.remove(phone);
        return one("userId", id);
    }

    private Object resetPassword(State.Req r) {
        JSONObject u = s.byPhone(r.s("phone"));
        if (u == null)
            throw fail("该手机号未注册");
        checkCode(r.s("codeid"), r.s("phone"), r.s("code"));
        if (!r.has("password"))
            throw fail("密码不能为空");
        u.put("password", r.s("password"));
        return new JSONObject();
    }

    private Object logout(State.Req r) {
        JSONObject me = s.me(r);
        s.tokens.values().remove(me.getInteger("userId"));
        return new JSONObject();
    }

    private Object role(State.Req r) {
        if (r.has("token"))
            return s.userJson(s.me(r), true);
        JSONObject o = one("isShow", "0");
        o.put("isMerchant", "0");
        o.put("isSeller", "0");
        return o;
    }

    private Object saveName(State.Req r) {
        JSONObject me = s.me(r);
        if (!r.has("nickName"))
            throw fail("昵称不能为空");
        me.put("nickname", r.s("nickName"));
        if (r.s("homeCity") != null)
            me.put("homeCity", r.s("homeCity"));
        JSONObject o = one("nickName", me.getString("nickname"));
        o.put("homeCity", me.getString("homeCity"));
        return o;
    }

    private Object applySeller(State.Req r) {
        JSONObject me = s.me(r);
        if ("1".equals(me.getString("isSeller")))
            throw fail("您已是蛙族成员");
        me.put("isSeller", "1");
        return one("isSeller", "1");
    }

    private Object professions() {
        JSONObject o = new JSONObject();
        for (String k : s.professions.keySet())
            o.put(k, s.professions.getJSONObject(k).getString("name"));
        return o;
    }

    private Object profession(State.Req r) {
        JSONObject p = s.professions.getJSONObject(String.valueOf(r.s("pid")));
        if (p == null)
            throw fail("职业不存在");
        JSONObject o = p.clone();
        o.remove("name");
        return o;
    }

    /** Performers (isShow "1"); "recommend": taking orders first, then most followed; else newest. */
    private Object performers(State.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : s.users.values())
            if ("1".equals(u.getString("isShow")) && (!r.has("profession") || r.s("profession").equals(u.getString("profession"))))
                rows.add(u);
        if ("recommend".equals(r.s("tag")))
            Collections.sort(rows, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    int c = b.getIntValue("showStatus") - a.getIntValue("showStatus");
                    return c != 0 ? c : s.followers(b.getIntValue("userId")) - s.followers(a.getIntValue("userId"));
                }
            });
        else
            Collections.sort(rows, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.getLongValue("showSince"), a.getLongValue("showSince"));
                }
            });
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : rows) {
            JSONObject o = one("userId", u.get("userId"));
            o.put("nickName", u.get("nickname"));
            o.put("imgKey", s.url(u.getString("img")));
            o.put("profession", s.professionName(u));
            o.put("appearanceFee", u.getString("fee"));
            out.add(o);
        }
        return State.page(out, r, 10);
    }

    /** Any user's profile as ShowerInfoModel (performer fields empty for ordinary users). */
    private Object showerInfo(JSONObject u, State.Req r) {
        int id = u.getIntValue("userId");
        JSONObject o = one("userId", String.valueOf(id));
        o.put("nickname", u.get("nickname"));
        o.put("imgKey", s.url(u.getString("img")));
        o.put("sex", String.valueOf(u.getIntValue("sex")));
        o.put("appearanceFee", u.containsKey("fee") ? u.getString("fee") : "0");
        o.put("countFriend", String.valueOf(s.followers(id)));
        int n = 0;
        for (JSONObject so : s.showOrders.values())
            if (so.getIntValue("showUserId") == id && so.getIntValue("status") >= 1 && so.getIntValue("status") <= 3)
                n++;
        o.put("showOrderCount", String.valueOf(n));
        o.put("distance", State.distance(State.meters(State.where(r, s.meOrNull(r)), u.getDoubleValue("lat"), u.getDoubleValue("lng"))));
        JSONArray prof = new JSONArray();
        if (u.containsKey("profession"))
            prof.add(one("profession", s.professionName(u)));
        o.put("profession", prof.toJSONString());
        o.put("specialVersion", u.getString("introduce"));
        for (String k : new String[]{"serviceContent", "height", "weight", "BWH", "signature", "company"})
            o.put(k, u.getString(k));
        o.put("age", u.getString("birthday"));
        return o;
    }

    private Object isFriend(State.Req r) {
        JSONObject me = s.meOrNull(r);
        int my = me != null ? me.getIntValue("userId") : r.i("userId");
        return one("isFriend", s.following(my).contains(r.i("friendId")) ? "1" : "0");
    }

    private Object follow(State.Req r) {
        JSONObject me = s.me(r);
        int friend = s.user(r.i("friendId")).getIntValue("userId");
        if (friend == me.getIntValue("userId"))
            throw fail("不能关注自己");
        if ("1".equals(r.s("status")))
            s.following(me.getIntValue("userId")).add(friend);
        else
            s.following(me.getIntValue("userId")).remove(friend);
        JSONObject o = one("isFriend", "1".equals(r.s("status")) ? "1" : "0");
        o.put("countFriend", String.valueOf(s.followers(friend)));
        return o;
    }

    /** Saves the performer profile; absent fields are kept. The first save makes a performer. */
    private Object saveProfile(State.Req r) {
        JSONObject me = s.me(r);
        if (r.has("profession") && !s.professions.containsKey(r.s("profession")))
            throw fail("职业不存在");
        boolean first = !"1".equals(me.getString("isShow"));
        if (first && (!r.has("profession") || !r.has("price")))
            throw fail("请选择职业并填写报价");
        if (r.has("price") && r.d("price") <= 0)
            throw fail("服务报价必须大于0");
        if (r.has("birthday"))
            me.put("birthday", State.date(r.s("birthday")));
        for (String k : new String[]{"profession", "serviceContent", "signature", "company", "height", "weight", "BWH", "introduce"})
            if (r.s(k) != null)
                me.put(k, r.s(k));
        if (r.has("price"))
            me.put("fee", State.money(r.d("price")));
        if (first) {
            me.put("isShow", "1");
            me.put("showStatus", 1);
            me.put("showSince", State.now());
        }
        return showerInfo(me, r);
    }

    private Object setStatus(State.Req r) {
        JSONObject me = s.me(r);
        if (!"1".equals(me.getString("isShow")))
            throw fail("还未注册秀场，请先注册");
        me.put("showStatus", r.i("status") == 1 ? 1 : 0);
        return one("status", me.get("showStatus"));
    }

    private JSONObject post(int id) {
        JSONObject p = s.posts.get(id);
        if (p == null)
            throw fail("动态不存在");
        return p;
    }

    private JSONObject postJson(JSONObject p, JSONObject viewer) {
        JSONObject u = s.users.get(p.getInteger("userId"));
        JSONObject o = one("id", p.get("id"));
        o.put("userId", String.valueOf(p.get("userId")));
        o.put("nickname", u.get("nickname"));
        o.put("headShot", s.url(u.getString("img")));
        o.put("content", p.get("content"));
        JSONArray imgs = new JSONArray();
        for (Object k : p.getJSONArray("imgs"))
            imgs.add(s.url((String) k));
        o.put("imgs", imgs.isEmpty() ? null : imgs.get(0));
        o.put("images", imgs);
        o.put("praiseNum", p.getJSONArray("praise").size());
        o.put("isPraise", viewer != null && p.getJSONArray("praise").contains(viewer.get("userId")) ? "1" : "0");
        o.put("replyNum", replyRows(p).size());
        o.put("addTime", State.fmt(p.getLongValue("addTime"), "yyyy-MM-dd HH:mm"));
        return o;
    }

    /** Posts newest first; of one user when userId != 0. */
    private List<JSONObject> postRows(State.Req r, int userId) {
        List<JSONObject> rows = new ArrayList<>(s.posts.values());
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("addTime"), a.getLongValue("addTime"));
            }
        });
        JSONObject viewer = s.meOrNull(r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : rows)
            if (userId == 0 || p.getIntValue("userId") == userId)
                out.add(postJson(p, viewer));
        return out;
    }

    /** The square: "attention" = posts of the users I follow (empty for a guest); else all, newest first. */
    private Object square(State.Req r) {
        List<JSONObject> rows = postRows(r, 0);
        if ("attention".equals(r.s("tag"))) {
            JSONObject me = s.meOrNull(r);
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject p : rows)
                if (me != null && s.following(me.getIntValue("userId")).contains(Integer.parseInt(p.getString("userId"))))
                    mine.add(p);
            rows = mine;
        }
        return State.page(rows, r, 10);
    }

    private Object addPost(State.Req r) {
        JSONObject me = s.me(r);
        if (!r.has("content") && !r.has("imgs"))
            throw fail("动态内容不能为空");
        JSONObject p = one("id", s.id());
        p.put("userId", me.get("userId"));
        p.put("content", r.has("content") ? r.s("content") : "");
        p.put("imgs", keys(r.s("imgs")));
        p.put("praise", new JSONArray());
        p.put("addTime", State.now());
        s.posts.put(p.getInteger("id"), p);
        return postJson(p, me);
    }

    private static JSONArray keys(String csv) {
        JSONArray a = new JSONArray();
        if (csv != null)
            for (String k : csv.split(","))
                if (!k.trim().isEmpty())
                    a.add(k.trim());
        return a;
    }

    private Object deletePost(State.Req r) {
        JSONObject me = s.me(r), p = post(r.i("id"));
        if (!p.getInteger("userId").equals(me.getInteger("userId")))
            throw fail("只能删除自己的动态");
        s.posts.remove(p.getInteger("id"));
        for (JSONObject x : new ArrayList<>(s.replies.values()))
            if (x.getIntValue("dynamicId") == p.getIntValue("id"))
                s.replies.remove(x.getInteger("id"));
        return new JSONObject();
    }

    /** type 1 like, 0 unlike; without type it toggles. */
    private Object praise(State.Req r) {
        JSONObject me = s.me(r), p = post(r.i("dynamicId"));
        JSONArray likes = p.getJSONArray("praise");
        boolean on = r.has("type") ? r.i("type") == 1 : !likes.contains(me.get("userId"));
        likes.remove(me.get("userId"));
        if (on)
            likes.add(me.get("userId"));
        return postJson(p, me);
    }

    private List<JSONObject> replyRows(JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : s.replies.values())
            if (x.getIntValue("dynamicId") == p.getIntValue("id"))
                out.add(replyJson(x));
        return out;
    }

    private JSONObject replyJson(JSONObject x) {
        JSONObject u = s.users.get(x.getInteger("userId")), to = s.replies.get(x.getInteger("replyId"));
        JSONObject o = x.clone();
        o.put("userId", String.valueOf(x.get("userId")));
        o.put("nickname", u.get("nickname"));
        o.put("headShot", s.url(u.getString("img")));
        o.put("replyNickname", to == null ? "" : s.users.get(to.getInteger("userId")).get("nickname"));
        o.put("addTime", State.fmt(x.getLongValue("addTime"), "yyyy-MM-dd HH:mm"));
        return o;
    }

    private Object addReply(State.Req r) {
        JSONObject me = s.me(r), p = post(r.i("dynamicId"));
        if (!r.has("content"))
            throw fail("回复内容不能为空");
        if (r.i("replyId") != 0 && !s.replies.containsKey(r.i("replyId")))
            throw fail("回复对象不存在");
        JSONObject x = one("id", s.id());
        x.put("dynamicId", p.get("id"));
        x.put("userId", me.get("userId"));
        x.put("content", r.s("content"));
        x.put("replyId", r.i("replyId"));
        x.put("addTime", State.now());
        s.replies.put(x.getInteger("id"), x);
        return replyJson(x);
    }

    private Object deleteReply(State.Req r) {
        JSONObject me = s.me(r), x = s.replies.get(r.i("id"));
        if (x == null)
            throw fail("回复不存在");
        int my = me.getIntValue("userId");
        if (x.getIntValue("userId") != my && post(x.getIntValue("dynamicId")).getIntValue("userId") != my)
            throw fail("无权删除该回复");
        s.replies.remove(x.getInteger("id"));
        return new JSONObject();
    }

    private List<JSONObject> photoRows(int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.photos.values())
            if (p.getIntValue("userId") == userId) {
                JSONObject o = one("id", p.get("id"));
                o.put("imgKey", p.get("img"));
                o.put("imgUrl", s.url(p.getString("img")));
                out.add(o);
            }
        return out;
    }

    private Object addPhotos(State.Req r) {
        JSONObject me = s.me(r);
        JSONArray ks = keys(r.s("imgs"));
        if (ks.isEmpty())
            throw fail("请选择照片");
        for (Object k : ks) {
            JSONObject p = one("id", s.id());
            p.put("userId", me.get("userId"));
            p.put("img", k);
            s.photos.put(p.getInteger("id"), p);
        }
        return State.list(photoRows(me.getIntValue("userId")));
    }

    /** imgs: photo ids or keys, comma-joined. */
    private Object deletePhotos(State.Req r) {
        JSONObject me = s.me(r);
        JSONArray ks = keys(r.s("imgs"));
        int n = 0;
        for (JSONObject p : new ArrayList<>(s.photos.values()))
            if (p.getIntValue("userId") == me.getIntValue("userId")
                    && (ks.contains(p.getString("id")) || ks.contains(p.getString("img")) || ks.contains(s.url(p.getString("img"))))) {
                s.photos.remove(p.getInteger("id"));
                n++;
            }
        if (n == 0)
            throw fail("照片不存在");
        return State.list(photoRows(me.getIntValue("userId")));
    }

    private Object setHead(State.Req r) {
        JSONObject me = s.me(r);
        JSONArray ks = keys(r.s("imgs"));
        if (ks.size() != 1)
            throw fail("请选择一张照片");
        String k = ks.getString(0);
        me.put("img", k.startsWith(s.base + "/img/") ? k.substring(s.base.length() + 5) : k);
        return one("headShot", s.url(me.getString("img")));
    }
}
