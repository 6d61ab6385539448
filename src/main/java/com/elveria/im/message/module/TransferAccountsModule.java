/*
 * Adds a transfer entry to the chat extension panel, gated by a shared payment-password flag in
 * SealConst. When the flag is set, private chats go through the same friend and block check as red
 * packets, then resolve a friend id and open MyWalletActivity; group chats are refused. When it is
 * not set, a tap either re-queries the server, if the last check failed, or starts a two-dialog
 * flow to set a password using a custom keyboard. The dialogs, the entered passwords and the
 * server calls share instance fields. Requests go through AsyncTaskManager with this object as the
 * OnDataListener, and the results rewrite the SealConst flags read on the next tap.
 */
package com.elveria.im.message.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.constant.SealConst;
import com.elveria.im.server.SealAction;
import com.elveria.im.server.network.async.AsyncTaskManager;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.CheckPaypwdRequest;
import com.elveria.im.server.response.FriendBlackBean;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.ui.activity.MyWalletActivity;
import com.elveria.im.ui.widget.CustomerKeyboard;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.PasswordEditText;
import com.elveria.im.ui.widget.dialog.CommonDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class TransferAccountsModule implements IPluginModule, PasswordEditText.PasswordFullListener,
        CustomerKeyboard.CustomerKeyboardClickListener, OnDataListener {
    /**
     * Set only on the no-password path and then used for dialogs, toasts, the loading dialog and
     * the Activity cast in doInBackground.
     */
    private Context mContext;
    private CommonDialog.Builder mPayDialog;
    private PasswordEditText mPasswordEt;
    private TextView mPayTitle;
    private CustomerKeyboard mCustomerKeyboard;

    /**
     * Request codes that doInBackground, onSuccess and onFailure switch on to tell a password save
     * apart from a password-status check.
     */
    private static final int SETPAYPWD = 158;
    private static final int CHECKPAYPWD = 159;
    private AsyncTaskManager mAsyncTaskManager;
    private SealAction action;
    /**
     * The first entry and the confirmation entry, compared in passwordFull before anything is
     * sent.
     */
    private String payPwd1;
    private String payPwd2;
    /**
     * Tells passwordFull whether the password just completed is the first entry or the
     * confirmation.
     */
    private boolean firstsetPay;



    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.zhuanzhang);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.zhuanzhan);
    }

    @Override
    public void onClick(final Fragment currentFragment, final RongExtension extension) {
        if(!CommonUtil.doubleClick()){
            if(RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
                // Static flag written by passwordFull, onSuccess and onFailure below, so its value
                // depends on the last password request that finished.
                if(SealConst.isSetPayPwd){
                    Conversation.ConversationType type = extension.getConversationType();
                    if (type == Conversation.ConversationType.GROUP) {
                        Toast.makeText(currentFragment.getContext(), "群聊暂不支持转账", Toast.LENGTH_SHORT).show();
                    } else if (type == Conversation.ConversationType.PRIVATE) {
                        String targetId = extension.getTargetId();
                        SealUserInfoManager.getInstance().getFriendBlack(targetId, new SealUserInfoManager.ResultCallback<FriendBlackBean>() {
                            @Override
                            public void onSuccess(FriendBlackBean friendBlackBean) {
                                if (currentFragment.getActivity() == null) {
                                    return;
                                }
                                if(friendBlackBean.getCode() == 1){
                                    Toast.makeText(currentFragment.getActivity(),friendBlackBean.getMessage(),Toast.LENGTH_SHORT).show();
                                }else if(friendBlackBean.getCode() == 200){
                                    if(friendBlackBean.getResult()!=null){
                                        if(friendBlackBean.getResult().isIsFriend()){//判断是否是好友
                                            if(friendBlackBean.getResult().isIsBlack()){//判断是否被拉黑
                                                if(friendBlackBean.getResult().isOwnBlack()){//判断是用户否把对方拉黑
                                                    Toast.makeText(currentFragment.getActivity(),"您已把对方拉黑，暂时不能发送消息",Toast.LENGTH_SHORT).show();
                                                }else{
                                                    Toast.makeText(currentFragment.getActivity(),"对方已把你拉黑，暂时不能发送消息",Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                // The resolved id is passed to MyWalletActivity
                                                // together with the current user id and the target
                                                // id; a null id or an error shows the same failure
                                                // toast.
                                                SealUserInfoManager.getInstance().getFriendId(targetId, new SealUserInfoManager.ResultCallback<String>() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        if (currentFragment.getActivity() == null) {
                                                            return;
                                                        }
                                                        if (s != null) {
                                                            MyWalletActivity.launch(currentFragment.getActivity(), s, RongIM.getInstance().getCurrentUserId(), targetId);
                                                        } else {
                                                            Toast.makeText(currentFragment.getContext(), "好友信息获取失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(String errString) {
                                                        if (currentFragment.getActivity() == null) {
                                                            return;
                                                        }
                                                        Toast.makeText(currentFragment.getContext(), "好友信息获取失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }else{
                                            NToast.shortToast(currentFragment.getActivity(),"你们不是好友关系，不能进行转账");
                                        }
                                    }else{
                                        NToast.shortToast(currentFragment.getActivity(),"服务器异常,请稍后再试");
                                    }
                                }else{
                                    NToast.shortToast(currentFragment.getActivity(),"服务器异常,请稍后再试");
                                }
                            }

                            @Override
                            public void onError(String errString) {
                                if (currentFragment.getActivity() == null) {
                                    return;
                                }
                                Toast.makeText(currentFragment.getActivity(),"服务器异常,请稍后再试",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else{
                    // Kept in a field because the dialogs and the async callbacks need a context
                    // after this method has returned.
                    mContext = currentFragment.getContext();
                    //判断本地是否设置，或检查支付密码设置失败时无法进入钱包
                    if(SealConst.CheckPayPwdFail){
                        // Here the SealAction is created only if missing, while the set-password
                        // branch below always replaces it.
                        if (action == null) {
                            action = new SealAction(mContext);
                        }
                        // The check is only started here, and the toast shows at once; the tap
                        // does not wait for the result, so the user must tap again after onSuccess
                        // or onFailure has updated the flags.
                        request(CHECKPAYPWD, mContext);
                        NToast.shortToast(currentFragment.getContext(),"服务器数据获取失败，请稍后再试！");
                    }else {
                        NToast.shortToast(currentFragment.getContext(), "请先设置支付密码");
                        action = new SealAction(mContext);
                        showPayPWD1();
                    }
                }
            }else{
                Toast.makeText(currentFragment.getContext(), "聊天服务器连接失败,转账功能暂时无法使用", Toast.LENGTH_SHORT).show();
            }
        }

    }

    //设置支付密码
    private void showPayPWD1() {
        // Makes passwordFull store the coming entry as payPwd1 and move on to the confirmation
        // dialog.
        firstsetPay = true;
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
        mPayTitle = mPayDialog.getView(R.id.tv_title);
        mPayTitle.setText("设置支付密码");
        // The field is disabled so that digits arrive only through the custom keyboard callbacks
        // below.
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }
    /**
     * Same dialog as showPayPWD1 but titled for confirmation, with firstsetPay cleared so the next
     * full entry is treated as payPwd2.
     */
    private void showPayPWD2() {
        // Cleared before the dialog opens so that the completed entry is compared against payPwd1
        // instead of overwriting it.
        firstsetPay = false;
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
        mPayTitle = mPayDialog.getView(R.id.tv_title);
        mPayTitle.setText("确认支付密码");
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }

    @Override
    public void CustomKeyClick(String number) {
        // Each key press appends one digit to the field in the currently open dialog; the field
        // calls passwordFull once it is full.
        mPasswordEt.addPassword(number);
    }

    @Override
    public void CustomKeyDelete() {
        mPasswordEt.deleteLastPassword();
    }

    @Override
    public void passwordFull(String password) {
        // The current dialog is dismissed on both passes before the next step, so only one
        // keyboard dialog is open at a time.
        if(firstsetPay){
            payPwd1 = password;
            mPayDialog.dismiss();

            showPayPWD2();
        }else{
            payPwd2 = password;
            mPayDialog.dismiss();

            // On a mismatch both entries are cleared, the flag is reset and the flow restarts from
            // the first dialog; on a match the password is sent with SETPAYPWD.
            if(!payPwd1.equals(payPwd2)){
                Toast.makeText(mContext, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
                payPwd1 = "";
                payPwd2 = "";
                SealConst.isSetPayPwd = false;
                showPayPWD1();
            }
            else {

                request(SETPAYPWD, mContext);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SETPAYPWD:
                // The stored password must have at least six characters. Otherwise the flag is
                // cleared, the toast is posted through runOnUiThread on the Activity cast from
                // mContext, and null is returned.
                if(payPwd1 != null && payPwd1.length()>=6) {
                    return action.addAccount(null, CommonUtil.getString(payPwd1));
                }else{
                    SealConst.isSetPayPwd = false;
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "密码格式错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case CHECKPAYPWD:
                // The status check result goes to onSuccess, which reads whether a password
                // already exists.
                return action.CheckPayPwd();
        }
        // A null return makes onSuccess skip its switch, so a rejected password changes nothing
        // there.
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The loading dialog for mContext is dismissed on success and failure alike.
        LoadDialog.dismiss(mContext);
        if (result != null) {
            switch (requestCode) {
                case SETPAYPWD:
                    NormalResponse setResponse = (NormalResponse) result;
                    // The flag becomes true only for code 200, and the toast text follows the same
                    // test.
                    SealConst.isSetPayPwd = setResponse.getCode() == 200;
                    Toast.makeText(mContext, setResponse.getCode()==200?"支付密码设置成功!":"支付密码设置失败!", Toast.LENGTH_SHORT).show();
                    break;
                case CHECKPAYPWD:
                    CheckPaypwdRequest checkbean = (CheckPaypwdRequest) result;
                    // A non-200 reply leaves both flags unchanged, so CheckPayPwdFail stays true
                    // and the next tap checks again.
                    if(checkbean.getCode() == 200) {
                        SealConst.CheckPayPwdFail = false;
                        // The next tap then either goes to the friend check and the wallet, or
                        // starts the set-password dialogs.
                        SealConst.isSetPayPwd = checkbean.getResult().isIsHave();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Failing the status check sets CheckPayPwdFail, so the next tap repeats the check instead
        // of asking the user to set a password.
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case SETPAYPWD:
                Toast.makeText(mContext, "支付密码设置失败", Toast.LENGTH_SHORT).show();
                SealConst.isSetPayPwd = false;
                break;
            case CHECKPAYPWD:
                SealConst.isSetPayPwd = false;
                SealConst.CheckPayPwdFail = true;
                break;
        }
    }

    /**
     * The manager is obtained from the first context passed and reused on later calls, even if a
     * different context is given; this object receives the callbacks for the given request code.
     */
    public void request(int requestCode, Context context) {

        if (mAsyncTaskManager != null) {

            mAsyncTaskManager.request(requestCode, this);

        } else {

            mAsyncTaskManager = AsyncTaskManager.getInstance(context);

            mAsyncTaskManager.request(requestCode, this);

        }
    }
}
