/*
 * Sends a red packet. onClick checks the amount, the count and the greeting, then opens a custom
 * keypad dialog for the pay password. The checked values are kept in fields because the server
 * call starts later, from passwordFull, and doInBackground reads them there. Only when the server
 * answers 200 with a non-blank result is a RedPackageMessage carrying that result sent to the
 * private or group conversation. The wallet is then told that the amount was spent, and the screen
 * closes. Type 2 marks a group packet and type 1 a private one, in both the request and the
 * message.
 */
package com.elveria.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.message.RedPackageMessage;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.SendRedPacketResponse;
import com.elveria.im.ui.widget.CustomerKeyboard;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.PasswordEditText;
import com.elveria.im.ui.widget.dialog.CommonDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.math.BigDecimal;

import org.jsoup.helper.StringUtil;

/**
 * 发红包: 单人红包(type 1, 一个)或群红包(type 2, 个数不超过群人数), 输入支付密码后由服务器扣款生成红包, 再发红包消息
 */
public class SendRedPacketActivity extends BaseActivity implements View.OnClickListener, CustomerKeyboard.CustomerKeyboardClickListener, PasswordEditText.PasswordFullListener {
    private static final int SENDRED = 630;
    private boolean isGroup;
    /**
     * 0 when the extra is missing or not a number, which turns off the local count limit.
     */
    private int memberCount;
    private String targetId;
    private EditText mEdi_count, mEdi_money, mEdi_greeting;
    private CommonDialog.Builder mPayDialog;
    private PasswordEditText mPasswordEt;
    private String amount, greeting, password;
    private int count;

    public static void launch(Activity activity, boolean isGroup, String groupMemberCount, String targetId) {
        Intent intent = new Intent(activity, SendRedPacketActivity.class);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("groupMemberCount", groupMemberCount);
        intent.putExtra("targetId", targetId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_red_packet);
        setTitle(R.string.send_redpacket);
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        targetId = getIntent().getStringExtra("targetId");
        try {
            // A null extra also ends in NumberFormatException, since Integer.parseInt rejects null
            // that way.
            memberCount = Integer.parseInt(getIntent().getStringExtra("groupMemberCount"));
        } catch (NumberFormatException e) {
            memberCount = 0;
        }
        mEdi_count = findViewById(R.id.edi_count);
        mEdi_money = findViewById(R.id.edi_money);
        mEdi_greeting = findViewById(R.id.edi_greeting);
        TextView tv_member_count = findViewById(R.id.tv_member_count);
        findViewById(R.id.btn_send).setOnClickListener(this);
        if (isGroup) {
            ((TextView) findViewById(R.id.tv_money_label)).setText("总金额");
            // 群人数未知(0)时不在本地限制个数
            if (memberCount > 0) tv_member_count.setText("本群共" + memberCount + "人");
        } else {
            findViewById(R.id.ll_count).setVisibility(View.GONE);
            tv_member_count.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when CommonUtil.doubleClick reports a repeat tap.
        if (CommonUtil.doubleClick()) {
            return;
        }
        BigDecimal money;
        try {
            // Truncates to two decimals: "1.239" becomes 1.23, and "0.009" becomes 0.00, which the
            // signum check then rejects. Empty text falls to zero.
            money = new BigDecimal(mEdi_money.getText().toString().trim()).setScale(2, BigDecimal.ROUND_DOWN);
        } catch (NumberFormatException e) {
            money = BigDecimal.ZERO;
        }
        if (money.signum() <= 0) {
            NToast.shortToast(mContext, R.string.hongbao_sendhongbao_txt7);
            return;
        }
        // A private packet always has count 1, and its count field is hidden.
        count = 1;
        if (isGroup) {
            try {
                count = Integer.parseInt(mEdi_count.getText().toString().trim());
            } catch (NumberFormatException e) {
                count = 0;
            }
            if (count < 1) {
                NToast.shortToast(mContext, "请输入红包个数");
                return;
            }
            // With memberCount 5, a count of 6 is rejected; with memberCount 0 any count of at
            // least 1 passes.
            if (memberCount > 0 && count > memberCount) {
                NToast.shortToast(mContext, "红包个数不能超过群人数" + memberCount);
                return;
            }
        }
        // toPlainString avoids exponent form; "10" scaled to two places is sent as "10.00".
        amount = money.toPlainString();
        greeting = mEdi_greeting.getText().toString().trim();
        // A blank greeting becomes the default string, which goes to both the server and the
        // message.
        if (StringUtil.isBlank(greeting)) {
            greeting = getString(R.string.redpacket_default_greeting);
        }
        // A new dialog is built on every valid click.
        mPayDialog = new CommonDialog.Builder(mContext);
        mPayDialog.setView(R.layout.dialog_customer_keyboard).fromBottom().fullWidth().create().show();
        mPasswordEt = mPayDialog.getView(R.id.password_edit_text);
        ((CustomerKeyboard) mPayDialog.getView(R.id.custom_key_board)).setOnCustomerKeyboardClickListener(this);
        mPayDialog.getView(R.id.delete_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });
        ((TextView) mPayDialog.getView(R.id.tv_title)).setText("请输入支付密码");
        // The field is disabled so only the custom keyboard fills it; when it is full,
        // passwordFull starts the request.
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }

    @Override
    public void CustomKeyClick(String number) {
        mPasswordEt.addPassword(number);
    }

    @Override
    public void CustomKeyDelete() {
        mPasswordEt.deleteLastPassword();
    }

    @Override
    public void passwordFull(String password) {
        // Kept in a field for doInBackground, which runs after this method returns.
        this.password = password;
        mPayDialog.dismiss();
        LoadDialog.show(mContext);
        request(SENDRED);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        if (requestCode == SENDRED) {
            // The count is 1 for private packets; the amount is the total, not a per-packet sum.
            return action.sendRedPacket(amount, count, greeting, isGroup ? 2 : 1, targetId, password);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss(mContext);
        SendRedPacketResponse response = (SendRedPacketResponse) result;
        if (response == null) {
            NToast.shortToast(mContext, R.string.get_data__error);
        } else if (response.getCode() != 200 || StringUtil.isBlank(response.getResult())) {
            NToast.shortToast(mContext, CommonUtil.getString(response.getMessage()));
        } else {
            SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
            // The sender's portrait and nickname come from the config preferences and are empty
            // when not stored.
            RedPackageMessage content = RedPackageMessage.obtain(greeting, RongIM.getInstance().getCurrentUserId(), response.getResult(), "",
                    isGroup ? 2 : 1, targetId, sp.getString("loginPortrait", ""), sp.getString("loginnickname", ""));
            // The activity finishes right after the send is queued, so the error callback shows
            // its toast through the application context.
            final Context context = getApplicationContext();
            RongIM.getInstance().sendMessage(Message.obtain(targetId, isGroup ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE, content),
                    null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {
                        }

                        @Override
                        public void onSuccess(Message message) {
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            // 红包已生成, 未领取部分24小时后退回
                            NToast.shortToast(context, "红包消息发送失败，红包将在24小时后退回");
                        }
                    });
            // Posted without waiting for the message send result; for a group packet of total
            // "10.00", the wallet is reduced by 10.00.
            EventBus.getDefault().post(new EventBusMSG.updateWalletInfo(amount, EventBusMSG.updateWalletInfo.REDUCE_MONEY));
            finish();
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        LoadDialog.dismiss(mContext);
        // Any failed request dismisses the dialog and shows one generic message.
        NToast.shortToast(mContext, "红包发送失败，请稍后再试！");
    }
}
