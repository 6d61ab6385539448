/*
 * Runs a wallet recharge confirmation screen for a bank id and amount passed in the launching
 * Intent. The user first requests an SMS code, which the server answers with a top-up token and
 * which starts a 60-second resend countdown. Pressing recharge then requires an entered code and a
 * received token, and opens a bottom-sheet password pad. A full password triggers a password
 * check, and only a passing check chains straight into the recharge call. All three calls go
 * through request, doInBackground and onSuccess/onFailure, told apart by request code, and share
 * the token and isgetCode flag, which every failure path clears.
 */
package com.elveria.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.constant.SealConst;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.CheckWalletPsw;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.ui.widget.CustomerKeyboard;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.PasswordEditText;
import com.elveria.im.ui.widget.dialog.CommonDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.DoubleUtil;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.downtime.DownTimer;
import com.elveria.im.utils.downtime.DownTimerListener;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import org.jsoup.helper.StringUtil;

public class MyNativeRechargeCheckActivity extends BaseActivity implements View.OnClickListener,
        PasswordEditText.PasswordFullListener, CustomerKeyboard.CustomerKeyboardClickListener, DownTimerListener {
    /**
     * Request codes passed to request and switched on in doInBackground, onSuccess and onFailure
     * to tell the three server calls apart.
     */
    private static final int CHECKPSW = 520;
    private static final int RECHARGE = 521;
    private static final int GET_CODE = 522;
    private CustomerKeyboard mCustomerKeyboard;
    /**
     * Rebuilt on every openCheckPswDialog call, so the field and keyboard views below always
     * belong to the dialog currently shown.
     */
    private CommonDialog.Builder mPayDialog;
    private PasswordEditText mPasswordEt;
    /**
     * Set by passwordFull just before the CHECKPSW request reads it.
     */
    private String newpassword;
    private String mBankId;
    /**
     * Raw amount string from the Intent; the GET_CODE and RECHARGE paths overwrite it with its
     * normalized, formatted form.
     */
    private String mAmount;
    private TextView tv_money;
    private Button reg_getcode;
    private EditText et_code;
    /**
     * Set only after a GET_CODE reply with code 200 and cleared with the token; checkCanRecharge
     * refuses to proceed without it.
     */
    private boolean isgetCode;
    /**
     * Token taken from the message of a successful GET_CODE reply and sent with the entered code
     * in the RECHARGE call.
     */
    private String topUpCode;
    private DownTimer downTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_check);
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.money_recharge));

        mBankId = getIntent().getStringExtra("bankId");
        mAmount = getIntent().getStringExtra("amount");
        tv_money = findViewById(R.id.tv_money);
        reg_getcode = findViewById(R.id.reg_getcode);
        et_code = findViewById(R.id.et_code);

        Button btn_recharge = findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        tv_money.setText("¥ " + DoubleUtil.doubleFormat(mAmount));
        reg_getcode.setOnClickListener(this);
    }

    private void openCheckPswDialog() {
        mPayDialog = new CommonDialog.Builder(mContext);
        mPayDialog.setView(R.layout.dialog_customer_keyboard).fromBottom().fullWidth().create().show();

        mPasswordEt = mPayDialog.getView(R.id.password_edit_text);
        mCustomerKeyboard = mPayDialog.getView(R.id.custom_key_board);
        mCustomerKeyboard.setOnCustomerKeyboardClickListener(this);

        mPayDialog.getView(R.id.delete_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });
        TextView tvTitleStr = mPayDialog.getView(R.id.tv_title);
        tvTitleStr.setText("请输入支付密码，以验证身份");
        // Disabled so digits arrive only through the custom keyboard callbacks, not the system
        // keyboard.
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case CHECKPSW:
                return action.checkWalletPsw(RongIM.getInstance().getCurrentUserId(), CommonUtil.getString(newpassword), 1);

            case GET_CODE:
                // Prefixes a leading-dot amount so it parses, e.g. ".5" becomes "0.5" before
                // formatting.
                if (mAmount.startsWith(".")) {
                    mAmount = "0" + mAmount;
                }
                mAmount = DoubleUtil.doubleFormat(mAmount);
                // The amount is sent as a parsed double's string, so a formatted "10.00" goes out
                // as "10.0".
                return action.getPayCode(mBankId, "" + Double.parseDouble(mAmount));

            case RECHARGE:
                // Without a token the recharge is not attempted; the null return lands in
                // onSuccess's null branch.
                if (StringUtil.isBlank(topUpCode)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NToast.shortToast(mContext, "获取验证码参数异常,请退出重试！");
                        }
                    });
                    return null;
                }
                String messageCode = CommonUtil.getString(et_code.getText().toString()); //验证码
                return action.startNewRecharge(messageCode,CommonUtil.getString(topUpCode));
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        if (result != null) {
            switch (requestCode) {
                case CHECKPSW: {
                    CheckWalletPsw checkpsw = (CheckWalletPsw) result;
                    // A pass needs both code 0 and message "success", whereas the pay-code reply
                    // counts 200 as success.
                    if (checkpsw.getCode() == 0 && checkpsw.getMessage().equals("success")) {
                        NToast.shortToast(mContext, R.string.checksuccess);
                        request(RECHARGE);
                    } else {
                        LoadDialog.dismiss(mContext);
                        NToast.shortToast(mContext, CommonUtil.getString(checkpsw.getMessage()));
                    }
                    break;
                }
                case GET_CODE: {
                    LoadDialog.dismiss(mContext);
                    NormalResponse payCodeRes = (NormalResponse) result;
                    if (payCodeRes.getCode() == 200) {
                        isgetCode = true;
                        topUpCode=payCodeRes.getMessage();
                        reg_getcode.setClickable(false);
                        downTimer = new DownTimer();
                        downTimer.setListener(this);
                        // 60 * 1000 = 60000 ms; the button stays unclickable until onFinish
                        // restores it.
                        downTimer.startDown(60 * 1000);
                        NToast.shortToast(mContext, R.string.messge_send);
                    } else {
                        isgetCode = false;
                        reg_getcode.setClickable(true);
                        topUpCode=null;
                        String msg = "获取验证码失败!";
                        if (!StringUtil.isBlank(payCodeRes.getMessage())) {
                            msg = payCodeRes.getMessage();
                        }
                        NToast.shortToast(mContext, msg);
                    }
                    break;
                }
                case RECHARGE: {
                    LoadDialog.dismiss(mContext);
                    NormalResponse recharge = (NormalResponse) result;
                    if (recharge.getCode() == 0) {
                        NToast.shortToast(mContext, "充值成功!");
                        if (mAmount.startsWith(".")) {
                            mAmount = "0" + mAmount;
                        }
                        mAmount = DoubleUtil.doubleFormat(mAmount);
                        // The same normalization as GET_CODE runs again, so the event carries the
                        // amount in the form that was sent.
                        EventBus.getDefault().post(new EventBusMSG.updateWalletInfo("" + Double.parseDouble(mAmount), EventBusMSG.updateWalletInfo.ADD_MONEY));
                        // Result code RECHARE_CHECK lets the calling screen detect a completed
                        // recharge.
                        setResult(SealConst.RECHARE_CHECK);
                        finish();
                    } else {
                        String msg = "充值异常";
                        if (!StringUtil.isBlank(recharge.getMessage())) {
                            msg = recharge.getMessage();
                        }
                        reg_getcode.setClickable(true);
                        topUpCode=null;
                        isgetCode = false;
                        NToast.shortToast(mContext, msg);
                    }
                    break;
                }
            }
        } else {
            // A null result, including the one returned when the token is blank, ends here.
            LoadDialog.dismiss(mContext);
            NToast.shortToast(mContext, "数据异常");
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case CHECKPSW:
                NToast.shortToast(mContext, "密码校验失败，请重试");
                break;
            case RECHARGE:
                NToast.shortToast(mContext, "充值失败,请稍后再试");
                reg_getcode.setClickable(true);
                topUpCode=null;
                isgetCode = false;
                break;
            case GET_CODE:
                reg_getcode.setClickable(true);
                topUpCode=null;
                isgetCode = false;
                NToast.shortToast(mContext, "获取验证码失败,请稍后再试");
                break;
        }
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
        newpassword = password;
        LoadDialog.show(mContext);
        request(CHECKPSW);
        mPayDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_getcode:
                // The amount must exceed 2: "2" is refused, "2.01" is accepted.
                if (mAmount.isEmpty()) {
                    NToast.shortToast(mContext, "请输入充值金额");
                } else if (Double.parseDouble(mAmount) <= 2) {
                    NToast.shortToast(mContext, "充值金额必须大于2元");
                } else {
                    LoadDialog.show(mContext);
                    // Old token and flag are cleared before asking, so a failed request cannot
                    // leave a stale token usable.
                    reg_getcode.setClickable(false);
                    topUpCode=null;
                    isgetCode = false;
                    request(GET_CODE);
                }
                break;
            case R.id.btn_recharge:
                if (checkCanRecharge()) {
                    openCheckPswDialog();
                }
                break;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        reg_getcode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        reg_getcode.setClickable(false);
    }

    @Override
    public void onFinish() {
        reg_getcode.setText(R.string.get_code);
        reg_getcode.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        if (downTimer != null) {
            downTimer.stopDown();
        }
        super.onDestroy();
    }

    /**
     * Checks an entered code before checking that one was requested, so an empty field gets its
     * own message first.
     */
    private boolean checkCanRecharge() {
        if (et_code.getText().toString().isEmpty()) {
            NToast.shortToast(mContext, getResources().getString(R.string.code_is_null));
            return false;
        }
        if (!isgetCode) {
            NToast.shortToast(mContext, getString(R.string.not_send_code));
            return false;
        }
        return true;
    }
}
