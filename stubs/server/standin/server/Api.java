// Stands in for the app server's and the wallet server's endpoints (one per SealAction method).
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import standin.server.Db.Bill;
import standin.server.Db.Card;
import standin.server.Db.Group;
import standin.server.Db.Order;
import standin.server.Db.Red;
import standin.server.Db.Trans;
import standin.server.Db.User;
import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Raw;
import standin.server.StandInServer.Req;

class Api {
    static final Object NONE = new Object();

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static Fail fail(int code, String msg) {
        return new Fail(code, msg);
    }

    static String money(long c) {
        return String.format("%.2f", c / 100.0);
    }

    static JSONObject user(User u) {
        return o("id", u.id, "nickname", u.nickname, "portraitUri", u.portrait, "groupChatCode", u.chatCode, "phone", u.phone);
    }

    static boolean phoneOk(String phone) {
        return phone.matches("1\\d{10}");
    }

    static void sendCode(Db db, String phone) {
        if (!phoneOk(phone)) throw fail(3102, "非法手机号");
        Db.Sms s = db.sms.get(phone);
        if (s != null && db.now() - s.sent < 60000) throw fail(5000, "发送频率过快");
        db.sendSms(phone);
    }

    static String name(Db db, Red x) {
        return x.type == 2 ? db.groups.get(x.target).name : db.users.get(x.target).nickname;
    }

    /** 应用服务器：成功 code 200 */
    static Object app(String path, Req r) {
        Db db = r.db;
        switch (path) {
            case "user/chat_check": {
                String id = db.tokens.get(r.s("token"));
                if (id == null) throw fail(401, "token无效");
                return o("userId", id);
            }
            case "user/login": {
                User u = db.byPhone(r.s("phone"));
                if (u == null) throw fail(1000, "用户不存在");
                if (!u.pwd.equalsIgnoreCase(r.s("password"))) throw fail(1001, "密码错误");
                JSONObject o = user(u);
                o.put("token", db.login(u));
                return o;
            }
            case "user/send_code":
                sendCode(db, r.s("phone"));
                return null;
            case "user/check_phone":
                return db.byPhone(r.s("phone")) == null;
            case "user/register": {
                String phone = r.s("phone");
                if (db.byPhone(phone) != null) throw fail(1002, "手机号已注册");
                if (r.s("nickname").isEmpty()) throw fail(1004, "昵称不能为空");
                db.checkSms(phone, r.s("code"), 1003);
                db.addUser(db.newUserId(), phone, r.s("password").toLowerCase(), r.s("nickname"));
                return new Raw(200, "注册成功");
            }
            case "user/reset_password": {
                User u = db.byPhone(r.s("phone"));
                if (u == null) throw fail(1000, "用户不存在");
                db.checkSms(u.phone, r.s("code"), 1003);
                u.pwd = r.s("password").toLowerCase();
                return new Raw(200, "修改成功");
            }
            case "user/chat_code": {
                User me = r.me();
                String code = r.s("code");
                if (!me.chatCode.isEmpty()) throw fail(1005, "音信号只能设置一次");
                if (code.matches("\\d*")) throw fail(1007, "音信号不能为纯数字");
                if (db.byCode(code) != null) throw fail(1006, "该音信号已被使用");
                me.chatCode = code;
                return new Raw(200, "设置成功");
            }
            case "user/find_phone": {
                r.me();
                User u = db.byPhone(r.s("phone"));
                if (u == null) throw fail(1000, "用户不存在");
                return user(u);
            }
            case "user/info":
                r.me();
                return user(db.user(r.s("id"), 1000));
            case "friend/invite": {
                User me = r.me();
                User t = r.s("phone").isEmpty() ? db.byCode(r.s("code")) : db.byPhone(r.s("phone"));
                if (t == null) throw fail(1000, "用户不存在");
                if (t == me) throw fail(1008, "不能添加自己为好友");
                if (me.friends.contains(t.id)) throw fail(1009, "你们已经是好友");
                if (t.black.contains(me.id)) throw fail(1010, "对方拒绝添加好友");
                // 替身里对方立即同意
                me.friends.add(t.id);
                t.friends.add(me.id);
                return new Raw(200, "好友请求已发送");
            }
            case "friend/all": {
                JSONArray a = new JSONArray();
                for (String id : r.me().friends) {
                    JSONObject u = user(db.users.get(id));
                    u.put("displayName", "");
                    a.add(u);
                }
                return a;
            }
            case "friend/black/list": {
                JSONArray a = new JSONArray();
                for (String id : r.me().black) {
                    User u = db.users.get(id);
                    a.add(o("user", o("id", u.id, "nickname", u.nickname, "portraitUri", u.portrait)));
                }
                return a;
            }
            case "friend/black/remove":
                if (!r.me().black.remove(r.s("userId"))) throw fail(1011, "该用户不在黑名单中");
                return new Raw(200, "移除成功");
            case "friend/black_state": {
                User me = r.me(), t = db.user(r.s("targetId"), 1);
                return o("isFriend", me.friends.contains(t.id), "isBlack", t.black.contains(me.id) || me.black.contains(t.id), "ownBlack", me.black.contains(t.id));
            }
            case "group/join/agree": {
                User me = r.me();
                Group g = db.group(r.s("groupId"));
                if (!g.owner.equals(me.id) && !g.managers.contains(me.id)) throw fail(1012, "没有权限");
                User u = db.user(r.s("applyId"), 1000);
                if (!g.members.add(u.id)) throw fail(1014, "已在群中");
                return new Raw(200, "已同意");
            }
            case "group/members": {
                User me = r.me();
                Group g = db.group(r.s("groupId"));
                if (!g.members.contains(me.id)) throw fail(1012, "没有权限");
                JSONArray a = new JSONArray();
                for (String id : g.members) {
                    JSONObject u = user(db.users.get(id));
                    u.remove("groupChatCode");
                    u.remove("phone");
                    u.put("displayName", "");
                    u.put("role", id.equals(g.owner) ? 0 : g.managers.contains(id) ? 1 : 2);
                    a.add(u);
                }
                return a;
            }
            case "group/manager/add": {
                User me = r.me();
                Group g = db.group(r.s("groupId"));
                if (!g.owner.equals(me.id)) throw fail(1012, "没有权限");
                List<String> ids = new ArrayList<>();
                JSONArray in = r.p.getJSONArray("userIds");
                for (int i = 0; in != null && i < in.size(); i++) {
                    String id = in.getString(i);
                    if (!g.members.contains(id) || id.equals(g.owner)) throw fail(1015, "只能设置群成员为管理员");
                    if (!g.managers.contains(id) && !ids.contains(id)) ids.add(id);
                }
                if (g.managers.size() + ids.size() > 5) throw fail(1016, "管理员最多5个");
                g.managers.addAll(ids);
                JSONArray a = new JSONArray();
                for (String id : g.managers) a.add(o("adminId", id, "adminName", db.users.get(id).nickname, "adminUrl", db.users.get(id).portrait));
                return a;
            }
            case "group/manager/delete": {
                Group g = db.group(r.s("groupId"));
                if (!g.owner.equals(r.me().id)) throw fail(1012, "没有权限");
                if (!g.managers.remove(r.s("userId"))) throw fail(1017, "该用户不是管理员");
                return new Raw(200, "删除成功");
            }
            case "pay/password/check":
                return o("isHave", r.me().payPwd != null);
            case "pay/password": {
                User me = r.me();
                String pwd = r.s("password"), npwd = r.p.getString("newPassword");
                if (npwd == null) {
                    if (me.payPwd != null) throw fail(1018, "支付密码已设置");
                } else {
                    checkPay(me, pwd, "原支付密码错误");
                    pwd = npwd.trim();
                }
                if (!pwd.matches("\\d{6}")) throw fail(1021, "支付密码必须为6位数字");
                me.payPwd = pwd;
                return new Raw(200, "设置成功");
            }
            case "pay/password/verify":
                checkPay(r.me(), r.s("password"), "支付密码错误");
                return null;
            case "pay/send_code":
                sendCode(db, r.me().phone);
                return null;
            case "pay/password/reset": {
                User me = r.me();
                db.checkSms(me.phone, r.s("code"), 1003);
                if (!r.s("password").matches("\\d{6}")) throw fail(1021, "支付密码必须为6位数字");
                me.payPwd = r.s("password");
                return new Raw(200, "重置成功");
            }
            case "red/send":
                return sendRed(r);
            case "red/check": {
                User me = r.me();
                Red x = red(r);
                return o("isOverTime", db.expired(x), "selfGet", x.grabs.containsKey(me.id), "isGetAll", x.parts.isEmpty(), "user", sender(db, x));
            }
            case "red/get":
                return getRed(r);
            case "red/bill_detail":
                return redBill(r);
            case "trans/status": {
                Raw o = new Raw(200, null);
                try {
                    User me = r.me();
                    Trans t = trans(r, 1026);
                    if (!me.id.equals(t.from) && !me.id.equals(t.to)) throw fail(1012, "没有权限");
                    o.put("msg", "success");
                    o.put("message", o("status", t.status, "uid", t.from, "friendid", t.to, "amount", t.amount / 100.0,
                            "addTime", db.time(t.addTime), "updateTime", t.updateTime == 0 ? "" : db.time(t.updateTime)));
                } catch (Fail f) {
                    o.put("code", f.code);
                    o.remove("message");
                    o.put("msg", f.getMessage());
                }
                return o;
            }
            case "bank/unbind": {
                User me = r.me();
                me.cards.remove(card(me, r.s("id"), 1027));
                return new Raw(200, "解绑成功");
            }
            case "recharge/code": {
                User me = r.me();
                Card c = card(me, r.s("bankId"), 1027);
                long amount = Db.cents(r.s("amount"));
                if (amount <= 0) throw fail(1022, "金额不正确");
                Order od = new Order();
                od.id = Long.toHexString(db.rnd.nextLong() & Long.MAX_VALUE);
                od.uid = me.id;
                od.phone = c.phone;
                od.cardId = c.id;
                od.amount = amount;
                db.orders.put(od.id, od);
                db.sendSms(c.phone);
                return new Raw(200, od.id);
            }
            case "collect/list": {
                JSONArray a = new JSONArray();
                a.addAll(r.me().collects);
                return a;
            }
            case "collect/delete": {
                for (Iterator<JSONObject> it = r.me().collects.iterator(); it.hasNext(); ) {
                    if (it.next().getString("id").equals(r.s("id"))) {
                        it.remove();
                        return new Raw(200, "删除成功");
                    }
                }
                throw fail(1028, "收藏不存在");
            }
        }
        return NONE;
    }

    static void checkPay(User me, String pwd, String wrong) {
        if (me.payPwd == null) throw fail(1019, "请先返回设置支付密码");
        if (!me.payPwd.equals(pwd)) throw fail(1020, wrong);
    }

    /** 钱包服务器：成功 code 0，失败 code 1 */
    static Object wallet(String path, Req r) {
        Db db = r.db;
        if (!path.matches("user/find_code|bank/mine|bank/list|pay/check|bank/code|bank/bind|bill/list|cash/out|recharge|trans/(start|accept|detail)")) return NONE;
        User me = r.me();
        if (!r.s("uid").isEmpty() && !r.s("uid").equals(me.id)) throw fail(1, "用户不匹配");
        switch (path) {
            case "user/find_code": {
                User u = db.byCode(r.s("code"));
                if (u == null) throw fail(1, "用户不存在");
                return o("id", u.id, "nickname", u.nickname, "avatar", u.portrait, "groupChatCode", u.chatCode);
            }
            case "bank/mine":
                return o("monney", me.balance / 100.0, "name", me.cards.isEmpty() ? me.nickname : me.cards.get(0).owner, "list", cards(me));
            case "bank/list": {
                JSONArray a = new JSONArray();
                for (String b : Db.BANKS) {
                    JSONObject k = Db.bank(b.split(" ")[0]);
                    k.remove("color");
                    a.add(k);
                }
                return a;
            }
            case "pay/check": {
                if (me.payPwd == null) throw fail(1, "请先设置支付密码");
                if (!me.payPwd.equals(r.s("password"))) throw fail(1, "支付密码错误");
                return o("payProve", db.prove(me, r.p.getIntValue("type")));
            }
            case "bank/code": {
                String cardNo = r.s("cardNo"), phone = r.s("phone");
                if (!cardNo.matches("\\d{16,19}")) throw fail(1, "银行卡号格式错误");
                for (Card c : me.cards) if (c.cardNo.equals(cardNo)) throw fail(1, "该银行卡已绑定");
                if (!phoneOk(phone)) throw fail(1, "非法手机号");
                Order od = new Order();
                od.id = Long.toHexString(db.rnd.nextLong() & Long.MAX_VALUE);
                od.uid = me.id;
                od.phone = phone;
                od.card = o("cardNo", cardNo, "phone", phone, "idCardNo", r.s("idCardNo"), "ownerName", r.s("ownerName"));
                db.orders.put(od.id, od);
                db.sendSms(phone);
                return o("orderId", od.id);
            }
            case "bank/bind": {
                Order od = db.orders.get(r.s("orderId"));
                boolean same = od != null && od.card != null && od.uid.equals(me.id);
                for (String k : new String[]{"cardNo", "phone", "idCardNo", "ownerName"}) same = same && od.card.getString(k).equals(r.s(k));
                if (!same) throw fail(1, "验证码错误或已过期");
                db.checkSms(od.phone, r.s("smsCode"), 1);
                db.orders.remove(od.id);
                JSONObject bank = Db.bank(r.s("bankId"));
                Card c = new Card();
                c.id = db.newId();
                c.uid = me.id;
                c.bankId = r.s("bankId");
                c.bankName = r.s("bankName");
                c.bankCode = r.s("bankCode");
                c.color = bank == null ? "#6B7A8F" : bank.getString("color");
                c.cardNo = r.s("cardNo");
                c.idCardNo = r.s("idCardNo");
                c.owner = r.s("ownerName");
                c.phone = od.phone;
                c.cardType = 1;
                me.cards.add(c);
                return cards(me);
            }
            case "bill/list":
                return bills(r, me);
            case "cash/out": {
                Integer p = db.prove(me, r.s("payProve"));
                Card c = card(me, r.s("cardId"), 1);
                long amount = Db.cents(r.s("amount"));
                if (amount <= 0) throw fail(1, "金额不正确");
                Db.pay(me, amount, 1);
                db.proves.remove(p);
                db.bill(me.id, 2, amount, 2, db.newId(), Db.from(c.bankName) + tail(c));
                return null;
            }
            case "recharge": {
                Order od = db.orders.get(r.s("topUpCode"));
                if (od == null || od.card != null || !od.uid.equals(me.id)) throw fail(1, "充值订单不存在");
                db.checkSms(od.phone, r.s("smsCode"), 1);
                db.orders.remove(od.id);
                me.balance += od.amount;
                Card c = null;
                for (Card k : me.cards) if (k.id.equals(od.cardId)) c = k;
                db.bill(me.id, 1, od.amount, 2, db.newId(), c == null ? "" : Db.from(c.bankName) + tail(c));
                return null;
            }
            case "trans/start": {
                Integer p = db.prove(me, r.s("payProve"));
                User to = db.users.get(r.s("targetId"));
                if (to == me) throw fail(1, "不能给自己转账");
                if (to == null || !me.friends.contains(to.id)) throw fail(1, "你们不是好友关系");
                long amount = Db.cents(r.s("amount"));
                if (amount <= 0) throw fail(1, "金额不正确");
                Db.pay(me, amount, 1);
                db.proves.remove(p);
                Trans t = new Trans();
                t.id = db.newId();
                t.from = me.id;
                t.to = to.id;
                t.amount = amount;
                t.remark = r.s("remark");
                t.addTime = db.now();
                db.trans.put(t.id, t);
                db.bill(me.id, 5, amount, 2, t.id, Db.from(to.nickname) + "转账");
                return t.id;
            }
            case "trans/accept": {
                Trans t = trans(r, 1);
                if (!t.to.equals(me.id)) throw fail(1, "没有权限");
                if (t.status.equals("10")) throw fail(1, "转账已领取");
                if (t.status.equals("20")) throw fail(1, "转账已过期退回");
                t.status = "10";
                t.updateTime = db.now();
                me.balance += t.amount;
                db.bill(me.id, 6, t.amount, 2, t.id, Db.from(db.users.get(t.from).nickname) + "转账");
                return o("amount", t.amount / 100.0, "update_time", db.time(t.updateTime));
            }
            case "trans/detail": {
                Trans t = trans(r, 1);
                if (!me.id.equals(t.from) && !me.id.equals(t.to)) throw fail(1, "没有权限");
                return o("uid", t.from, "realname", db.users.get(t.from).nickname, "friendid", t.to, "friendname", db.users.get(t.to).nickname,
                        "amount", t.amount / 100.0, "remark", t.remark, "addTime", db.time(t.addTime), "status", t.status,
                        "updateTime", t.updateTime == 0 ? "" : db.time(t.updateTime));
            }
        }
        return NONE;
    }

    static String tail(Card c) {
        return "尾号" + c.cardNo.substring(c.cardNo.length() - 4);
    }

    static Card card(User me, String id, int failCode) {
        for (Card c : me.cards) if (c.id.equals(id)) return c;
        throw fail(failCode, "银行卡不存在");
    }

    static JSONArray cards(User me) {
        JSONArray a = new JSONArray();
        for (Card c : me.cards)
            a.add(o("id", c.id, "uid", c.uid, "bankId", c.bankId, "bankName", c.bankName, "bankCode", c.bankCode, "cardNo", c.cardNo,
                    "cardType", c.cardType, "color", c.color, "dayLimit", "50000", "onlyLimit", "5000"));
        return a;
    }

    static Trans trans(Req r, int failCode) {
        Trans t = r.db.trans.get(r.s("transId"));
        if (t == null) throw fail(failCode, "转账不存在");
        return t;
    }

    static Red red(Req r) {
        Red x = r.db.reds.get(r.s("redId"));
        if (x == null) throw fail(1025, "红包不存在");
        return x;
    }

    /** 账单：月份（""为全部）、收支筛选、分页（每页 20，新的在前）；收支合计按该月全部账单 */
    static Object bills(Req r, User me) {
        Db db = r.db;
        String month = r.s("month");
        if (month.length() >= 7) month = month.substring(0, 7);
        int page = Math.max(1, r.p.getIntValue("page")), type = r.p.getIntValue("type");
        List<Bill> hit = new ArrayList<>();
        long in = 0, out = 0;
        for (int i = db.bills.size() - 1; i >= 0; i--) {
            Bill b = db.bills.get(i);
            if (!b.uid.equals(me.id) || !db.time(b.time).startsWith(month)) continue;
            boolean income = b.type == 1 || b.type == 4 || b.type == 6 || b.type == 7 || b.type == 8;
            if (income) in += b.money;
            else out += b.money;
            if (type == 0 || (type == 1) == income) hit.add(b);
        }
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * 20; i < hit.size() && i < page * 20; i++) {
            Bill b = hit.get(i);
            a.add(o("id", b.id, "type", b.type, "monney", b.money / 100.0, "status", b.status, "updateTime", db.time(b.time), "bandName", b.bandName));
        }
        Raw o = new Raw(0, "success");
        o.put("count", String.valueOf(hit.size()));
        o.put("inSum", in / 100.0);
        o.put("outSum", out / 100.0);
        o.put("data", a);
        return o;
    }

    static Object sendRed(Req r) {
        Db db = r.db;
        User me = r.me();
        int type = r.p.getIntValue("type") == 2 ? 2 : 1, count = type == 1 ? 1 : r.p.getIntValue("count");
        String target = r.s("targetId");
        checkPay(me, r.s("payPassword"), "支付密码错误");
        long total = Db.cents(r.s("amount"));
        if (total <= 0) throw fail(1022, "红包金额不正确");
        if (count < 1 || total < count) throw fail(1023, "红包个数不正确");
        if (type == 1 && !me.friends.contains(target)) throw fail(1024, "你们不是好友关系");
        if (type == 2 && !db.group(target).members.contains(me.id)) throw fail(1012, "没有权限");
        Db.pay(me, total, 1001);
        Red x = new Red();
        x.id = db.newId();
        x.from = me.id;
        x.target = target;
        x.type = type;
        x.count = count;
        x.total = total;
        x.msg = r.s("greeting").isEmpty() ? "恭喜发财，大吉大利" : r.s("greeting");
        x.addTime = db.now();
        x.parts.addAll(Db.split(total, count, db.rnd));
        db.reds.put(x.id, x);
        db.bill(me.id, 3, total, 2, x.id, Db.from(name(db, x)) + "红包");
        return x.id;
    }

    static boolean canGrab(Db db, Red x, User u) {
        return x.type == 1 ? x.target.equals(u.id) : db.groups.get(x.target).members.contains(u.id);
    }

    static JSONObject sender(Db db, Red x) {
        User s = db.users.get(x.from);
        return o("avatar", s.portrait, "nickname", s.nickname);
    }

    /** 能抢且未抢、未抢完、未过期时抢一份，然后返回领取详情 */
    static Object getRed(Req r) {
        Db db = r.db;
        User me = r.me();
        Red x = red(r);
        if (!canGrab(db, x, me) && !me.id.equals(x.from)) throw fail(1012, "没有权限");
        if (canGrab(db, x, me) && !x.grabs.containsKey(me.id) && !x.parts.isEmpty() && !db.expired(x)) {
            long m = x.parts.remove(0);
            x.grabs.put(me.id, new long[]{m, db.now()});
            me.balance += m;
            if (x.parts.isEmpty()) x.doneTime = db.now();
            db.bill(me.id, 4, m, 2, x.id, Db.from(db.users.get(x.from).nickname) + "红包");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, long[]> e : x.grabs.entrySet()) {
            User u = db.users.get(e.getKey());
            list.add(o("userId", u.id, "nickName", u.nickname, "avatar", u.portrait, "money", e.getValue()[0] / 100.0, "time", db.time(e.getValue()[1])));
        }
        long[] mine = x.grabs.get(me.id);
        return o("isGet", mine != null, "money", mine == null ? 0 : mine[0] / 100.0, "msg", x.msg, "isOverTime", db.expired(x),
                "allNum", x.count, "userNum", x.grabs.size(), "allMoney", x.total / 100.0,
                "second", x.doneTime == 0 ? 0 : (int) ((x.doneTime - x.addTime) / 1000), "type", x.type, "user", sender(db, x), "redData", list);
    }

    /** 账单里的红包详情：isOut "1" 收到，"2" 发出；isGroup "1" 单聊，"2" 群 */
    static Object redBill(Req r) {
        Db db = r.db;
        User me = r.me();
        Red x = red(r);
        long[] g = x.grabs.get(me.id);
        boolean mine = x.from.equals(me.id);
        if (!mine && g == null) throw fail(1012, "没有权限");
        boolean send = mine && (g == null || "true".equals(r.s("isSend")));
        User s = db.users.get(x.from);
        JSONObject m;
        if (send) {
            m = o("addtime", db.time(x.addTime), "allmoney", money(x.total));
            if (x.type == 1) {
                m.put("avatar", db.users.get(x.target).portrait);
                m.put("friendName", db.users.get(x.target).nickname);
            } else {
                m.put("avatar", db.groups.get(x.target).portrait);
                m.put("groupName", db.groups.get(x.target).name);
            }
        } else if (x.type == 1) {
            m = o("avatar", s.portrait, "money", money(g[0]), "time", db.time(g[1]), "nickName", s.nickname, "userId", s.id);
        } else {
            m = o("groupName", db.groups.get(x.target).name, "money", money(g[0]), "addtime", db.time(g[1]), "nickname", s.nickname, "avatar", s.portrait);
        }
        Raw o = new Raw(200, "success");
        o.put("result", o("isOut", send ? "2" : "1", "isGroup", String.valueOf(x.type), "money", m));
        return o;
    }
}
