/*
 * Resets the pay password with an SMS code. The screen shows the stored login phone, asks the
 * server for a code, and sends the code with the new password once checkInput passes. The get-code
 * button is disabled when tapped. A failure re-enables it, and so does the end of the 60-second
 * DownTimer; each onTick keeps it disabled and shows the seconds left. A reset answered with 200
 * closes the screen, and any other reply shows the server message and keeps it open.
 */
package com.elveria.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.constant.SealConst;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.server.response.SendCodeResponse;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.downtime.DownTimer;
import com.elveria.im.utils.downtime.DownTimerListener;

/**
 * 忘记支付密码：短信验证码发到登录手机号，设置新的6位支付密码
 */
public class MyNativeForgetPswActivity extends BaseActivity implements View.OnClickListener, DownTimerListener {

    private static final int SEND_CODE = 151;
    private static final int RESET_PSW = 152;
    private DownTimer downTimer;
    private Button btn_getcode;
    private EditText et_code;
    private EditText new_password;
    private EditText new_password2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynative_forgetpsw);
        setTitle(getString(R.string.forget_paypsd));
        ((TextView) findViewById(R.id.tv_phone)).setText("验证码将发送至 "
                + getSharedPreferences("config", MODE_PRIVATE).getString(SealConst.LOGIN_PHONE, ""));
        btn_getcode = findViewById(R.id.btn_getcode);
        et_code = findViewById(R.id.et_code);
        new_password = findViewById(R.id.new_password);
        new_password2 = findViewById(R.id.new_password2);
        btn_getcode.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_getcode) {
            // Disabled at once so repeat taps cannot send more code requests while one is running.
            btn_getcode.setClickable(false);
            LoadDialog.show(mContext);
            request(SEND_CODE);
        } else if (checkInput()) {
            LoadDialog.show(mContext);
            request(RESET_PSW);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast; the result is
     * true only when all pass. The password is not trimmed, so spaces count. For example, "12345"
     * typed twice passes the match check but fails the length check.
     */
    private boolean checkInput() {
        String psw = new_password.getText().toString();
        if (TextUtils.isEmpty(et_code.getText())) {
            NToast.shortToast(mContext, R.string.code_is_null);
        } else if (psw.isEmpty()) {
            NToast.shortToast(mContext, R.string.new_psd);
        } else if (TextUtils.isEmpty(new_password2.getText())) {
            NToast.shortToast(mContext, R.string.confirm_new_psd);
        } else if (!psw.equals(new_password2.getText().toString())) {
            NToast.shortToast(mContext, R.string.err_twopsdnotequal);
        } else if (psw.length() != 6) {
            NToast.shortToast(mContext, "密码长度必须为6位");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SEND_CODE:
                return action.sendCode();
            case RESET_PSW:
                // The code is trimmed but the password is sent exactly as typed.
                return action.resetPayPwd(et_code.getText().toString().trim(), new_password.getText().toString());
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss(mContext);
        // A null result re-enables the get-code button for either request code.
        if (result == null) {
            btn_getcode.setClickable(true);
            return;
        }
        if (requestCode == SEND_CODE) {
            SendCodeResponse res = (SendCodeResponse) result;
            if (res.getCode() == 200) {
                downTimer = new DownTimer();
                downTimer.setListener(this);
                // 60 * 1000 = 60000 ms; the button stays disabled until onFinish.
                downTimer.startDown(60 * 1000);
                NToast.shortToast(mContext, R.string.messge_send);
            } else {
                // Re-enabled at once on a rejected send, so the user can ask again without
                // waiting.
                btn_getcode.setClickable(true);
                NToast.shortToast(mContext, res.getMessage());
            }
        } else if (requestCode == RESET_PSW) {
            NormalResponse res = (NormalResponse) result;
            if (res.getCode() == 200) {
                NToast.shortToast(mContext, "支付密码重置成功");
                finish();
            } else {
                NToast.shortToast(mContext, res.getMessage());
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Re-enabled on any failure; if a countdown is running, the next onTick disables it again.
        btn_getcode.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown if one was started.
        if (downTimer != null) {
            downTimer.stopDown();
        }
        super.onDestroy();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: 59999 ms left shows "59s".
        btn_getcode.setText(millisUntilFinished / 1000 + "s");
        btn_getcode.setClickable(false);
    }

    @Override
    public void onFinish() {
        btn_getcode.setText(R.string.get_code);
        btn_getcode.setClickable(true);
    }
}
