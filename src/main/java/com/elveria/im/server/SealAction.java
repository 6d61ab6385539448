/*
 * Wraps each server endpoint in one method that builds the request, sends it through httpManager
 * and turns the reply into a typed response bean. Each call chooses a host and a result check
 * together: app paths go to getURL and are checked by handlerDataWith200, while wallet paths go to
 * getWalletURL and are checked by handlerDataWith0. query packs GET parameters into a URL-encoded
 * query string, and body packs POST parameters into an ordered JSON object; both take alternating
 * key/value varargs. Every method passes HttpException up to its caller.
 */
package com.elveria.im.server;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.server.response.AcceptTransResponse;
import com.elveria.im.server.response.AgreeGroupMemberResponse;
import com.elveria.im.server.response.BindCardResult;
import com.elveria.im.server.response.CheckPayResponse;
import com.elveria.im.server.response.CheckPaypwdRequest;
import com.elveria.im.server.response.CheckPhoneResponse;
import com.elveria.im.server.response.CheckRedStatusRes;
import com.elveria.im.server.response.CheckTransStatusResponse;
import com.elveria.im.server.response.CheckWalletPsw;
import com.elveria.im.server.response.FriendBlackBean;
import com.elveria.im.server.response.FriendInvitationResponse;
import com.elveria.im.server.response.GetBlackListResponse;
import com.elveria.im.server.response.GetCollectListResponse;
import com.elveria.im.server.response.GetGroupMemberResponse;
import com.elveria.im.server.response.GetRedPackageResponse;
import com.elveria.im.server.response.GetUserInfoByIdResponse;
import com.elveria.im.server.response.GetUserInfoByPhoneResponse;
import com.elveria.im.server.response.GroupManagerListBean;
import com.elveria.im.server.response.IBasicResponse;
import com.elveria.im.server.response.LoginResponse;
import com.elveria.im.server.response.MyBillListBean;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.server.response.RestPasswordResponse;
import com.elveria.im.server.response.SendBankCodeResult;
import com.elveria.im.server.response.SendCodeResponse;
import com.elveria.im.server.response.SendRedPacketResponse;
import com.elveria.im.server.response.SetHLCodeResponse;
import com.elveria.im.server.response.SupportBankListBean;
import com.elveria.im.server.response.TransDetailResponse;
import com.elveria.im.server.response.UserBanks;
import com.elveria.im.server.response.UserRelationshipResponse;
import com.elveria.im.server.response.getUserByCodeResponse;
import com.elveria.im.server.response.transResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 所有服务器接口:
 * getURL 为应用服务器(成功码200), getWalletURL 为钱包服务器(成功码0)
 */
public class SealAction extends BaseAction {

    public SealAction(Context context) {
        super(context);
    }

    /**
     * 键值对拼成JSON请求体, null值保留
     */
    private String body(Object... kv) {
        // Arguments alternate key and value. Even indexes must be String keys and the count must
        // be even, or the cast or kv[i + 1] throws. JSONObject(true) keeps insertion order and
        // WriteMapNullValue keeps null values, so body("phone", "138", "code", null) yields
        // {"phone":"138","code":null}. With no arguments the result is {}.
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            // Values keep their Java type in the JSON, so an int becomes a number and a List such
            // as the userIds of addGroupManager becomes a JSON array.
            json.put((String) kv[i], kv[i + 1]);
        }
        return JSON.toJSONString(json, SerializerFeature.WriteMapNullValue);
    }

    /**
     * 键值对拼成查询串
     */
    private String query(String url, String... kv) throws HttpException {
        // Appends each pair as key=value, putting ? before the first pair and & before the rest.
        // Only values are URL-encoded, and a null value is sent as empty. For example, query(u,
        // "id", "a b", "x", null) gives u?id=a+b&x=, and with no pairs u is returned unchanged.
        StringBuilder sb = new StringBuilder(url);
        try {
            for (int i = 0; i < kv.length; i += 2) {
                sb.append(i == 0 ? "?" : "&").append(kv[i]).append("=")
                        .append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this wrap only converts the checked exception to
            // match the method's HttpException signature.
            throw new HttpException(e);
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends IBasicResponse> T app(String result, T bean) {
        // Delegates the status check to handlerDataWith200 and casts its result back to the bean's
        // type T. The class comment names 200 as the app server's success code.
        return (T) handlerDataWith200(result, bean);
    }

    @SuppressWarnings("unchecked")
    private <T extends IBasicResponse> T wallet(String result, T bean) {
        // Same as app but uses handlerDataWith0, matching the wallet server's success code 0. The
        // host used for the request and this check must be picked as a pair.
        return (T) handlerDataWith0(result, bean);
    }

    private String appGet(String path, String... kv) throws HttpException {
        // GET paths take only String values because query encodes strings, so numbers must be
        // converted first, as getBillList does with String.valueOf.
        return httpManager.get(query(getURL(path), kv));
    }

    private String appPost(String path, Object... kv) throws HttpException {
        // POST values may be any Object, and body serializes each one into JSON.
        return httpManager.post(getURL(path), body(kv));
    }

    private String walletGet(String path, String... kv) throws HttpException {
        return httpManager.get(query(getWalletURL(path), kv));
    }

    private String walletPost(String path, Object... kv) throws HttpException {
        return httpManager.post(getWalletURL(path), body(kv));
    }

    // ---------------- 账号 ----------------

    public LoginResponse login(String phone, String password) throws HttpException {
        // The plain password is hashed with CommonUtil.md5 before sending, as register2 also does.
        // restPassword instead expects an already hashed value and sends it unchanged.
        return app(appPost("user/login", "phone", phone, "password", CommonUtil.md5(password)), new LoginResponse());
    }

    public SendCodeResponse sendCode2(String region, String phone) throws HttpException {
        return app(appPost("user/send_code", "region", region, "phone", phone), new SendCodeResponse());
    }

    public CheckPhoneResponse checkPhoneAvailable(String phone) throws HttpException {
        return app(appPost("user/check_phone", "phone", phone), new CheckPhoneResponse());
    }

    public NormalResponse register2(String phone, String nickname, String password, String code) throws HttpException {
        return app(appPost("user/register", "phone", phone, "nickname", nickname, "password", CommonUtil.md5(password), "code", code), new NormalResponse());
    }

    /**
     * password 已是md5
     */
    public RestPasswordResponse restPassword(String password, String code, String phone) throws HttpException {
        return app(appPost("user/reset_password", "password", password, "code", code, "phone", phone), new RestPasswordResponse());
    }

    public SetHLCodeResponse setHuoLiaoCode(String code) throws HttpException {
        return app(appPost("user/chat_code", "code", code), new SetHLCodeResponse());
    }

    public GetUserInfoByPhoneResponse getUserInfoFromPhone(String region, String phone) throws HttpException {
        return app(appGet("user/find_phone", "region", region, "phone", phone), new GetUserInfoByPhoneResponse());
    }

    public GetUserInfoByIdResponse getUserInfoById(String id) throws HttpException {
        return app(appGet("user/info", "id", id), new GetUserInfoByIdResponse());
    }

    public getUserByCodeResponse getUserByHlCode(String code) throws HttpException {
        // Unlike the other user lookups, this one goes to the wallet host and is checked against
        // success code 0.
        return wallet(walletGet("user/find_code", "code", code), new getUserByCodeResponse());
    }

    // ---------------- 好友, 黑名单 ----------------

    public FriendInvitationResponse sendFriendInvitation(String code, String phone, String message) throws HttpException {
        return app(appPost("friend/invite", "code", code, "phone", phone, "message", message), new FriendInvitationResponse());
    }

    public UserRelationshipResponse getAllUserRelationship() throws HttpException {
        // With no pairs, query adds no ?, so the request goes to the bare path.
        return app(appGet("friend/all"), new UserRelationshipResponse());
    }

    public GetBlackListResponse getBlackList() throws HttpException {
        return app(appGet("friend/black/list"), new GetBlackListResponse());
    }

    public NormalResponse removeFromBlackList(String userId) throws HttpException {
        return app(appPost("friend/black/remove", "userId", userId), new NormalResponse());
    }

    public FriendBlackBean getFriendBlack(String targetId) throws HttpException {
        return app(appGet("friend/black_state", "targetId", targetId), new FriendBlackBean());
    }

    // ---------------- 群组 ----------------

    public AgreeGroupMemberResponse agreeGroupjoin(String groupId, String applyId, String inviteName) throws HttpException {
        return app(appPost("group/join/agree", "groupId", groupId, "applyId", applyId, "inviteName", inviteName), new AgreeGroupMemberResponse());
    }

    public GetGroupMemberResponse getGroupMember(String groupId) throws HttpException {
        return app(appGet("group/members", "groupId", groupId), new GetGroupMemberResponse());
    }

    public GroupManagerListBean addGroupManager(String groupId, List<String> userIds) throws HttpException {
        // userIds is sent as a JSON array, while delGroupManager removes a single userId per call.
        return app(appPost("group/manager/add", "groupId", groupId, "userIds", userIds), new GroupManagerListBean());
    }

    public NormalResponse delGroupManager(String groupId, String userId) throws HttpException {
        return app(appPost("group/manager/delete", "groupId", groupId, "userId", userId), new NormalResponse());
    }

    // ---------------- 支付密码 ----------------

    public CheckPaypwdRequest CheckPayPwd() throws HttpException {
        return app(appGet("pay/password/check"), new CheckPaypwdRequest());
    }

    /**
     * newPassword 为null时设置首个支付密码password, 否则password为原密码, 改为newPassword
     */
    public NormalResponse addAccount(String newPassword, String password) throws HttpException {
        // When newPassword is null, WriteMapNullValue still sends "newPassword":null, so the key
        // is present with a null value.
        return app(appPost("pay/password", "newPassword", newPassword, "password", password), new NormalResponse());
    }

    public CheckPayResponse redCheckPsw(String password) throws HttpException {
        // Pay passwords are sent as given; none of the pay-password methods hash them the way
        // login does.
        return app(appPost("pay/password/verify", "password", password), new CheckPayResponse());
    }

    /**
     * 向登录手机号发送重置支付密码的验证码
     */
    public SendCodeResponse sendCode() throws HttpException {
        // appPost with no pairs posts the body {}.
        return app(appPost("pay/send_code"), new SendCodeResponse());
    }

    public NormalResponse resetPayPwd(String code, String newPwd) throws HttpException {
        return app(appPost("pay/password/reset", "code", code, "password", newPwd), new NormalResponse());
    }

    // ---------------- 红包 ----------------

    /**
     * type 1 单人红包(targetId 好友id), 2 群红包(targetId 群id); 成功时 result 为红包id
     */
    public SendRedPacketResponse sendRedPacket(String amount, int count, String greeting, int type, String targetId, String payPassword) throws HttpException {
        // count and type are sent as JSON numbers and amount as a string. For example, a
        // three-share group packet gives "amount":"10.00","count":3,...,"type":2.
        return app(appPost("red/send", "amount", amount, "count", count, "greeting", greeting, "type", type,
                "targetId", targetId, "payPassword", payPassword), new SendRedPacketResponse());
    }

    public CheckRedStatusRes checkRed(String redId) throws HttpException {
        return app(appGet("red/check", "redId", redId), new CheckRedStatusRes());
    }

    public GetRedPackageResponse getRed(String redId) throws HttpException {
        return app(appPost("red/get", "redId", redId), new GetRedPackageResponse());
    }

    /**
     * 返回原始应答, 由账单详情界面解析
     */
    public String getBillRedPackDetail(String redId, boolean isSend) throws HttpException {
        // No status check runs here: the raw reply string goes to the caller whatever its code.
        // isSend travels as the text "true" or "false".
        return appGet("red/bill_detail", "redId", redId, "isSend", String.valueOf(isSend));
    }

    // ---------------- 转账 ----------------

    /**
     * 应答的"message"是对象, 所以直接解析
     */
    public CheckTransStatusResponse getTransferNum(String transId) throws HttpException {
        // jsonToBean maps the reply straight onto the bean and skips handlerDataWith200, so no
        // success-code check is applied at this point.
        return jsonToBean(appGet("trans/status", "transId", transId), CheckTransStatusResponse.class);
    }

    public transResponse startTransAccount(String amount, String targetId, int payProve, String remark) throws HttpException {
        // payProve is an int here and travels as a JSON number, while TransAccountMessage carries
        // payProve as a string.
        return wallet(walletPost("trans/start", "amount", amount, "targetId", targetId, "payProve", payProve, "remark", remark), new transResponse());
    }

    public AcceptTransResponse acceptTransAccount(String transId) throws HttpException {
        return wallet(walletPost("trans/accept", "transId", transId), new AcceptTransResponse());
    }

    public TransDetailResponse getTransAccountDetail(String transId) throws HttpException {
        return wallet(walletGet("trans/detail", "transId", transId), new TransDetailResponse());
    }

    // ---------------- 钱包, 银行卡 ----------------

    public UserBanks getUserBanks(String uid) throws HttpException {
        return wallet(walletGet("bank/mine", "uid", uid), new UserBanks());
    }

    public SupportBankListBean getBankList(String uid) throws HttpException {
        return wallet(walletGet("bank/list", "uid", uid), new SupportBankListBean());
    }

    public CheckWalletPsw checkWalletPsw(String uid, String password, int type) throws HttpException {
        return wallet(walletPost("pay/check", "uid", uid, "password", password, "type", type), new CheckWalletPsw());
    }

    public SendBankCodeResult getWalletCode(String uid, String cardNo, String phone, String idCardNo, String ownerName) throws HttpException {
        return wallet(walletPost("bank/code", "uid", uid, "cardNo", cardNo, "phone", phone, "idCardNo", idCardNo, "ownerName", ownerName), new SendBankCodeResult());
    }

    public BindCardResult bindMsg(String cardNo, String phone, String idCardNo, String ownerName, String uid, String orderId,
                                  String smsCode, String bankName, String bankCode, String bankId) throws HttpException {
        // Repeats the card details already sent to getWalletCode and adds orderId, smsCode and the
        // bank name, code and id.
        return wallet(walletPost("bank/bind", "cardNo", cardNo, "phone", phone, "idCardNo", idCardNo, "ownerName", ownerName,
                "uid", uid, "orderId", orderId, "smsCode", smsCode, "bankName", bankName, "bankCode", bankCode, "bankId", bankId), new BindCardResult());
    }

    public NormalResponse untyingbank(String id) throws HttpException {
        // Unbinding goes to the app host with success code 200, while getUserBanks, getBankList
        // and bindMsg use the wallet host.
        return app(appPost("bank/unbind", "id", id), new NormalResponse());
    }

    /**
     * month 为"yyyy-MM-01 00:00:00"或""(全部), type 0全部 1收入 2支出, page从1开始
     */
    public MyBillListBean getBillList(String uid, String month, int page, int type) throws HttpException {
        // page and type are turned into strings for query. An empty month is still sent, as
        // month=, rather than left out.
        return wallet(walletGet("bill/list", "uid", uid, "month", month, "page", String.valueOf(page), "type", String.valueOf(type)), new MyBillListBean());
    }

    public NormalResponse startCashOut(String amount, String cardId, String payProve) throws HttpException {
        // payProve is a String here, unlike the int taken by startTransAccount.
        return wallet(walletPost("cash/out", "amount", amount, "cardId", cardId, "payProve", payProve), new NormalResponse());
    }

    /**
     * 成功时 message 为充值订单号 topUpCode
     */
    public NormalResponse getPayCode(String bankId, String amount) throws HttpException {
        // Runs on the app host, while startNewRecharge runs on the wallet host and takes the
        // returned topUpCode plus an SMS code, so the order code must be fetched first.
        return app(appPost("recharge/code", "bankId", bankId, "amount", amount), new NormalResponse());
    }

    public NormalResponse startNewRecharge(String smsCode, String topUpCode) throws HttpException {
        return wallet(walletPost("recharge", "smsCode", smsCode, "topUpCode", topUpCode), new NormalResponse());
    }

    // ---------------- 收藏 ----------------

    public GetCollectListResponse getCollectList() throws HttpException {
        return app(appGet("collect/list"), new GetCollectListResponse());
    }

    public NormalResponse deleteCollect(String id) throws HttpException {
        // Removes one collected item by id. The list already returned by getCollectList is not
        // updated by this call.
        return app(appPost("collect/delete", "id", id), new NormalResponse());
    }
}
