/*
 * Shows red-package chat messages in a conversation and runs the flow that starts when one is
 * tapped. bindView puts the bubble on the right or left side and chooses its background from two
 * things: whether the current user sent the message, and whether a local record marks the package
 * with state "1". onItemClick copies the tapped message's fields into instance fields. It then
 * starts a CHECKRED or GETREDPACK request through AsyncTaskManager, or starts a two-step
 * pay-password setup. doInBackground maps each request code to a SealAction call, and onSuccess or
 * onFailure then opens dialogs, starts RedPacketResultActivity, writes the state "1" record and
 * posts a RefreshChatFragmentUI event. Each click overwrites the shared fields that these
 * callbacks read.
 */
package com.elveria.im.message.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elveria.im.R;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.constant.SealConst;
import com.elveria.im.db.Friend;
import com.elveria.im.db.RedPackageExtra;
import com.elveria.im.message.RedPackageMessage;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.SealAction;
import com.elveria.im.server.network.async.AsyncTaskManager;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.CheckPaypwdRequest;
import com.elveria.im.server.response.CheckRedStatusRes;
import com.elveria.im.server.response.GetRedPackageResponse;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.ui.activity.RedPacketResultActivity;
import com.elveria.im.ui.widget.CustomerKeyboard;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.PasswordEditText;
import com.elveria.im.ui.widget.SecurityPasswordEditText;
import com.elveria.im.ui.widget.dialog.CommonDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.ScreenUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

@ProviderTag(messageContent = RedPackageMessage.class, showReadState = true)
public class RedPackageMessageProvider extends IContainerItemProvider.MessageProvider<RedPackageMessage> implements OnDataListener, CustomerKeyboard.CustomerKeyboardClickListener, PasswordEditText.PasswordFullListener {

    /**
     * Request codes passed to AsyncTaskManager and switched on in doInBackground, onSuccess and
     * onFailure, so each one must stay distinct.
     */
    private static final int GETREDPACK = 156;
    private static final int CHECKRED = 157;
    private static final int SETPAYPWD = 158;
    private final static int CHECKPAYPWD = 159;

    /**
     * Reset to false on every click; checkRemark sets it so the friend lookup there runs once per
     * click.
     */
    private boolean hasSetRemark;
    /**
     * Overtime flag from the CHECKRED result for a type 1 package sent by the current user; it is
     * also stored as JSON in the local record.
     */
    private boolean redOverTime;
    /**
     * payPwd1 holds the first pay-password entry and payPwd2 the confirmation; passwordFull
     * compares them and doInBackground sends payPwd1.
     */
    private String payPwd1, payPwd2;
    /**
     * Tells passwordFull whether the incoming password is the first entry (true) or the
     * confirmation (false); each showPayPWD method sets it.
     */
    private boolean firstsetPay = true;
    private AsyncTaskManager mAsyncTaskManager;
    /**
     * Context of the last tapped view; callbacks read it through get(), and most of them check for
     * null before UI work.
     */
    private WeakReference<Context> reference;

    /**
     * Per-click copies of the tapped message's data, filled in onItemClick and read later by
     * doInBackground, the callbacks and showCustomDialog.
     */
    private SealAction action;
    private String extra, describe;
    private String sendtoId;
    private String sendUserId;
    private boolean isMine;
    private int type;
    private String fromAvatar;
    private String fromName;
    private String money;

    /**
     * dialog is the last one built by showCustomDialog; a GETREDPACK success dismisses it so the
     * result screen replaces it.
     */
    private boolean isdialog;
    private Dialog dialog;

    /**
     * Package id sent with both getRed and checkRed.
     */
    private String redId;
    /**
     * Last GETREDPACK response; set to null again once the result activity has been started.
     */
    private GetRedPackageResponse redResponse;
    /**
     * Tapped message and its list position, used as the key of the local record and carried in the
     * refresh event.
     */
    private RedPackageMessage currentContent;
    private int currentPosition;

    /**
     * Views of the dialog currently shown, looked up again each time showCustomDialog runs.
     */
    private TextView tv_info_detail;
    private Button bt_qiang;
    private ImageView iv_touxiang;
    private TextView tv_name;
    private LinearLayout ll_chakanjilu;
    private LinearLayout ll_close;

    /**
     * Widgets of the pay-password dialog; each showPayPWD call replaces them, so keyboard input
     * always goes to the newest dialog.
     */
    private CustomerKeyboard mCustomerKeyboard;
    private PasswordEditText mPasswordEt;
    private CommonDialog.Builder mPayDialog;
    private SecurityPasswordEditText editText_Pwd;
    private TextView mPayTitle;
    /**
     * Set true only when the grab dialog is shown; reset on each click and on the own type 1
     * CHECKRED path.
     */
    private boolean showSendGetMsg;

    @Override
    public void bindView(View v, int position, RedPackageMessage content, UIMessage message) {
        // The ViewHolder attached as the tag in newView.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (content != null) {
            String describe = content.getDescribe();
            viewHolder.tv_detail.setText(describe);
            // The bubble counts as "mine" when the message's fromid equals the logged-in user id,
            // not the Rong sender id.
            boolean sentByMe = CommonUtil.getString(content.getFromid()).equals(RongIM.getInstance().getCurrentUserId());
            try {
                // The time is formatted as "yyyy-MM-dd HH:mm" and only the part after the space is
                // shown, so a value like "<date> 14:05" displays "14:05".
                String sentTime = CommonUtil.transferLongToDate("yyyy-MM-dd HH:mm", message.getSentTime());
                String[] split = sentTime.split(" ");
                if (split.length > 1) {
                    viewHolder.tv_sendTime.setText(CommonUtil.getString(split[1]));
                } else {
                    // If there is no space, or formatting throws, the same fallback text is shown.
                    viewHolder.tv_sendTime.setText("未知时间");
                }

            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.tv_sendTime.setText("未知时间");
            }

            boolean isget = false;
            RedPackageExtra redpackageByID = null;
            // A failed lookup leaves the record null, so the bubble is drawn as not yet opened.
            try {
                redpackageByID = SealUserInfoManager.getInstance().getRedPackageByID(content.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the state "1" marks the package as opened; onSuccess and the dialog click
            // handlers write that value.
            if (redpackageByID != null) isget = CommonUtil.getString(redpackageByID.getStates()).equals("1");
            if (sentByMe) { //发送
                // Sent side: right gravity, the "mine" background, a 6dp right margin on the
                // bottom bar and a dp_68 left margin on the text. All margins are set because
                // recycled views may have been laid out for the other side.
                viewHolder.content_layout.setGravity(Gravity.RIGHT);
                viewHolder.rl_hongbao.setBackgroundResource(isget ? R.drawable.redpack_mine_isget : R.drawable.redpack_mine);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.rela_bottom.getLayoutParams();
                layoutParams.setMargins(0, 0, ScreenUtil.dip2px(v.getContext(), 6), 0);
                viewHolder.rela_bottom.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams tv_detailParams = (RelativeLayout.LayoutParams) viewHolder.tv_detail.getLayoutParams();
                tv_detailParams.setMargins((int) v.getContext().getResources().getDimension(R.dimen.dp_68), (int) v.getContext().getResources().getDimension(R.dimen.dp_15), ScreenUtil.dip2px(v.getContext(), 3), 0);
                viewHolder.tv_detail.setLayoutParams(tv_detailParams);

            } else { //接收
                // Received side mirrors the sent side: left gravity, a 6dp left margin on the
                // bottom bar and a dp_71 left margin on the text.
                viewHolder.content_layout.setGravity(Gravity.LEFT);
                viewHolder.rl_hongbao.setBackgroundResource(isget ? R.drawable.redpack_other_isget : R.drawable.redpack_other);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.rela_bottom.getLayoutParams();
                layoutParams.setMargins(ScreenUtil.dip2px(v.getContext(), 6), 0, 0, 0);
                viewHolder.rela_bottom.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams tv_detailParams = (RelativeLayout.LayoutParams) viewHolder.tv_detail.getLayoutParams();
                tv_detailParams.setMargins((int) v.getContext().getResources().getDimension(R.dimen.dp_71), (int) v.getContext().getResources().getDimension(R.dimen.dp_15), ScreenUtil.dip2px(v.getContext(), 3), 0);
                viewHolder.tv_detail.setLayoutParams(tv_detailParams);
            }
        }
    }

    @Override
    public Spannable getContentSummary(RedPackageMessage data) {
        // Both summary overloads return the same fixed label, whatever the message content.
        return new SpannableString("[红包消息]");
    }

    @Override
    public Spannable getContentSummary(Context context, RedPackageMessage redPackageMessage) {
        return new SpannableString("[红包消息]");
    }

    @Override
    public void onItemClick(View view, int position, RedPackageMessage content, UIMessage message) {
        // These fields are updated before the double-click check, so they change even when the tap
        // is then ignored.
        currentContent = content;
        currentPosition = position;
        showSendGetMsg = false;
        hasSetRemark = false;
        if (CommonUtil.doubleClick()) {
            return;
        }
        // Without a CONNECTED status, a toast is shown and no request is made.
        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            NToast.shortToast(view.getContext(), "聊天服务器连接失败");
            return;
        }
        // A fresh SealAction per click; doInBackground uses this instance for every request code.
        action = new SealAction(view.getContext());
        extra = CommonUtil.getString(content.getExtra());
        describe = CommonUtil.getString(content.getDescribe());
        type = content.getType();
        sendtoId = CommonUtil.getString(content.getSendtoId());
        // An empty sendtoId falls back to the conversation target id.
        if (sendtoId.isEmpty()) {
            sendtoId = message.getTargetId();
        }
        redId = CommonUtil.getString(content.getId());
        sendUserId = CommonUtil.getString(content.getFromid());
        fromAvatar = CommonUtil.getString(content.getFromAvatar());
        fromName = CommonUtil.getString(content.getFromName());
        Context context = view.getContext();
        String fromid = message.getSenderUserId();
        // The sender's cached user info can be null, and initData is then skipped, leaving any
        // empty avatar, name or sender id as they are.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(fromid);
        if (userInfo != null)
            initData(userInfo);
        // Must be set before any request is queued below, because every callback reads the context
        // through this reference.
        reference = new WeakReference<Context>(context);

        // When a pay password is known to exist, a loading dialog shows and the package is
        // checked. Otherwise the code either retries the password check or starts password setup.
        if (SealConst.isSetPayPwd) {
            LoadDialog.show(context);
            RedPackageExtra redpackageByID = null;
            if (currentContent != null) {
                try {
                    redpackageByID = SealUserInfoManager.getInstance().getRedPackageByID(currentContent.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A package already marked "1" locally skips CHECKRED and fetches its details
                // directly.
                if (redpackageByID != null && CommonUtil.getString(redpackageByID.getStates()).equals("1")) {
                    request(GETREDPACK, view.getContext());
                } else {
                    // Both branches send CHECKRED. Type 1 also sets isMine, which onSuccess reads
                    // only when type is 1, so it is refreshed only here.
                    if (content.getType() == 1) {
                        isMine = CommonUtil.getString(sendUserId).equals(RongIM.getInstance().getCurrentUserId());
                        request(CHECKRED, view.getContext());
                    } else {
                        request(CHECKRED, view.getContext());
                    }
                }
            }
        } else {
            // CheckPayPwdFail is set when an earlier CHECKPAYPWD failed; the check runs again and
            // the user is told to try later, with no package request on this tap.
            if (SealConst.CheckPayPwdFail) {
                request(CHECKPAYPWD, context);
                NToast.shortToast(context, "服务器数据获取失败，请稍后再试！");
            } else {
                // No password is set, so a toast is shown and the first of the two password entry
                // dialogs opens.
                Toast.makeText(context, "请先设置支付密码", Toast.LENGTH_SHORT).show();
                showPayPWD1();
            }
        }
    }

    private void initData(UserInfo fromUserInfo) {
        // Each field is filled from the user info only when it is empty, so values carried in the
        // message take precedence.
        if (sendUserId.isEmpty()) {
            sendUserId = CommonUtil.getString(fromUserInfo.getUserId());
        }
        // A user with no portrait leaves the avatar empty.
        if (fromAvatar.isEmpty() && fromUserInfo.getPortraitUri() != null) {
            fromAvatar = CommonUtil.getString(fromUserInfo.getPortraitUri().toString());
        }
        if (fromName.isEmpty()) {
            fromName = CommonUtil.getString(fromUserInfo.getName());
        }
    }


    @Override
    public void onItemLongClick(View view, int position, RedPackageMessage content, UIMessage message) {
        Log.e("tag", "onItemLongClick:");
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflates the bubble layout and caches its views in a ViewHolder tag for bindView; the
        // task manager is created here on first use.
        View view = LayoutInflater.from(context).inflate(R.layout.tt_other_redpacket_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_detail = view.findViewById(R.id.tv_detail);
        viewHolder.rl_hongbao = view.findViewById(R.id.rl_hongbao);
        viewHolder.rela_bottom = view.findViewById(R.id.rela_bottom);
        viewHolder.rela_all = view.findViewById(R.id.rela_all);
        viewHolder.content_layout = view.findViewById(R.id.content_layout);
        viewHolder.tv_sendTime = view.findViewById(R.id.tv_sendTime);
        view.setTag(viewHolder);
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = AsyncTaskManager.getInstance(view.getContext());
        }
        return view;
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Each request code maps to one SealAction call, and onSuccess casts the returned object
        // by the same code.
        switch (requestCode) {
            case GETREDPACK:
                return action.getRed(CommonUtil.getString(redId));
            case CHECKRED:
                return action.checkRed(CommonUtil.getString(redId));
            case SETPAYPWD:
                // A first password shorter than 6 characters is rejected: the flag is cleared and
                // a toast is posted through runOnUiThread, which requires the referenced context
                // to be an Activity.
                if (payPwd1 != null && payPwd1.length() >= 6) {
                    return action.addAccount(null, CommonUtil.getString(payPwd1));
                } else {
                    SealConst.isSetPayPwd = false;
                    ((Activity) reference.get()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(reference.get(), "密码格式错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Returning null sends onSuccess into its null branch, which only dismisses the
                // loading dialog.
                return null;

            case CHECKPAYPWD:
                return action.CheckPayPwd();
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Every non-null result is handled by request code; a null result only closes the loading
        // dialog.
        if (result != null) {
            switch (requestCode) {
                case GETREDPACK:
                    redResponse = (GetRedPackageResponse) result;
                    // Closes the grab dialog, if one was shown, before the result screen opens.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Only code 200 opens the result screen; any other code shows a toast with the
                    // server message.
                    if (redResponse.getCode() == 200) {
                        Friend friend = SealUserInfoManager.getInstance().getFriendByID(sendUserId);
                        if (friend != null) {
                            // A friend's display name replaces fromName only when it is not blank,
                            // and the friend's portrait replaces the avatar when present.
                            fromName = StringUtil.isBlank(friend.getDisplayName()) ? fromName : friend.getDisplayName();
                            if (friend.getPortraitUri() != null) {
                                fromAvatar = friend.getPortraitUri().toString();
                            }
                        }
                        // Both isGet branches build the same intent; this branch also requires the
                        // referenced context to still exist.
                        if (redResponse.getResult().isIsGet()) {
                            if (reference.get() != null) {
                                boolean isoneself = false;
                                // isoneself is true when the current user sent the package.
                                if (sendUserId.equals(RongIM.getInstance().getCurrentUserId())) {
                                    isoneself = true;
                                }
                                Intent intent = new Intent(reference.get(), RedPacketResultActivity.class);
                                intent.putExtra("isoneself", isoneself);
                                intent.putExtra("data", redResponse);
                                intent.putExtra("describe", describe);
                                intent.putExtra("type", type);
                                // The money value is turned into a string by appending "".
                                intent.putExtra("getmoney", redResponse.getResult().getMoney() + "");
                                GetRedPackageResponse.ResultBean.UserBean user = redResponse.getResult().getUser();
                                String icon = fromAvatar;
                                String name = fromName;
                                // A user object in the response overrides the avatar and name
                                // found above.
                                if (user != null) {
                                    icon = user.getAvatar();
                                    name = user.getNickname();
                                }
                                intent.putExtra("avatar", icon);
                                intent.putExtra("nickname", name);
                                // For a type 1 package sent by the current user, the overtime flag
                                // comes from the local record's JSON, e.g. {"redOverTime":true}
                                // gives true. A missing record or blank extra gives false, and all
                                // other packages use the server's flag.
                                if (type == 1 && isoneself) {
                                    boolean isOverTime = false;
                                    try {
                                        RedPackageExtra redpackageExtra = SealUserInfoManager.getInstance().getRedPackageByID(currentContent.getId());
                                        if (redpackageExtra != null && !StringUtil.isBlank(redpackageExtra.getExtra())) {
                                            JSONObject json = new JSONObject(redpackageExtra.getExtra());
                                            // getBoolean throws JSONException when the key is
                                            // absent; the catch leaves the flag false.
                                            isOverTime = json.getBoolean("redOverTime");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("isovertime", isOverTime);
                                } else {
                                    intent.putExtra("isovertime", redResponse.getResult().isIsOverTime());
                                }
                                reference.get().startActivity(intent);
                                if (reference.get() instanceof Activity) {
                                    ((Activity) reference.get()).overridePendingTransition(R.anim.slide_in, R.anim.fade_out);
                                }
                                if (reference.get() != null) {
                                    LoadDialog.dismiss(reference.get());
                                }
                                // After the activity starts, the response is cleared, the package
                                // is recorded locally as "1", and the refresh event makes the chat
                                // redraw the bubble with its opened background.
                                redResponse = null;
                                try {
                                    RedPackageExtra redpackageByID = new RedPackageExtra(currentContent.getId(), currentContent.getId(), "1", "");
                                    SealUserInfoManager.getInstance().addRedPackageExtra(redpackageByID);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                EventBus.getDefault().post(new EventBusMSG.RefreshChatFragmentUI(currentContent, currentPosition));
                            }
                        } else {
                            // Same steps as the branch above, for a response whose isGet is false.
                            boolean isoneself = false;
                            if (sendUserId.equals(RongIM.getInstance().getCurrentUserId())) {
                                isoneself = true;
                            }
                            Intent intent = new Intent(reference.get(), RedPacketResultActivity.class);
                            intent.putExtra("isoneself", isoneself);
                            intent.putExtra("data", redResponse);
                            intent.putExtra("describe", describe);
                            intent.putExtra("type", type);
                            intent.putExtra("getmoney", redResponse.getResult().getMoney() + "");
                            GetRedPackageResponse.ResultBean.UserBean user = redResponse.getResult().getUser();
                            String fromUserIcon = fromAvatar;
                            String fromUserName = fromName;
                            if (user != null) {
                                fromUserIcon = user.getAvatar();
                                fromUserName = user.getNickname();
                            }
                            intent.putExtra("avatar", fromUserIcon);
                            intent.putExtra("nickname", fromUserName);
                            if (type == 1 && isoneself) {
                                boolean isOverTime = false;
                                try {
                                    RedPackageExtra redpackageExtra = SealUserInfoManager.getInstance().getRedPackageByID(currentContent.getId());
                                    if (redpackageExtra != null && !StringUtil.isBlank(redpackageExtra.getExtra())) {
                                        JSONObject json = new JSONObject(redpackageExtra.getExtra());
                                        isOverTime = json.getBoolean("redOverTime");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("isovertime", isOverTime);
                            } else {
                                intent.putExtra("isovertime", redResponse.getResult().isIsOverTime());
                            }
                            reference.get().startActivity(intent);
                            if (reference.get() instanceof Activity) {
                                ((Activity) reference.get()).overridePendingTransition(R.anim.slide_in, R.anim.fade_out);
                            }
                            if (reference.get() != null) {
                                LoadDialog.dismiss(reference.get());
                            }
                            redResponse = null;
                            try {
                                RedPackageExtra redpackageByID = new RedPackageExtra(currentContent.getId(), currentContent.getId(), "1", "");
                                SealUserInfoManager.getInstance().addRedPackageExtra(redpackageByID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new EventBusMSG.RefreshChatFragmentUI(currentContent, currentPosition));
                        }
                    } else {
                        // Non-200 response: the loading dialog closes and the server's message is
                        // shown.
                        if (reference.get() != null) {
                            LoadDialog.dismiss(reference.get());
                            Toast.makeText(reference.get(), "红包异常:" + CommonUtil.getString(redResponse.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case CHECKRED:
                    // The loading dialog is closed first, whatever the check returns.
                    if (reference.get() != null) LoadDialog.dismiss(reference.get());
                    CheckRedStatusRes checkRedStatusRes = (CheckRedStatusRes) result;
                    if (checkRedStatusRes.getResult() != null) {

                        // The sender's own type 1 package: the overtime flag is stored as JSON,
                        // e.g. false gives {"redOverTime":false}, with state "1", and the details
                        // are fetched. Because of that "1", later taps skip CHECKRED.
                        if (type == 1 && isMine) {
                            showSendGetMsg = false;
                            redOverTime = checkRedStatusRes.getResult().isIsOverTime();
                            String extra = String.format("{\"redOverTime\":%s}", redOverTime + "");
                            RedPackageExtra redpack = new RedPackageExtra(currentContent.getId(), currentContent.getId(), "1", extra);
                            SealUserInfoManager.getInstance().addRedPackageExtra(redpack);
                            request(GETREDPACK, reference.get());
                        } else {
                            // For other packages, the user in the check result replaces the avatar
                            // and name shown in the dialog.
                            CheckRedStatusRes.ResultBean.UserBean user = checkRedStatusRes.getResult().getUser();
                            if (user != null) {
                                fromAvatar = user.getAvatar();
                                fromName = user.getNickname();
                            }
                            // If the current user has already taken this package, the details are
                            // fetched with no dialog in between.
                            if (checkRedStatusRes.getResult().isSelfGet()) { //直接跳转领红包
                                request(GETREDPACK, reference.get());
                            } else {
                                // Not expired and fully taken shows the empty layout with type 0.
                                // Not expired and still available shows the grab layout. Expired
                                // shows the empty layout with type 1.
                                if (!checkRedStatusRes.getResult().isIsOverTime()) {     //未过期
                                    if (checkRedStatusRes.getResult().isIsGetAll()) {    //领完

                                        showCustomDialog(reference.get(), R.layout.redpacketnulllayout, 0);

                                    } else {                          //未领完          //显示领取red框

                                        showSendGetMsg = true;
                                        showCustomDialog(reference.get(), R.layout.redpacketlayout, 0);
                                    }
                                } else {    //过期

                                    showCustomDialog(reference.get(), R.layout.redpacketnulllayout, 1);

                                }
                            }
                        }
                    } else {
                        // A result with no data shows the server message, or a fixed text when
                        // that message is blank.
                        String message = "异常红包";
                        if (!StringUtil.isBlank(checkRedStatusRes.getMessage())) {
                            message = checkRedStatusRes.getMessage();
                        }
                        Toast.makeText(reference.get(), message, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case SETPAYPWD:
                    if (reference.get() != null) LoadDialog.dismiss(reference.get());
                    NormalResponse response = (NormalResponse) result;
                    // The password-set flag becomes true only when the server answers 200.
                    SealConst.isSetPayPwd = response.getCode() == 200;
                    Toast.makeText(reference.get(), response.getCode() == 200 ? "支付密码设置成功!" : "支付密码设置失败!", Toast.LENGTH_SHORT).show();
                    break;

                case CHECKPAYPWD:
                    CheckPaypwdRequest checkbean = (CheckPaypwdRequest) result;
                    // Only a 200 answer clears the failure flag and stores whether a password
                    // exists; other codes leave both flags unchanged.
                    if (checkbean.getCode() == 200) {
                        SealConst.CheckPayPwdFail = false;
                        SealConst.isSetPayPwd = checkbean.getResult().isIsHave();
                    }
                    break;

            }
        } else {
            if (reference.get() != null) {
                LoadDialog.dismiss(reference.get());
            }
        }
    }

    /**
     * Applies the friend's display name and portrait at most once per click, using the same
     * override rules as the GETREDPACK success path.
     */
    private void checkRemark() {
        if (!hasSetRemark) {
            hasSetRemark = true;
            Friend friendRemark = SealUserInfoManager.getInstance().getFriendByID(sendUserId);
            if (friendRemark != null) {
                fromName = StringUtil.isBlank(friendRemark.getDisplayName()) ? fromName : friendRemark.getDisplayName();
                if (friendRemark.getPortraitUri() != null) {
                    fromAvatar = friendRemark.getPortraitUri().toString();
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The loading dialog is closed for every failed request; a CHECKRED failure does nothing
        // more.
        if (reference.get() != null) LoadDialog.dismiss(reference.get());
        switch (requestCode) {
            case GETREDPACK:
                if (reference.get() != null) {
                    Toast.makeText(reference.get(), "红包获取异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case SETPAYPWD:
                if (reference.get() != null)
                    Toast.makeText(reference.get(), "支付密码设置失败", Toast.LENGTH_SHORT).show();
                SealConst.isSetPayPwd = false;
                break;

            case CHECKPAYPWD:
                // Marking the check as failed makes the next tap retry CHECKPAYPWD instead of
                // opening password setup.
                SealConst.isSetPayPwd = false;
                SealConst.CheckPayPwdFail = true;
                break;
        }
    }

    public void request(int what, Context context) {
        // Creates the task manager from the given context if newView has not done so yet, then
        // queues the request with this provider as the listener.
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(what, this);
        } else {
            mAsyncTaskManager = AsyncTaskManager.getInstance(context);
            mAsyncTaskManager.request(what, this);
        }
    }

    /**
     * Builds a cancelable dialog from the given layout and wires the parts specific to that
     * layout. It then fills the avatar, name and close button, which every layout passed here must
     * contain, because their lookups are used without null checks.
     */
    public void showCustomDialog(Context context, int layoutResId, int type) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(layoutResId);
        dialog.setCancelable(true);

        switch (layoutResId) {
            case R.layout.redpacketlayout:
                tv_info_detail = dialog.findViewById(R.id.tv_detail);
                tv_info_detail.setText(CommonUtil.getString(describe));
                bt_qiang = dialog.findViewById(R.id.bt_qiang);
                bt_qiang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The grab button hides itself so it cannot be pressed again while the
                        // request runs.
                        bt_qiang.setVisibility(View.GONE);
                        // The sound player is released in its completion listener once playback
                        // ends.
                        MediaPlayer music = MediaPlayer.create(context, R.raw.shake_match);
                        music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        music.start();

                        LoadDialog.show(context);
                        request(GETREDPACK, context);
                        // The package is marked "1" and the chat refreshed right after the request
                        // is queued, before the server has answered.
                        RedPackageExtra redpackageByID = new RedPackageExtra(currentContent.getId(), currentContent.getId(), "1", "");
                        SealUserInfoManager.getInstance().addRedPackageExtra(redpackageByID);
                        EventBus.getDefault().post(new EventBusMSG.RefreshChatFragmentUI(currentContent, currentPosition));
                    }
                });
                break;

            case R.layout.redpacketnulllayout:
                ll_chakanjilu = dialog.findViewById(R.id.ll_chakanjilu);
                TextView tv_two = dialog.findViewById(R.id.tv_two);
                TextView tv_overtime = dialog.findViewById(R.id.tv_overtime);
                // Type 1 (expired) replaces both texts of the empty layout.
                if (type == 1) {
                    tv_two.setText(context.getResources().getString(R.string.hongbao_gethongbao_guoqi));
                    tv_overtime.setText(context.getResources().getString(R.string.seedetail));
                }
                // Opens the details of a package that is fully taken or expired; it hides itself
                // and fetches them with GETREDPACK.
                ll_chakanjilu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadDialog.show(context);
                        ll_chakanjilu.setVisibility(View.GONE);
                        request(GETREDPACK, reference.get());
                        RedPackageExtra redpackageByID = new RedPackageExtra(currentContent.getId(), currentContent.getId(), "1", "");
                        SealUserInfoManager.getInstance().addRedPackageExtra(redpackageByID);
                        EventBus.getDefault().post(new EventBusMSG.RefreshChatFragmentUI(currentContent, currentPosition));
                    }
                });
                break;

            default:
                break;
        }
        iv_touxiang = dialog.findViewById(R.id.iv_touxiang);
        tv_name = dialog.findViewById(R.id.tv_name);

        tv_name.setText(CommonUtil.getString(fromName));
        Glide.with(reference.get()).asBitmap().load(fromAvatar).into(iv_touxiang);
        ll_close = dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing clears isdialog, which show sets to true below.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    isdialog = false;
                }
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.RedPackShow);
        dialog.show();
        isdialog = true;
    }


    /**
     * Opens the first password entry dialog. Input comes only from the custom keyboard, because
     * the edit text is disabled, and a full password reaches passwordFull with firstsetPay true.
     */
    private void showPayPWD1() {
        firstsetPay = true;
        mPayDialog = new CommonDialog.Builder(reference.get());
        mPayDialog.setView(R.layout.dialog_customer_keyboard)
                .fromBottom()
                .fullWidth()
                .create()
                .show();
        mPasswordEt = mPayDialog.getView(R.id.password_edit_text);
        mCustomerKeyboard = mPayDialog.getView(R.id.custom_key_board);
        mCustomerKeyboard.setOnCustomerKeyboardClickListener(this);
        mPayDialog.getView(R.id.delete_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayDialog.dismiss();
            }
        });
        mPayTitle = mPayDialog.getView(R.id.tv_title);
        mPayTitle.setText("设置支付密码");
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }

    /**
     * Same dialog as showPayPWD1, but for the confirmation entry; firstsetPay false makes
     * passwordFull compare the two entries.
     */
    private void showPayPWD2() {
        firstsetPay = false;
        mPayDialog = new CommonDialog.Builder(reference.get());
        mPayDialog.setView(R.layout.dialog_customer_keyboard)
                .fromBottom()
                .fullWidth()
                .create()
                .show();
        mPasswordEt = mPayDialog.getView(R.id.password_edit_text);
        mCustomerKeyboard = mPayDialog.getView(R.id.custom_key_board);
        mCustomerKeyboard.setOnCustomerKeyboardClickListener(this);
        mPayDialog.getView(R.id.delete_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayDialog.dismiss();
            }
        });
        mPayTitle = mPayDialog.getView(R.id.tv_title);
        mPayTitle.setText("确认支付密码");
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }

    @Override
    public void CustomKeyClick(String number) {
        // Digits from the custom keyboard go to the edit text of the most recently opened pay
        // dialog.
        mPasswordEt.addPassword(number);
    }

    @Override
    public void CustomKeyDelete() {
        mPasswordEt.deleteLastPassword();
    }

    @Override
    public void passwordFull(String password) {
        // The first full entry is stored and the confirmation dialog opens. On a mismatch both
        // entries are cleared and setup starts over. On a match SETPAYPWD is sent, and
        // doInBackground then checks the length.
        if (firstsetPay) {
            payPwd1 = password;
            mPayDialog.dismiss();
            showPayPWD2();
        } else {   //设置支付密码
            payPwd2 = password;
            mPayDialog.dismiss();
            if (!payPwd1.equals(payPwd2)) {
                Toast.makeText(reference.get(), "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
                payPwd1 = "";
                payPwd2 = "";
                SealConst.isSetPayPwd = false;
                showPayPWD1();
            } else {
                request(SETPAYPWD, reference.get());
            }
        }
    }

    /**
     * Views looked up once in newView and reused by bindView through the view's tag.
     */
    private static class ViewHolder {
        TextView tv_detail;
        LinearLayout content_layout;
        RelativeLayout rela_all;
        RelativeLayout rela_bottom;
        TextView tv_sendTime;
        RelativeLayout rl_hongbao;
    }
}
