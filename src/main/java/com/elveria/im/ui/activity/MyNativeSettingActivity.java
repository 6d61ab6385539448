/*
 * Shows the wallet settings screen with two rows, one opening the pay-password change screen and
 * the other the forgotten-password screen. Both rows share this activity's click handler, which
 * picks the target by view id.
 */
package com.elveria.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elveria.im.R;

public class MyNativeSettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rela_changepsw;
    private RelativeLayout rela_forgetpsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynative_setting);
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.wallet_setting));
        rela_changepsw = findViewById(R.id.rela_changepsw);
        rela_forgetpsw = findViewById(R.id.rela_forgetpsw);
        rela_forgetpsw.setOnClickListener(this);
        rela_changepsw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rela_changepsw:
                intent = new Intent(this, UpdatePayPsdActivity.class);
                // The "fromNative" extra set to true tells UpdatePayPsdActivity it was opened from
                // this wallet settings screen.
                intent.putExtra("fromNative", true);
                startActivity(intent);
                break;
            case R.id.rela_forgetpsw:
                intent = new Intent(this, MyNativeForgetPswActivity.class);
                startActivity(intent);
                break;
        }
    }
}
