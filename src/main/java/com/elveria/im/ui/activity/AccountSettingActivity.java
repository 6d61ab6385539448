/*
 * Runs the account settings screen, reading and writing the shared "config" preferences that the
 * login screen also uses. onCreate wires the rows and the protection switch, onResume refreshes
 * the chat code label, and onClick routes each row to its screen. Logout asks for confirmation,
 * clears the stored login keys, logs out of RongIM, closes the user database, resets two static
 * pay-password flags and restarts at LoginActivity in a fresh task.
 */
package com.elveria.im.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.constant.SealConst;
import com.elveria.im.ui.widget.A_CustomAlertDialog;
import com.elveria.im.ui.widget.switchbutton.SwitchButton;
import com.elveria.im.utils.keeplive.utils.ProtectManager;

import io.rong.imkit.RongIM;

/**
 * 账号设置：音信号、二维码名片、黑名单、进程保护、退出登录
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences sp;
    private TextView tv_chatcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        setTitle(R.string.account_setting);
        // The same private "config" file LoginActivity writes the login keys into.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        tv_chatcode = findViewById(R.id.tv_chatcode);
        findViewById(R.id.setting_chatcode).setOnClickListener(this);
        findViewById(R.id.setting_qrcode).setOnClickListener(this);
        findViewById(R.id.setting_blacklist).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        SwitchButton sw_protect = findViewById(R.id.sw_protect);
        // Protection defaults to on when the key was never written, so a first visit shows the
        // switch checked.
        sw_protect.setChecked(sp.getBoolean(SealConst.PROTECTON, true));
        sw_protect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved with apply, which writes to disk in the background; the new value is
                // readable from the preferences at once.
                sp.edit().putBoolean(SealConst.PROTECTON, isChecked).apply();
                if (isChecked) {
                    ProtectManager.getInstance(getApplicationContext()).startProtectTask();
                } else {
                    ProtectManager.getInstance(getApplicationContext()).stopProtectTask();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so a value written while another
        // screen was on top shows on return; an empty or missing code shows the placeholder text.
        String code = sp.getString(SealConst.GROUPCHATCODE, "");
        tv_chatcode.setText(TextUtils.isEmpty(code) ? "未设置" : code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_chatcode:
                startActivity(new Intent(this, UpdateYXCodeActivity.class));
                break;
            case R.id.setting_qrcode:
                Intent intent = new Intent(this, QRCodeActivity.class);
                // The QR screen gets the login id, portrait and name from preferences; each falls
                // back to an empty string when absent.
                intent.putExtra(SealConst.KEY_QRCODE, sp.getString(SealConst.LOGIN_ID, ""));
                intent.putExtra(SealConst.KEY_AVATAR_URL, sp.getString(SealConst.LOGIN_PORTRAIT, ""));
                intent.putExtra(SealConst.KEY_NICKNAME, sp.getString(SealConst.LOGIN_NAME, ""));
                startActivity(intent);
                break;
            case R.id.setting_blacklist:
                startActivity(new Intent(this, BlackListActivity.class));
                break;
            case R.id.btn_logout:
                // Declared final so the confirm button's listener can dismiss it before logging
                // out.
                final A_CustomAlertDialog dialog = new A_CustomAlertDialog(mContext);
                dialog.reset().setTitle("系统提示").setMessage("确定退出登录？")
                        .setRightButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                logout();
                            }
                        }).setIsCancel(true).show();
                break;
        }
    }

    private void logout() {
        // commit writes synchronously, so the token is gone before LoginActivity starts;
        // LoginActivity reconnects at once whenever it finds a saved token.
        sp.edit().remove(SealConst.LOGIN_ID).remove(SealConst.LOGIN_PHONE).remove(SealConst.LOGIN_TOKEN)
                .remove(SealConst.LOGIN_NAME).remove(SealConst.LOGIN_PORTRAIT).remove(SealConst.GROUPCHATCODE).commit();
        // The IM session ends and the local user database closes before the next account can sign
        // in.
        RongIM.getInstance().logout();
        SealUserInfoManager.getInstance().closeDB();
        // These static flags outlive this activity, so they are put back to their starting values
        // here.
        SealConst.isSetPayPwd = false;
        SealConst.CheckPayPwdFail = true;
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so Back from the
        // login screen cannot return to logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
