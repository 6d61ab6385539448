/*
 * Central store for the chat app. It holds string keys for saved login, group and setting values,
 * integer request and result codes, and a set of mutable static fields. Those fields act as
 * process-wide shared state between screens: group manager ids, group owner, the current group and
 * its member count, the selected message and target user, and payment-password flags. Each mutable
 * field keeps only the last value assigned, and any part of the app can overwrite it.
 */
package com.elveria.im.constant;

import com.elveria.im.message.MessageData;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

public class SealConst {
    public static final String LOGIN_ID = "loginid"; //登录手机号
    public static final String LOGIN_PHONE = "loginphone";
    public static final String LOGIN_REGION = "loginregion"; //所在区域
    public static final String LOGIN_COUNTRY_CN = "logincountrycn"; //中文
    public static final String LOGIN_COUNTRY_EN = "logincountryen"; //英文
    public static final String LOGIN_TOKEN = "loginToken"; //token
    public static final String LOGIN_NAME = "loginnickname";//登录昵称
    public static final String LOGIN_PASSWORD = "loginpassword";//登录密码
    public static final String LOGIN_PORTRAIT = "loginPortrait";//登录头像
    public static final String GROUP_PORTRAIT = "group_portrait";//群头像
    public static final String GROUP_NAME = "group_name";//群名称
    public static final String TARGET_ID = "target_id";
    public static final String GROUP_OWNER = "group_owner";
    public static final String GROUP_QRCODEMSG = "group_qrcodemsg";//qrcodemsg

    public static final String KEY_AVATAR_URL = "key_avatar_url";

    public static final String KEY_QRCODE = "KEY_QRCODE";

    public static final String KEY_NICKNAME = "KEY_NICKNAME";

    public static final String SHOW_SCREENNOTIFYMSG = "showscreennotifymsg";
    public static final String SENDBYENTER = "sendbyenter";

    public static final String ACCOUNTCREATETIME = "accountcreatetime";
    public static final String GROUPCHATCODE = "groupchatcode";
    public static final String GROUPMANAGERLIST = "groupmanagerlist";

    public static final String PROTECTON = "protecttaskon";
    public static final String CONVERSATIONTYPE = "conversationtype";

    /**
     * Integer result code, paired with the COMPLAINTDATA key for passing complaint data back.
     */
    public static final int COMPLAINTSUCESS = 365;
    public static final String COMPLAINTDATA = "complaintdata";

    public static final String CHANGEINFO = "CHANGEINFO";
    public static final String EXIT = "EXIT";

    /**
     * 判断是否开启多人会话
     */
    public static final boolean ISOPENDISCUSSION = false;
    /**
     * Key for a flag that marks whether a screen was opened from a group.
     */
    public static final String FROM_GROUP = "fromGroup";

    /**
     * Stays null until some code assigns a list, so readers must check for null before use.
     */
    public static ArrayList<String> groupManagerIdList;
    public static final String CAN_DELETE_GROUPMEMBER="groupmanager";
    public static final String CANCHECKGROUPMEMBERSTATUS="cancheckgroupmemberstatus";
    public static final String GROUP_LIST_UPDATE="GROUP_LIST_UPDATE";
    /**
     * Null by default, like canCheckGroupMember, which starts false. Both hold values for the
     * group currently in use.
     */
    public static  String groupOwnerId ;
    public static boolean canCheckGroupMember;

    public static final int SELECT_TRANS_USER = 849; //选择转账用户
    public static final int RECHARE_CHECK = 850;

    /**
     * 家书，公告， 消息 每页显示条数
     * */
    public static int pagesize = 20;
    /**
     * Starts at 0 until code stores a measured height, so a 0 means no height has been recorded
     * yet.
     */
    public static  int inputAreaHeight = 0;
    /**
     * 是否在群聊中
     */
    public static boolean inGroup = true;

    public static final int PERSONALPROFILEFROMCONVERSATION = 3;
    public static final int PERSONALPROFILEFROMGROUP = 4;

    /**
     * Holds only the most recently stored message. It is null until set and is shared by every
     * screen that reads it.
     */
    public static MessageData messagedata = null;

    public static UserInfo targetUser = null;
    /**
     * The count is kept as a String and starts as "0", so callers must parse it before doing
     * arithmetic. CurrentGroupId also starts as "0".
     */
    public static String CurrentGroupMemberSize = "0";//当前群成员数量
    public static String CurrentGroupId = "0";

    /**
     * The add and remove request codes differ (2 and 1), so a returned result can be matched to
     * the request that produced it.
     */
    public static final int DISCUSSION_ADD_MEMBER_REQUEST_CODE = 2;
    public static final int DISCUSSION_REMOVE_MEMBER_REQUEST_CODE = 1;

    public static  boolean isSetPayPwd = false;//默认没有设置支付密码
    public static boolean CheckPayPwdFail = true;//在用户想查看转账详情时（转账在用户未接收的状态下），是否需要重新刷新支付密码
}
