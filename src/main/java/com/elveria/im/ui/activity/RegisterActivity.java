/*
 * Registers a new account by phone. Get-code validates the number and asks the server whether it
 * is available, and only an available number chains into sending an SMS code for region 86. Each
 * request code is dispatched in doInBackground to an action call, and its result returns to
 * onSuccess or onFailure under the same code. A successful send sets isRequestCode and starts a
 * 60-second DownTimer whose onTick and onFinish drive the get-code button. Register requires the
 * protocol checkbox, validates the fields locally and needs isRequestCode before sending REGISTER;
 * success finishes the activity.
 */
package com.elveria.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.CheckPhoneResponse;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.server.response.SendCodeResponse;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.AMUtils;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.StatusBarUtil;
import com.elveria.im.utils.downtime.DownTimer;
import com.elveria.im.utils.downtime.DownTimerListener;

import org.jsoup.helper.StringUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
        , DownTimerListener {
    /**
     * Request codes passed to request() and matched in doInBackground, onSuccess and onFailure.
     */
    private final static int CHECK_PHONE = 1;
    private final static int SEND_CODE = 2;
    private final static int VERIFY_CODE = 3;
    private final static int REGISTER = 4;
    private final static int CHECKACCOUNT = 5;
    private final static int REGISTER_BACK = 1001;
    /**
     * Checked only in onActivityResult; its value equals CHECK_PHONE, but activity-result codes
     * and request codes are compared in different methods.
     */
    private final int REQUEST_CODE_SELECT_COUNTRY = 1;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private EditText mNickEdit;
    private EditText mPasswordEdit;
    private Button mGetCode;
    private Button mConfirm;
    private ImageView mImgBackground;
    /**
     * mPhone, mCode, mNickName and mPassword are captured when register is tapped and read by the
     * REGISTER call in doInBackground.
     */
    private String mPhone;
    private String mCode;
    private String mNickName;
    private String mPassword;
    private String mCodeToken;
    private String mRegion;
    /**
     * Set true once a code send returns 200 and never reset in this class; register refuses to
     * proceed while it is false.
     */
    private boolean isRequestCode = false;
    private TextView tv_protocol;
    private CheckBox checkbox_protocol;
    /**
     * Resend countdown; a new one is created on each successful send and stopped in onDestroy.
     */
    private DownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag and translucent light status bar are set before super.onCreate; the
        // base header is hidden once the layout is in place.
        setCustomScreen(true);
        StatusBarUtil.translucentStatusBar(this, true);
        StatusBarUtil.setLightModeWithFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setHeadVisibility(View.GONE);
        initView();
    }

    private void initView() {
        mPhoneEdit = findViewById(R.id.reg_phone);
        mCodeEdit = findViewById(R.id.reg_code);
        mNickEdit = findViewById(R.id.reg_username);
        mPasswordEdit = findViewById(R.id.reg_password);
        mGetCode = findViewById(R.id.reg_getcode);
        mConfirm = findViewById(R.id.reg_button);
        checkbox_protocol = findViewById(R.id.checkbox_protocol);
        tv_protocol = findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(this);
        checkbox_protocol.setOnClickListener(this);

        // Confirm is enabled only while the protocol box is checked; the register click re-checks
        // the box as well.
        checkbox_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mConfirm.setEnabled(true);
                } else {
                    mConfirm.setEnabled(false);
                }
            }
        });

        mGetCode.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public Object doInBackground(final int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SEND_CODE: {
                // SEND_CODE reads the phone straight from the field with fixed region "86", while
                // REGISTER uses values captured on click; other codes go to the base class.
                return action.sendCode2("86", CommonUtil.getString(mPhoneEdit.getText().toString().trim()));
            }
            case REGISTER:
                return action.register2(mPhone, mNickName, mPassword, mCode);
            case CHECKACCOUNT:
                return action.checkPhoneAvailable(CommonUtil.getString(mPhoneEdit.getText().toString().trim()));
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case SEND_CODE: {
                LoadDialog.dismiss(this);
                SendCodeResponse scrres = (SendCodeResponse) result;
                // Code 200 unlocks registration and starts a 60 s countdown, during which the
                // get-code button stays unclickable. Codes 5000 (sending too often), 3102
                // (invalid number) and any other code re-enable the button for a retry.
                if (scrres.getCode() == 200) {
                    // This flag clears the last gate of the register validation.
                    isRequestCode = true;
                    // 60秒倒计时
                    mGetCode.setClickable(false);
                    downTimer = new DownTimer();
                    downTimer.setListener(this);
                    downTimer.startDown(60 * 1000);
                    NToast.shortToast(mContext, R.string.messge_send);
                } else if (scrres.getCode() == 5000) {// 短信发送频率过快
                    mGetCode.setClickable(true);
                    NToast.shortToast(mContext, R.string.message_frequency);
                } else if (scrres.getCode() == 3102) {//非法手机号
                    mGetCode.setClickable(true);
                    NToast.shortToast(mContext, R.string.Illegal_phone_number);
                } else {
                    mGetCode.setClickable(true);
                    NToast.shortToast(mContext, mContext.getString(R.string.get_verify_code_request_failed));
                }
                break;
            }
            case REGISTER: {
                LoadDialog.dismiss(mContext);
                // A non-200 reply shows the server message, or a generic failure text when it is
                // blank.
                NormalResponse nrres = (NormalResponse) result;
                if (nrres.getCode() == 200) {
                    NToast.shortToast(mContext, R.string.register_success);
                    finish();
                } else {
                    String message = nrres.getMessage();
                    if (StringUtil.isBlank(message)) {
                        message = "注册失败";
                    }
                    NToast.shortToast(mContext, message);
                }
                break;
            }
            case CHECKACCOUNT:
                CheckPhoneResponse checkres = (CheckPhoneResponse) result;
                // True means the number is free, so the code is sent at once and the loading
                // dialog stays up until SEND_CODE's result dismisses it. False dismisses it,
                // reports an existing account and re-enables get-code.
                if (checkres.isResult()) {
                    request(SEND_CODE);
                } else {
                    LoadDialog.dismiss(this);
                    Toast.makeText(this, "账户已存在", Toast.LENGTH_SHORT).show();
                    mGetCode.setClickable(true);
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The dialog is dismissed on every failure; get-code is re-enabled for the two requests
        // started from it, and a failed REGISTER leaves the form unchanged.
        LoadDialog.dismiss(this);
        switch (requestCode) {
            case SEND_CODE:
                mGetCode.setClickable(true);
                NToast.shortToast(mContext, mContext.getString(R.string.get_verify_code_request_failed));
                break;
            case REGISTER:
                NToast.shortToast(mContext, mContext.getString(R.string.register_request_failed));
                break;
            case CHECKACCOUNT:
                mGetCode.setClickable(true);
                NToast.shortToast(mContext, "账户验证失败");
                break;
        }
    }

    // 获取验证码读秒
    private void startdownTimeer() {

        // Same 60-second countdown and toast as the SEND_CODE success branch, but it neither sets
        // isRequestCode nor disables the button itself.
        downTimer = new DownTimer();
        downTimer.setListener(this);
        downTimer.startDown(60 * 1000);
        NToast.shortToast(mContext, R.string.messge_send);

    }


    @Override
    protected void onDestroy() {
        // Stops the countdown before teardown so its callbacks stop updating the button.
        if (downTimer != null) {
            downTimer.stopDown();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every exit, a successful registration included, uses activity_keep for both animations.
        super.finish();
        overridePendingTransition(R.anim.activity_keep, R.anim.activity_keep);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_getcode: {
                // A blank number, then a bad format, is rejected first; only a valid number shows
                // the dialog, starts CHECKACCOUNT and locks the button until a response.
                if (StringUtil.isBlank(mPhoneEdit.getText().toString())) {
                    NToast.longToast(mContext, R.string.phone_number_is_null);
                } else if (!AMUtils.isMobile(mPhoneEdit.getText().toString().trim())) {
                    NToast.shortToast(mContext, R.string.Illegal_phone_number);
                } else {
                    LoadDialog.show(this);
                    request(CHECKACCOUNT);
                    mGetCode.setClickable(false);
                }
                break;
            }
            case R.id.reg_button: {
                // Checks run in order and the first failure toasts and returns: protocol, phone
                // format (two validators), nickname present and space-free, phone and code
                // present, password present and space-free, length, and a sent code.
                if (!checkbox_protocol.isChecked()) {
                    NToast.shortToast(this, R.string.check_protocol);
                    return;
                }
                mPhone = CommonUtil.getString(mPhoneEdit.getText().toString()).trim();
                mCode = mCodeEdit.getText().toString().trim();
                mNickName = mNickEdit.getText().toString().trim();
                mPassword = mPasswordEdit.getText().toString().trim();

                if (!CommonUtil.isMobileNo(mPhone)) {
                    NToast.shortToast(mContext, getString(R.string.invalid_phone_number));
                    return;
                } else if (!AMUtils.isMobile(mPhone)) {
                    NToast.shortToast(mContext, R.string.Illegal_phone_number);
                    return;
                } else if (TextUtils.isEmpty(mNickName)) {
                    NToast.shortToast(mContext, getString(R.string.name_is_null));
                    return;
                } else if (mNickName.contains(" ")) {
                    NToast.shortToast(mContext, getString(R.string.name_contain_spaces));
                    return;
                } else if (TextUtils.isEmpty(mPhone)) {
                    NToast.shortToast(mContext, getString(R.string.phone_number_is_null));
                    return;
                } else if (TextUtils.isEmpty(mCode)) {
                    NToast.shortToast(mContext, getString(R.string.code_is_null));
                    return;
                } else if (TextUtils.isEmpty(mPassword)) {
                    NToast.shortToast(mContext, getString(R.string.password_is_null));
                    return;
                } else if (mPassword.contains(" ")) {
                    NToast.shortToast(mContext, getString(R.string.password_cannot_contain_spaces));
                    return;
                } else if (mPassword.length() < 6) {
                    NToast.shortToast(mContext, "密码长度不能小于6位");
                    return;
                } else if (mPassword.length() > 18) {
                    NToast.shortToast(mContext, "密码长度不能大于18位");
                    return;
                } else if (!isRequestCode) {
                    NToast.shortToast(mContext, getString(R.string.not_send_code));
                    return;
                } else {
                    LoadDialog.show(mContext);
                    request(REGISTER);
                }
                break;
            }
            case R.id.tv_protocol:
                // Opens MyWalletActivity in its Protocol mode.
                MyWalletActivity.launch(this, null, null, MyWalletActivity.Protocol, null);
                break;
            default:
                break;
        }
    }

    /**
     * Closes through the overridden finish, so the same animation applies.
     */
    private void toLogin() {
        finish();
    }

    /**
     * Cleared on each countdown tick and set again when the countdown finishes.
     */
    boolean isBright = true;

    @Override
    public void onTick(long millisUntilFinished) {

        // Whole seconds left, truncated: 59500 ms shows "59s". Clickability is re-asserted false
        // on every tick.
        mGetCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        mGetCode.setClickable(false);
        isBright = false;

    }

    @Override
    public void onFinish() {
        // Restores the original label and lets the user request another code.
        mGetCode.setText(R.string.get_code);
        mGetCode.setClickable(true);
        isBright = true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The base class sees every result first; only a RESULT_OK reply to
        // REQUEST_CODE_SELECT_COUNTRY is examined here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_COUNTRY && resultCode == Activity.RESULT_OK) {
            data.getStringExtra("zipCode");
            data.getStringExtra("countryName");
            data.getStringExtra("countryNameCN");
            data.getStringExtra("countryNameEN");
        }
    }

}
