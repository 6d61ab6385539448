// Stands in for the app and wallet servers' data: users, groups, cards, money, bills, SMS codes.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import standin.server.StandInServer.Fail;

class Db {
    static final long DAY = 86400000L, TTL = 600000L;
    // 支持的银行：id 名称 代码 卡片颜色
    static final String[] BANKS = ("37 杭州银行 HZB #3A7BD5,36 建设银行 CCB #2F6CB5,35 工商银行 ICBC #D9403A,34 农业银行 ABC #2E9E7B,"
            + "33 中国银行 BOC #C8372D,32 招商银行 CMB #D23A3A,31 邮政储蓄银行 PSBC #2E8B57,30 中信银行 CITIC #D24D3C,29 光大银行 CEB #6A4C9C,"
            + "28 交通银行 COMM #2B5DA8,27 兴业银行 CIB #2D5FA6,26 民生银行 CMBC #2E8F86,25 平安银行 PAB #E2703A,24 广发银行 GDB #D33B3B,"
            + "23 北京银行 BOB #D8483A,22 华夏银行 HXB #D2443A,21 浦发银行 SPDB #2B5C9E,20 上海银行 BOS #2B64A8,19 宁波银行 NBCB #E0873A,"
            + "18 其他银行 OTHER #6B7A8F").split(",");

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Trans> trans = new LinkedHashMap<>();
    final Map<String, Red> reds = new LinkedHashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<Integer, long[]> proves = new HashMap<>();
    final List<Bill> bills = new ArrayList<>();
    final Random rnd = new Random();
    long offset;
    int seq = 1000;

    static class User {
        String id, phone, pwd, nickname, portrait = "", chatCode = "", payPwd;
        long balance;
        final Set<String> friends = new LinkedHashSet<>(), black = new LinkedHashSet<>();
        final List<Card> cards = new ArrayList<>();
        final List<JSONObject> collects = new ArrayList<>();
    }

    static class Group {
        String id, name, owner, portrait = "";
        final Set<String> members = new LinkedHashSet<>();
        final List<String> managers = new ArrayList<>();
    }

    static class Card {
        String id, uid, bankId, bankName, bankCode, cardNo, phone, idCardNo, owner, color;
        int cardType;
    }

    static class Bill {
        String id, uid, bandName;
        int type, status;
        long money, time;
    }

    /** 转账：status "" 待收款，"10" 已收款，"20" 已退回 */
    static class Trans {
        String id, from, to, remark, status = "";
        long amount, addTime, updateTime;
    }

    /** 红包：type 1 单聊，2 群 */
    static class Red {
        String id, from, target, msg;
        int type, count;
        long total, addTime, doneTime;
        boolean refunded;
        final List<Long> parts = new ArrayList<>();
        final Map<String, long[]> grabs = new LinkedHashMap<>();
    }

    /** 银行侧的短信单：绑卡或充值 */
    static class Order {
        String id, uid, phone, cardId;
        long amount;
        JSONObject card;
    }

    static class Sms {
        String code;
        long sent, expire;
        boolean used;
    }

    long now() {
        return System.currentTimeMillis() + offset;
    }

    String newId() {
        return String.valueOf(++seq);
    }

    String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    User byCode(String code) {
        for (User u : users.values()) if (code.length() > 0 && code.equals(u.chatCode)) return u;
        return null;
    }

    User user(String id, int failCode) {
        User u = users.get(id);
        if (u == null) throw new Fail(failCode, "用户不存在");
        return u;
    }

    Group group(String id) {
        Group g = groups.get(id);
        if (g == null) throw new Fail(1013, "群组不存在");
        return g;
    }

    User addUser(String id, String phone, String pwd, String nickname) {
        User u = new User();
        u.id = id;
        u.phone = phone;
        u.pwd = pwd;
        u.nickname = nickname;
        users.put(id, u);
        return u;
    }

    String newUserId() {
        long max = 10000;
        for (String id : users.keySet()) max = Math.max(max, Long.parseLong(id));
        return String.valueOf(max + 1);
    }

    String login(User u) {
        String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(now());
        tokens.put(t, u.id);
        return t;
    }

    /** 发短信（写日志代替短信网关） */
    void sendSms(String phone) {
        Sms s = new Sms();
        s.code = String.valueOf(100000 + rnd.nextInt(900000));
        s.sent = now();
        s.expire = s.sent + TTL;
        sms.put(phone, s);
        System.out.println("[sms] " + phone + " code " + s.code);
    }

    /** 核对并用掉验证码，失败时给出 failCode */
    void checkSms(String phone, String code, int failCode) {
        Sms s = sms.get(phone);
        if (s == null || s.used || !s.code.equals(code) || now() > s.expire) throw new Fail(failCode, "验证码错误或已过期");
        s.used = true;
    }

    /** 金额（元，字符串）转成分；不是正数时为 -1 */
    static long cents(String amount) {
        try {
            long c = new BigDecimal(amount.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
            return c > 0 ? c : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    static void pay(User u, long c, int failCode) {
        if (u.balance < c) throw new Fail(failCode, "余额不足");
        u.balance -= c;
    }

    void bill(String uid, int type, long money, int status, String id, String bandName) {
        Bill b = new Bill();
        b.id = id;
        b.uid = uid;
        b.type = type;
        b.money = money;
        b.status = status;
        b.bandName = bandName;
        b.time = now();
        bills.add(b);
    }

    /** 账单里的对方名称写成 "【名字 说明"（账单列表取 "【" 之后、空格之前的部分） */
    static String from(String name) {
        return "【" + name + " ";
    }

    /** 支付凭证：checkWalletPsw 发放，{用户, 用途, 到期}，十分钟内用一次 */
    int prove(User u, int type) {
        int p;
        do p = 100000 + rnd.nextInt(900000); while (proves.containsKey(p));
        proves.put(p, new long[]{Long.parseLong(u.id), type, now() + TTL});
        return p;
    }

    /** 付款前核对凭证（用途 1），通过后由调用方 proves.remove 用掉 */
    Integer prove(User u, String prove) {
        try {
            Integer p = Integer.valueOf(prove);
            long[] v = proves.get(p);
            if (v != null && v[0] == Long.parseLong(u.id) && v[1] == 1 && now() <= v[2]) return p;
        } catch (Exception ignored) {
        }
        throw new Fail(1, "支付验证失败");
    }

    static JSONObject bank(String id) {
        for (String b : BANKS) {
            String[] f = b.split(" ");
            if (f[0].equals(id)) {
                JSONObject o = new JSONObject(true);
                o.put("id", f[0]);
                o.put("name", f[1]);
                o.put("code", f[2]);
                o.put("color", f[3]);
                return o;
            }
        }
        return null;
    }

    /** 一个红包按个数随机拆分，每份至少一分钱 */
    static List<Long> split(long total, int count, Random rnd) {
        List<Long> cuts = new ArrayList<>();
        while (cuts.size() < count - 1) {
            long c = 1 + (long) (rnd.nextDouble() * (total - 1));
            if (!cuts.contains(c)) cuts.add(c);
        }
        Collections.sort(cuts);
        List<Long> parts = new ArrayList<>();
        long last = 0;
        for (long c : cuts) {
            parts.add(c - last);
            last = c;
        }
        parts.add(total - last);
        return parts;
    }

    boolean expired(Red r) {
        return !r.parts.isEmpty() && now() - r.addTime >= DAY;
    }

    /** 过期处理：一天未收的转账退回，一天未抢完的红包退回剩余 */
    void sweep() {
        long now = now();
        for (Trans t : trans.values()) {
            if (t.status.isEmpty() && now - t.addTime >= DAY) {
                t.status = "20";
                t.updateTime = now;
                users.get(t.from).balance += t.amount;
                bill(t.from, 8, t.amount, 2, t.id, from(users.get(t.to).nickname) + "转账退回");
            }
        }
        for (Red r : reds.values()) {
            if (!r.refunded && !r.parts.isEmpty() && now - r.addTime >= DAY) {
                long left = 0;
                for (long p : r.parts) left += p;
                r.refunded = true;
                users.get(r.from).balance += left;
                bill(r.from, 7, left, 2, r.id, from(r.type == 2 ? groups.get(r.target).name : users.get(r.target).nickname) + "红包退回");
            }
        }
    }

    void load(JSONObject seed) {
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; us != null && i < us.size(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = addUser(o.getString("id"), o.getString("phone"), o.getString("password"), o.getString("nickname"));
            if (o.containsKey("portrait")) u.portrait = o.getString("portrait");
            if (o.containsKey("chatCode")) u.chatCode = o.getString("chatCode");
            u.payPwd = o.getString("payPassword");
            if (o.containsKey("balance")) u.balance = Math.max(0, cents(o.getString("balance")));
            JSONArray cs = o.getJSONArray("collects");
            for (int j = 0; cs != null && j < cs.size(); j++) {
                JSONObject c = cs.getJSONObject(j);
                c.put("id", newId());
                u.collects.add(c);
            }
        }
        for (int i = 0; us != null && i < us.size(); i++) {
            JSONObject o = us.getJSONObject(i);
            JSONArray fs = o.getJSONArray("friends");
            for (int j = 0; fs != null && j < fs.size(); j++) {
                users.get(o.getString("id")).friends.add(fs.getString(j));
                users.get(fs.getString(j)).friends.add(o.getString("id"));
            }
            if (o.containsKey("black")) users.get(o.getString("id")).black.addAll(o.getJSONArray("black").toJavaList(String.class));
        }
        JSONArray gs = seed.getJSONArray("groups");
        for (int i = 0; gs != null && i < gs.size(); i++) {
            JSONObject o = gs.getJSONObject(i);
            Group g = new Group();
            g.id = o.getString("id");
            g.name = o.getString("name");
            g.owner = o.getString("owner");
            g.members.add(g.owner);
            g.members.addAll(o.getJSONArray("members").toJavaList(String.class));
            if (o.containsKey("managers")) g.managers.addAll(o.getJSONArray("managers").toJavaList(String.class));
            groups.put(g.id, g);
        }
    }
}
