/*
 * Shows the details of one bank card passed in the launching intent (single and daily limits, a
 * background colour and a bank logo) and lets the user unbind it. Unbinding takes two chained
 * server requests. The header menu opens a bottom sheet with an unbind button, which opens a
 * payment-password sheet driven by a custom keyboard. Once the password field reports it is full,
 * the password is checked with CHECKPSW, and only a passed check sends UNTYINGBANK for the card's
 * id. A confirmed unbind returns the card to the caller as the activity result and finishes; the
 * password and card id reach doInBackground through instance fields.
 */
package com.elveria.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.CheckWalletPsw;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.server.response.UserBanks;
import com.elveria.im.ui.widget.CustomerKeyboard;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.PasswordEditText;
import com.elveria.im.ui.widget.dialog.CommonDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.imkit.RongIM;

import org.jsoup.helper.StringUtil;

public class UntyingBankCardActivity extends BaseActivity implements CustomerKeyboard.CustomerKeyboardClickListener,PasswordEditText.PasswordFullListener {


    /**
     * Card read from the "bankData" extra in initView. It is null when the extra is absent, so
     * each use checks it, and after a successful unbind it is returned unchanged as "reduceData".
     */
    private UserBanks.DataBean.ListBean mBankData;
    /**
     * Request codes passed to request(); doInBackground, onSuccess and onFailure switch on the
     * same value to tell the two calls apart.
     */
    private static final int UNTYINGBANK = 754;
    private static final int CHECKPSW = 755;
    private CommonDialog.Builder mSelectDialog;
    private CustomerKeyboard mCustomerKeyboard;
    private PasswordEditText mPasswordEt;
    /**
     * Last full password from the keyboard sheet, set in passwordFull before CHECKPSW is requested
     * so doInBackground can send it.
     */
    private String password;
    private CommonDialog.Builder mPayDialog;
    /**
     * Copied from mBankData just before UNTYINGBANK is requested; doInBackground reads this field
     * rather than the card object.
     */
    private String bankId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_untyingbankcard);
        initView();
    }

    private void initView() {
        setleftTitle(getResources().getString(R.string.bankcarddetail));
        setHeadRightButton(R.drawable.contact_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
        LinearLayout container = findViewById(R.id.container);
        TextView one_limit = findViewById(R.id.one_limit);
        TextView day_limit = findViewById(R.id.day_limit);
        ImageView iv_bank = findViewById(R.id.iv_bank);
        mBankData = (UserBanks.DataBean.ListBean) getIntent().getSerializableExtra("bankData");
        // Both limits fall back to the "unknown" text when no card was passed; with a card they
        // get a yuan prefix, so a limit of 5000 shows as "¥ 5000".
        one_limit.setText(mBankData != null ? "¥ " + mBankData.getOnlyLimit() : "未知");
        day_limit.setText(mBankData != null ? "¥ " + mBankData.getDayLimit() : "未知");
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a bad
        // colour from the card is caught here and the layout keeps its own background.
        try {
            container.setBackgroundColor(mBankData == null ? getResources().getColor(R.color.gray_backgroud) :
                    Color.parseColor(CommonUtil.getString(mBankData.getColor())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBankData != null) {
            int res = 0;
            // Maps the card's bank id string to a logo drawable for ids "18" through "37"; any
            // other id leaves res at 0.
            switch (mBankData.getBankId()) {
                case "37":
                    res = R.drawable.hangzhoubank;
                    break;
                case "36":
                    res = R.drawable.jianshebank;
                    break;
                case "35":
                    res = R.drawable.gonshangbank;
                    break;
                case "34":
                    res = R.drawable.nongyebank;
                    break;
                case "33":
                    res = R.drawable.zhongguobank;
                    break;
                case "32":
                    res = R.drawable.zhaoshangbank;
                    break;
                case "31":
                    res = R.drawable.youzhengbank;
                    break;
                case "30":
                    res = R.drawable.zhonxinbank;
                    break;
                case "29":
                    res = R.drawable.guangdabank;
                    break;
                case "28":
                    res = R.drawable.jiaotongbank;
                    break;
                case "27":
                    res = R.drawable.xinyebank;
                    break;
                case "26":
                    res = R.drawable.minshengbank;
                    break;
                case "25":
                    res = R.drawable.pinganbank;
                    break;
                case "24":
                    res = R.drawable.guangfabank;
                    break;
                case "23":
                    res = R.drawable.beijinbank;
                    break;
                case "22":
                    res = R.drawable.huaxiabank;
                    break;
                case "21":
                    res = R.drawable.pufabank;
                    break;
                case "20":
                    res = R.drawable.shanghaibank;
                    break;
                case "19":
                    res = R.drawable.ningbobank;
                    break;
                case "18":
                    res = R.drawable.qitabank;
                    break;
            }
            iv_bank.setImageResource(res);
        }
    }

    private void openDialog() {
        // A new builder is made on every tap, and the field is kept so the button listener below
        // can dismiss this same sheet.
        mSelectDialog = new CommonDialog.Builder(mContext);
        mSelectDialog.setView(R.layout.dialog_untyingbank)
                .fromBottom()
                .fullWidth()
                .create()
                .show();
        Button btn_unbind = mSelectDialog.getView(R.id.btn_unbind);
        btn_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option sheet is closed before the password sheet opens, so only one bottom
                // sheet is on screen at a time.
                mSelectDialog.dismiss();
                openCheckPswDialog();
            }
        });
    }
    //解绑银行卡
    private void startUntyingBank(){
        // Unbinding needs a non-blank server id on the card; without it the user only sees a toast
        // and no request is sent.
        if (mBankData!=null&&!StringUtil.isBlank(mBankData.getId())){
            bankId = mBankData.getId();
            // The loading dialog shown here is closed in onSuccess or onFailure.
            LoadDialog.show(mContext);
            request(UNTYINGBANK);
        }else{
            NToast.shortToast(mContext,"解绑失败，参数缺失");
        }
    }

    //打开密码弹框
    private void openCheckPswDialog() {
        // Each call builds a fresh sheet and rebinds mPasswordEt and mCustomerKeyboard to its
        // views, so typed keys always reach the current password field.
        mPayDialog = new CommonDialog.Builder(mContext);
        mPayDialog.setView(R.layout.dialog_customer_keyboard)
                .fromBottom()
                .fullWidth()
                .create()
                .show();
        mPasswordEt = mPayDialog.getView(R.id.password_edit_text);
        mCustomerKeyboard = mPayDialog.getView(R.id.custom_key_board);
        // The activity itself receives key presses and forwards them to the password field in
        // CustomKeyClick and CustomKeyDelete.
        mCustomerKeyboard.setOnCustomerKeyboardClickListener(this);
        mPayDialog.getView(R.id.delete_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });
        ((TextView)mPayDialog.getView(R.id.tv_title)).setText("请输入支付密码，以验证身份");
        //禁止输入框弹出系统软键盘
        mPasswordEt.setEnabled(false);
        // passwordFull is called back once the field holds all its digits, which starts the check.
        mPasswordEt.setOnPasswordFullListener(this);
    }

    @Override
    public void CustomKeyClick(String number) {
        // Digits come in only through the custom keyboard, because the field itself is disabled.
        mPasswordEt.addPassword(number);
    }

    @Override
    public void CustomKeyDelete() {
        mPasswordEt.deleteLastPassword();
    }

    @Override
    public void passwordFull(String password) {
        // Stores the entered password for doInBackground, shows the loading dialog, sends CHECKPSW
        // and closes the password sheet. To try again after a wrong password, the user reopens the
        // sheet from the menu.
        this.password = password;
        LoadDialog.show(mContext);
        request(CHECKPSW);
        mPayDialog.dismiss();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Codes not handled here go to the base class.
        switch (requestCode){
            case UNTYINGBANK:
                return action.untyingbank(bankId);
            case CHECKPSW:
                // Checks the payment password for the current RongIM user; the last argument is
                // passed as 0.
                return action.checkWalletPsw(RongIM.getInstance().getCurrentUserId(),CommonUtil.getString(password),0);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        LoadDialog.dismiss(mContext);
        // A null result skips both branches, so only the loading dialog is closed.
        if (result!=null){
            switch (requestCode){
                case UNTYINGBANK:
                    NormalResponse nor = (NormalResponse) result;
                    // Success needs both code 200 and the exact unbind success message; a 200 with
                    // any other message shows nothing and leaves the screen open. Other codes show
                    // the server message, or a default failure text when that message is blank.
                    if (nor.getCode()==200){
                        if (CommonUtil.getString(nor.getMessage()).equals("解绑成功")){
                            NToast.shortToast(mContext,"解绑成功!");
                            Intent intent = new Intent();
                            intent.putExtra("reduceData",mBankData);
                            // Result code 66 with the removed card under "reduceData" tells the
                            // caller which card to drop.
                            setResult(66,intent);
                            finish();
                        }
                    }else{
                        String msg = "解绑失败";
                        if (!StringUtil.isBlank(nor.getMessage())){
                            msg = nor.getMessage();
                        }
                        NToast.shortToast(mContext,msg);
                    }
                    break;
                case CHECKPSW:
                    CheckWalletPsw checkpsw = (CheckWalletPsw) result;
                    // The password check counts as passed on code 0 plus the message "success",
                    // unlike the unbind call, which uses 200. Any other reply shows the server
                    // message as a toast.
                    if (checkpsw.getCode()==0&&checkpsw.getMessage().equals("success")){
                        NToast.shortToast(mContext,R.string.checksuccess);
                        // Reached only after a passed check, so in this screen the unbind request
                        // always follows password verification.
                        startUntyingBank();
                    }else{
                        NToast.shortToast(mContext,CommonUtil.getString(checkpsw.getMessage()));
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        LoadDialog.dismiss(mContext);
        // The loading dialog is closed first, then each failed request shows its own retry
        // message.
        switch (requestCode){
            case UNTYINGBANK:
                NToast.shortToast(mContext,"解绑失败，请稍后再试");
                break;
            case CHECKPSW:
                NToast.shortToast(mContext,"密码校验失败，请重试");
                break;
        }
    }

    /**
     * Starts this screen for a result with request code 23, passing the card as the serializable
     * "bankData" extra read in initView.
     */
    public static void  Launch(Activity context, UserBanks.DataBean.ListBean bankdata){
        Intent intent = new Intent(context,UntyingBankCardActivity.class);
        intent.putExtra("bankData",bankdata);
        context.startActivityForResult(intent,23);
    }
}
