/*
 * Resets a forgotten password by phone verification. Tapping the code button checks the phone,
 * disables the button and runs CHECK_ACCOUNT. If the phone is registered, SEND_CODE follows; its
 * success starts a 60-second DownTimer whose ticks drive the button label. Tapping OK checks all
 * fields and runs CHANGE_PASSWORD with an MD5 hash of the new password; success returns phone,
 * typed password and region with result code 1002 and closes the screen. Started with pwdType
 * "payPwd" and a valid phone, the phone field is filled in and locked.
 */
package com.elveria.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.CheckPhoneResponse;
import com.elveria.im.server.response.RestPasswordResponse;
import com.elveria.im.server.response.SendCodeResponse;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.AMUtils;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.StatusBarUtil;
import com.elveria.im.utils.StringUtils;
import com.elveria.im.utils.downtime.DownTimer;
import com.elveria.im.utils.downtime.DownTimerListener;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, DownTimerListener {
    private static final int REQUEST_CODE_SELECT_COUNTRY = 1000;
    private static final int CHECK_PHONE = 31;
    private static final int SEND_CODE = 32;
    private static final int CHANGE_PASSWORD = 33;
    /**
     * Result code the caller sees in onActivityResult after a successful reset.
     */
    private static final int CHANGE_PASSWORD_BACK = 1002;
    private static final int VERIFY_CODE = 34;
    private static final int CHECK_ACCOUNT = 35;
    private EditText mPhone;
    private EditText mCode;
    private EditText mPassword1;
    private EditText mPassword2;
    private Button mGetCode;
    private Button mOK;
    private String mRegion;
    private boolean available;
    private String mCodeToken;

    private String phone;
    private DownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCustomScreen(true);
        StatusBarUtil.translucentStatusBar(ForgetPasswordActivity.this, true);
        StatusBarUtil.setLightModeWithFullScreen(ForgetPasswordActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        setHeadVisibility(View.GONE);
        initView();
    }

    private void initView() {
        mPhone = findViewById(R.id.forget_phone);
        mCode = findViewById(R.id.forget_code);
        mPassword1 = findViewById(R.id.forget_password);
        mPassword2 = findViewById(R.id.forget_password1);
        mGetCode = findViewById(R.id.forget_getcode);
        mOK = findViewById(R.id.forget_button);
        mGetCode.setOnClickListener(this);
        mOK.setOnClickListener(this);
        String pwdType = getIntent().getStringExtra("pwdType");
        // With "payPwd" but a phone that fails isMobileNO, initView returns early and the phone
        // field stays empty and editable.
        if (pwdType != null && pwdType.equals("payPwd")) {
            String phone = getIntent().getStringExtra("phone");
            if (StringUtils.isMobileNO(phone)) {
                mPhone.setText(phone);
            } else {
                return;
            }
            mPhone.setEnabled(false);
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SEND_CODE:
                // The country code is fixed at "86"; only the trimmed phone text varies.
                return action.sendCode2("86", CommonUtil.getString(mPhone.getText().toString().trim()));
            case CHANGE_PASSWORD:
                // Code and phone are trimmed, but the password is hashed untrimmed, so spaces
                // count.
                return action.restPassword(CommonUtil.md5(mPassword1.getText().toString()), mCode.getText().toString().trim(), mPhone.getText().toString().trim());
            case CHECK_ACCOUNT:
                return action.checkPhoneAvailable(CommonUtil.getString(mPhone.getText().toString().trim()));
        }
        // Codes not handled here go to the parent implementation.
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss(this);
        if (result != null) {
            switch (requestCode) {
                case SEND_CODE:
                    SendCodeResponse scrres = (SendCodeResponse) result;
                    // Codes 5000 and 3102 get their own toasts, and any other code a generic one;
                    // each failure makes the button clickable again.
                    if (scrres.getCode() == 200) {
                        mGetCode.setClickable(false);
                        downTimer = new DownTimer();
                        downTimer.setListener(this);
                        // 60 * 1000 = 60000 ms; onTick and onFinish below update the button.
                        downTimer.startDown(60 * 1000);
                        available = true;
                        NToast.shortToast(mContext, R.string.messge_send);
                    } else if (scrres.getCode() == 5000) {
                        mGetCode.setClickable(true);
                        NToast.shortToast(mContext, R.string.message_frequency);
                    } else if (scrres.getCode() == 3102) {
                        mGetCode.setClickable(true);
                        NToast.shortToast(mContext, R.string.Illegal_phone_number);
                    } else {
                        mGetCode.setClickable(true);
                        NToast.shortToast(mContext, mContext.getString(R.string.get_verify_code_request_failed));
                    }
                    break;
                case CHANGE_PASSWORD:
                    RestPasswordResponse restResponse = (RestPasswordResponse) result;
                    if (restResponse.getCode() == 200) {
                        NToast.shortToast(mContext, getString(R.string.update_success));
                        Intent data = new Intent();
                        data.putExtra("phone", mPhone.getText().toString().trim());
                        data.putExtra("password", mPassword1.getText().toString());
                        data.putExtra("region", mRegion);
                        // The typed password is returned in plain text so the caller can use it,
                        // while the server received only its hash.
                        setResult(CHANGE_PASSWORD_BACK, data);
                        finish();
                    } else {
                        NToast.shortToast(mContext, restResponse.getMessage());
                    }
                    break;
                case CHECK_ACCOUNT:

                    CheckPhoneResponse phoneResponse = (CheckPhoneResponse) result;

                    // isResult true means the phone is not registered, so no code is sent; false
                    // chains straight into SEND_CODE, with the button still disabled until that
                    // call ends.
                    if (phoneResponse.isResult()) {
                        Toast.makeText(this, "账户不存在，请先注册", Toast.LENGTH_SHORT).show();
                        mGetCode.setClickable(true);

                    } else {
                        request(SEND_CODE);
                    }

                    break;
            }

        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Each failure closes the dialog; the two code paths also make the button clickable again
        // so the user can retry.
        LoadDialog.dismiss(this);
        switch (requestCode) {
            case SEND_CODE:
                mGetCode.setClickable(true);
                NToast.shortToast(mContext, mContext.getString(R.string.get_verify_code_request_failed));
                break;
            case CHANGE_PASSWORD:
                NToast.shortToast(mContext, "请求失败");
                break;
            case CHECK_ACCOUNT:
                mGetCode.setClickable(true);
                NToast.shortToast(mContext, "账户验证失败");
                break;
        }
    }

    private void showdown() {
        //启动倒计时
        downTimer = new DownTimer();
        downTimer.setListener(this);
        downTimer.startDown(60 * 1000);
        NToast.shortToast(mContext, R.string.messge_send);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer touch the button after the screen is gone.
        if (downTimer != null) {
            downTimer.stopDown();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the transition applies to this closing screen.
        overridePendingTransition(R.anim.activity_keep, R.anim.activity_keep);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.de_login_register:
                intent = new Intent(ForgetPasswordActivity.this, RegisterActivity.class);
                startActivityForResult(intent, 1);
                finish();
                break;
            case R.id.forget_getcode:


                // The request sends the trimmed phone, so it is checked trimmed here; the OK
                // branch below checks the raw text.
                if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
                    NToast.longToast(mContext, getString(R.string.phone_number_is_null));
                } else if (!AMUtils.isMobile(mPhone.getText().toString().trim())) {
                    NToast.shortToast(mContext, R.string.Illegal_phone_number);
                } else {
                    mGetCode.setClickable(false);
                    LoadDialog.show(mContext);
                    request(CHECK_ACCOUNT);
                }
                break;
            case R.id.forget_button:
                if (TextUtils.isEmpty(mPhone.getText().toString())) {
                    NToast.shortToast(mContext, getString(R.string.phone_number_is_null));
                } else if (!AMUtils.isMobile(mPhone.getText().toString())) {
                    NToast.shortToast(mContext, R.string.Illegal_phone_number);
                } else if (TextUtils.isEmpty(mCode.getText().toString())) {
                    NToast.shortToast(mContext, getString(R.string.code_is_null));
                } else if (TextUtils.isEmpty(mPassword1.getText().toString())) {
                    NToast.shortToast(mContext, getString(R.string.password_is_null));
                } else if (mPassword1.length() < 6 || mPassword1.length() > 16) {
                    NToast.shortToast(mContext, R.string.passwords_invalid);
                } else if (TextUtils.isEmpty(mPassword2.getText().toString())) {
                    NToast.shortToast(mContext, getString(R.string.confirm_password));
                } else if (!mPassword2.getText().toString().equals(mPassword1.getText().toString())) {
                    NToast.shortToast(mContext, getString(R.string.passwords_do_not_match));
                } else {
                    LoadDialog.show(mContext);
                    request(CHANGE_PASSWORD);
                }

                break;
        }
    }

    private void toLogin() {
        finish();

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division gives whole seconds, e.g. 59500 ms shows "59s".
        mGetCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        // Set on every tick so the button stays disabled for the whole countdown.
        mGetCode.setClickable(false);
    }

    @Override
    public void onFinish() {
        mGetCode.setText(R.string.get_code);
        // When the countdown ends, a new code can be requested.
        mGetCode.setClickable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
