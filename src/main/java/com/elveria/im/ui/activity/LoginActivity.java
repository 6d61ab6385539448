/*
 * Acts as the entry screen and decides between auto-login and the login form. A token saved in the
 * "config" preferences makes onCreate connect to the RongIM server at once; otherwise the phone
 * and password are checked locally, sent through request(LOGIN), and on a 200 reply stored in
 * preferences before connecting with the returned token. A successful connect syncs friends and
 * opens MainActivity whether the sync succeeds or fails, while a rejected token is erased so the
 * next start shows the form.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elveria.im.R;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.constant.SealConst;
import com.elveria.im.db.Friend;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.LoginResponse;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.AMUtils;
import com.elveria.im.utils.NToast;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 登录(启动页): 已登录过则直接连接聊天服务器并进入主页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final int LOGIN = 5;
    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_FORGET = 2;
    /**
     * The result code this screen looks for on return, with phone and password extras;
     * REQUEST_REGISTER and REQUEST_FORGET are request codes and are never checked on return.
     */
    private static final int FORGET_BACK = 1002;
    private EditText mPhone;
    private EditText mPassword;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The login layout runs without the shared header bar.
        setHeadVisibility(View.GONE);
        mPhone = findViewById(R.id.login_phone);
        mPassword = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        // An empty default means a first run, or a run after logout removed the key, skips
        // auto-connect and leaves the form showing.
        String token = sp.getString(SealConst.LOGIN_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            LoadDialog.show(mContext);
            connect(token);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                String phone = mPhone.getText().toString().trim();
                String password = mPassword.getText().toString().trim();
                // Checks stop at the first failure: empty phone, then format through
                // AMUtils.isMobile, then empty password; only when all three pass is the dialog
                // shown and the request sent.
                if (TextUtils.isEmpty(phone)) {
                    NToast.shortToast(mContext, R.string.phone_number_is_null);
                } else if (!AMUtils.isMobile(phone)) {
                    NToast.shortToast(mContext, R.string.Illegal_phone_number);
                } else if (TextUtils.isEmpty(password)) {
                    NToast.shortToast(mContext, R.string.password_is_null);
                } else {
                    LoadDialog.show(mContext);
                    // true is forwarded as the isCheckNetwork flag.
                    request(LOGIN, true);
                }
                break;
            case R.id.login_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            case R.id.login_forget:
                startActivityForResult(new Intent(this, ForgetPasswordActivity.class), REQUEST_FORGET);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code alone, so any screen that returns FORGET_BACK with data fills
        // both fields.
        if (resultCode == FORGET_BACK && data != null) {
            mPhone.setText(data.getStringExtra("phone"));
            mPassword.setText(data.getStringExtra("password"));
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        if (requestCode == LOGIN) {
            // Reads both fields again and trims them the same way the click handler did.
            return action.login(mPhone.getText().toString().trim(), mPassword.getText().toString().trim());
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        if (requestCode == LOGIN) {
            LoginResponse res = (LoginResponse) result;
            if (res.getCode() == 200) {
                LoginResponse.ResultBean user = res.getResult();
                // commit writes synchronously, so the token is on disk before connecting; the next
                // launch auto-logs in from it, and logout in AccountSettingActivity removes these
                // same keys.
                sp.edit().putString(SealConst.LOGIN_ID, user.getId())
                        .putString(SealConst.LOGIN_PHONE, user.getPhone())
                        .putString(SealConst.LOGIN_TOKEN, user.getToken())
                        .putString(SealConst.LOGIN_NAME, user.getNickname())
                        .putString(SealConst.LOGIN_PORTRAIT, user.getPortraitUri())
                        .putString(SealConst.GROUPCHATCODE, user.getGroupChatCode())
                        .commit();
                connect(user.getToken());
            } else {
                // A non-200 reply ends here with the server's message; the dialog stays up only on
                // the 200 path until connect finishes.
                LoadDialog.dismiss(mContext);
                NToast.shortToast(mContext, res.getMessage());
            }
        }
    }

    /**
     * 连接聊天服务器, 成功后同步好友并进入主页
     */
    private void connect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                // Friend sync starts only after the connect succeeds; both outcomes call goToMain,
                // so a failed sync does not keep the user out of the app.
                SealUserInfoManager.getInstance().syncFriends(new SealUserInfoManager.ResultCallback<List<Friend>>() {
                    @Override
                    public void onSuccess(List<Friend> friends) {
                        goToMain();
                    }

                    @Override
                    public void onError(String errString) {
                        goToMain();
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A connect error keeps the saved token, so the next launch tries again.
                LoadDialog.dismiss(mContext);
                NToast.shortToast(mContext, "聊天服务器连接失败");
            }

            @Override
            public void onTokenIncorrect() {
                LoadDialog.dismiss(mContext);
                // Only the token is removed; the other saved profile keys stay until a new login
                // overwrites them.
                sp.edit().remove(SealConst.LOGIN_TOKEN).commit();
                NToast.shortToast(mContext, "登录已失效，请重新登录");
            }
        });
    }

    private void goToMain() {
        LoadDialog.dismiss(mContext);
        // finish removes the login screen, so Back from the main screen does not come back here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
