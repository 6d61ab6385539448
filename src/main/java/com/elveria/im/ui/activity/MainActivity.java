/*
 * Hosts MineFragment as the only screen content and asks the server at creation whether a pay
 * password exists, storing the answer in static SealConst flags. Setting a pay password uses the
 * same request codes: a SETPAYPWD request sends whatever payPwd holds, and its reply shows a toast
 * and hides the fragment's wait dialog. The protect task starts only when the config preference
 * allows it.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.elveria.im.R;
import com.elveria.im.constant.SealConst;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.CheckPaypwdRequest;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.ui.fragment.MineFragment;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.keeplive.utils.ProtectManager;

/**
 * 主页: 承载"我"页面, 处理支付密码的检查与设置
 */
public class MainActivity extends BaseActivity {

    /**
     * Request codes matched in doInBackground, onSuccess and onFailure to tell the pay-password
     * check apart from the set call.
     */
    private static final int CHECKPAYPWD = 110;
    private static final int SETPAYPWD = 523;
    /**
     * Read by the background call for SETPAYPWD as the second argument to addAccount, so it must
     * hold the new password before that request is made.
     */
    public String payPwd;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setHeadVisibility(View.GONE);
        mineFragment = new MineFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, mineFragment).commit();
        // The check runs on every creation; until a reply arrives, SealConst.isSetPayPwd keeps
        // whatever value it had.
        request(CHECKPAYPWD);
        // A missing preference counts as true, so protection starts unless it has been turned off.
        if (getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(SealConst.PROTECTON, true)) {
            ProtectManager.getInstance(getApplicationContext()).startProtectTask();
        }
    }

    public void showWaitDialog() {
        LoadDialog.show(mContext);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case CHECKPAYPWD:
                return action.CheckPayPwd();
            case SETPAYPWD:
                return action.addAccount(null, payPwd);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case CHECKPAYPWD:
                CheckPaypwdRequest check = (CheckPaypwdRequest) result;
                // A non-200 code leaves both flags unchanged; only onFailure sets CheckPayPwdFail.
                if (check.getCode() == 200) {
                    SealConst.CheckPayPwdFail = false;
                    SealConst.isSetPayPwd = check.getResult().isIsHave();
                }
                break;
            case SETPAYPWD:
                LoadDialog.dismiss(mContext);
                NormalResponse res = (NormalResponse) result;
                if (res.getCode() == 200) {
                    SealConst.isSetPayPwd = true;
                    NToast.shortToast(mContext, "支付密码设置成功");
                } else {
                    NToast.shortToast(mContext, res.getMessage());
                }
                // Both the success and the error branch hide the fragment's dialog, so it does not
                // stay on screen after a reply.
                mineFragment.hideWaitDialog();
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        if (requestCode == CHECKPAYPWD) {
            // A failed check is stored as "not set" plus a failure flag, so readers of SealConst
            // can tell a failed check from a confirmed missing password.
            SealConst.isSetPayPwd = false;
            SealConst.CheckPayPwdFail = true;
        } else if (requestCode == SETPAYPWD) {
            // Hides the fragment's dialog on a failed set call, as onSuccess does.
            mineFragment.hideWaitDialog();
        }
    }
}
