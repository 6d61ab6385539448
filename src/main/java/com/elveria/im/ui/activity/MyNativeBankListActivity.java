/*
 * Lets the signed-in user view bound bank cards and bind a new one after verifying the wallet
 * password. On start it loads the supported-bank list, which feeds a bank picker, and the user's
 * bound cards, which decide whether the card list or the no-card panel is shown. Each request code
 * is built in doInBackground and its reply is handled in onSuccess or onFailure under the same
 * code. Adding a card runs in order: the password dialog, a password check that fades the visible
 * panel to reveal the form, an SMS code request that stores an order id and starts a countdown,
 * then the bind request that returns the new cards to the caller and finishes. Fields such as the
 * selected bank, order id and entered password carry state from one step to the next.
 */
package com.elveria.im.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.elveria.im.R;
import com.elveria.im.constant.SysConstant;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.BindCardResult;
import com.elveria.im.server.response.CheckWalletPsw;
import com.elveria.im.server.response.SendBankCodeResult;
import com.elveria.im.server.response.SupportBankListBean;
import com.elveria.im.server.response.UserBanks;
import com.elveria.im.ui.adapter.BankListAdapter;
import com.elveria.im.ui.widget.CustomerKeyboard;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.NormalSelectView;
import com.elveria.im.ui.widget.PasswordEditText;
import com.elveria.im.ui.widget.dialog.CommonDialog;
import com.elveria.im.utils.AMUtils;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;
import com.elveria.im.utils.downtime.DownTimer;
import com.elveria.im.utils.downtime.DownTimerListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * The activity itself is the click, countdown, keyboard and password-full listener, so each
 * registration below passes this.
 */
public class MyNativeBankListActivity extends BaseActivity implements View.OnClickListener
        , DownTimerListener,
        CustomerKeyboard.CustomerKeyboardClickListener, PasswordEditText.PasswordFullListener {
    /**
     * Request codes passed to request(); each one selects a branch in doInBackground, onSuccess
     * and onFailure, so the values must stay distinct.
     */
    private static final int GETCODE = 625;
    private static final int GETBANKLIST = 626;
    private static final int BINDMSG = 627;
    private static final int CHECKPSW = 628;
    private static final int GETBANK = 629;
    private DownTimer downTimer;
    /**
     * Taken from the most recent password dialog; the keyboard callbacks write into whichever
     * field that dialog created.
     */
    private PasswordEditText mPasswordEt;
    private ListView mBankList;
    private LinearLayout line_nocard, line_addbank, line_cardlist;
    private RelativeLayout btn_addbank, btn_addmorebank;
    private EditText edi_code;
    private Button getcodeButton, btn_submit;
    private NormalSelectView nor_bankname, nor_username, nor_cardnum, nor_idcardtype, nor_idcardnum, nor_phone;
    private CommonDialog.Builder mPayDialog;
    private CustomerKeyboard mCustomerKeyboard;
    /**
     * Cards the user has already bound, seeded from the intent extra and replaced by the GETBANK
     * reply when that reply carries a list.
     */
    private List<UserBanks.DataBean.ListBean> mBankdata;
    private OptionsPickerView bankPick;
    /**
     * Index into mbankData chosen in the picker; BINDMSG reads the bank at this index, so it must
     * stay within the list the picker was built from.
     */
    private int bankPosition = 0;
    /**
     * These defaults equal the placeholder bank's id and name, so both validators reject a request
     * until a real bank has been picked.
     */
    private String currentBankID = "00";
    private String currentBankName = "未知";
    /**
     * Banks the server supports, listed in the picker; after a GETBANKLIST reply with a code other
     * than 1 it is never empty, because a placeholder is added.
     */
    private List<SupportBankListBean.DataBean> mbankData;
    private boolean justAddCard;//默认为false,不是新加银行卡
    private String orderId;//获取验证码成功后返回后一要用
    /**
     * Holds the password captured by passwordFull until the CHECKPSW request sends it.
     */
    private String newpassword = "";
    private BankListAdapter mAdpater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_banklist);
        initView();
        initData();
    }

    private void initView() {
        setTitle(getString(R.string.mybankcard));
        line_nocard = findViewById(R.id.nocard);
        line_addbank = findViewById(R.id.line_addbank);
        line_cardlist = findViewById(R.id.cardlist);
        btn_addbank = findViewById(R.id.btn_addbank);
        btn_addmorebank = findViewById(R.id.btn_addmorebank);
        btn_addbank.setOnClickListener(this);
        btn_addmorebank.setOnClickListener(this);


        edi_code = findViewById(R.id.edi_code);
        getcodeButton = findViewById(R.id.getcode);
        nor_bankname = findViewById(R.id.nor_bankname);
        nor_username = findViewById(R.id.nor_username);
        nor_cardnum = findViewById(R.id.nor_cardnum);
        nor_idcardtype = findViewById(R.id.nor_idcardtype);
        nor_idcardnum = findViewById(R.id.nor_idcardnum);
        nor_phone = findViewById(R.id.nor_phone);
        btn_submit = findViewById(R.id.btn_submit);
        getcodeButton.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // The bank field opens the picker, which exists only once GETBANKLIST has been handled
        // without its early return.
        nor_bankname.initFunc(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bankPick != null) {
                    bankPick.show();
                } else {
                    NToast.shortToast(mContext, "获取支持的银行卡列表失败！");
                }

            }
        });
        nor_idcardtype.initFunc(null);
    }

    @SuppressWarnings("unchecked")
    private void initData() {

        // Cards passed in by the caller; they are shown only if the GETBANK reply does not supply
        // a list of its own.
        mBankdata = (List<UserBanks.DataBean.ListBean>) getIntent().getSerializableExtra("bankdata");
        justAddCard = getIntent().getBooleanExtra("justAddCard", false);
        LoadDialog.show(mContext);
        // Both requests share one loading dialog, and the first reply to arrive dismisses it.
        request(GETBANKLIST);
        request(GETBANK);
    }

    private void initAdapter() {

        // Exactly one of the card list or the no-card panel becomes visible; with justAddCard set
        // that panel is faded out at once, so the add-card form appears without the password step.
        if (mBankdata != null && mBankdata.size() != 0) {
            line_cardlist.setVisibility(View.VISIBLE);
            mBankList = findViewById(R.id.pull_down_view);
            mBankList.setFocusable(false);
            mAdpater = new BankListAdapter(mBankdata);
            mBankList.setAdapter(mAdpater);
            mBankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Opens the detail screen for the tapped card; an exception while doing so
                        // is caught and reported by toast instead of crashing.
                        UntyingBankCardActivity.Launch(MyNativeBankListActivity.this, mBankdata.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                        NToast.shortToast(mContext, "加载详情出错,请稍后再试！");
                    }
                }
            });
            try {
                // Sets the list height from its children; any exception is ignored and the list
                // keeps its layout height.
                CommonUtil.setListViewHeightBasedOnChildren(mBankList);
            } catch (Exception e) {
            }
            if (justAddCard) {
                startAnim(line_cardlist, false);
            }
        } else {
            line_nocard.setVisibility(View.VISIBLE);
            if (justAddCard) {
                startAnim(line_nocard, false);
            }
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GETCODE:
                // Sends card number, phone, ID number and holder name to request an SMS code; the
                // order id in the reply is needed later by BINDMSG.
                return action.getWalletCode(RongIM.getInstance().getCurrentUserId(), nor_cardnum.getEditContent(),
                        nor_phone.getEditContent(), nor_idcardnum.getEditContent(), nor_username.getEditContent());
            case GETBANKLIST:
                return action.getBankList(RongIM.getInstance().getCurrentUserId());
            case BINDMSG:
                // Without a supported-bank list there is no bank to bind, so null is returned and
                // onSuccess skips the reply.
                if (mbankData != null) {
                    SupportBankListBean.DataBean dataBean = mbankData.get(bankPosition);
                    // Uses the order id saved from the GETCODE reply, the typed code and the name,
                    // code and id of the bank at bankPosition.
                    return action.bindMsg(nor_cardnum.getEditContent(), nor_phone.getEditContent(),
                            nor_idcardnum.getEditContent(), nor_username.getEditContent()
                            , RongIM.getInstance().getCurrentUserId(), CommonUtil.getString(orderId),
                            edi_code.getText().toString(), dataBean.getName(), dataBean.getCode(), dataBean.getId());
                }
                return null;
            case CHECKPSW:
                // Checks the password captured in passwordFull for the current user.
                return action.checkWalletPsw(RongIM.getInstance().getCurrentUserId(), CommonUtil.getString(newpassword), 0);
            case GETBANK:
                return action.getUserBanks(RongIM.getInstance().getCurrentUserId());
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        LoadDialog.dismiss(mContext);
        // A null result only dismisses the loading dialog; no branch runs.
        if (result != null) {
            switch (requestCode) {
                case GETCODE:
                    SendBankCodeResult scrres;
                    try {
                        scrres = (SendBankCodeResult) result;
                        // Code 0 means the code was sent: the order id is kept and the button
                        // stays disabled through the countdown; any other code or a cast or parse
                        // exception re-enables it so the user can retry.
                        if (scrres.getCode() == 0) {
                            if (scrres.getData() != null) {
                                orderId = scrres.getData().getOrderId();

                            }

                            getcodeButton.setClickable(false);
                            downTimer = new DownTimer();
                            downTimer.setListener(MyNativeBankListActivity.this);
                            // 60000 ms gives a 60-second wait before another code can be
                            // requested, shown through onTick.
                            downTimer.startDown(60000);
                            NToast.shortToast(mContext, R.string.messge_send);
                        } else {
                            getcodeButton.setClickable(true);
                            Toast.makeText(this, CommonUtil.getString(scrres.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        getcodeButton.setClickable(true);
                        NToast.shortToast(mContext, "验证码发送失败!");
                        e.printStackTrace();
                    }
                    break;
                case GETBANKLIST:
                    SupportBankListBean bankListBean = (SupportBankListBean) result;
                    // Code 1 shows the server message and returns before the picker is built,
                    // leaving bankPick null; code 0 with message "success" takes the list; any
                    // other reply falls through with whatever list was already held.
                    if (bankListBean.getCode() == 1) {
                        NToast.shortToast(mContext, CommonUtil.getString(bankListBean.getMessage()));
                        return;

                    } else if (bankListBean.getCode() == 0 && bankListBean.getMessage() != null &&
                            bankListBean.getMessage().equals("success")) {
                        mbankData = bankListBean.getData();

                    }
                    // A missing or empty list is replaced by one placeholder with id "00", which
                    // the validators reject, so the picker still opens but no code or bind request
                    // can be sent.
                    if (mbankData == null || mbankData.size() == 0) {
                        mbankData = new ArrayList<>();
                        SupportBankListBean.DataBean dataBean = new SupportBankListBean.DataBean();
                        dataBean.setName("未知");
                        dataBean.setId("00");
                        mbankData.add(dataBean);
                    }
                    final List<String> bankName = new ArrayList<>();
                    for (int i = 0; i < mbankData.size(); i++) {
                        bankName.add(mbankData.get(i).getName());
                    }
                    // Picking an entry stores its index and copies the bank's name and id; for
                    // example, choosing the third entry sets bankPosition to 2 and currentBankID
                    // to mbankData.get(2).getId().
                    bankPick = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            nor_bankname.setEdiContent(bankName.get(options1));
                            nor_bankname.setFuncName(bankName.get(options1));
                            bankPosition = options1;
                            currentBankName = CommonUtil.getString(bankName.get(options1));
                            currentBankID = CommonUtil.getString(mbankData.get(options1).getId());
                        }
                    }).build();
                    // Labels come from the same list the ids are read from, so picker indexes
                    // match mbankData indexes.
                    bankPick.setPicker(bankName);
                    break;
                case BINDMSG:
                    BindCardResult bindbank = (BindCardResult) result;
                    // Result BIND_CARD matches the request code used in launch. The new card list
                    // is attached only when the server returned a non-empty list.
                    if (bindbank.getCode() == 0) {
                        NToast.shortToast(mContext, "银行卡绑定成功！");
                        Intent intent = new Intent();
                        if (bindbank.getData() != null && bindbank.getData().size() != 0) {
                            intent.putParcelableArrayListExtra("bankData", bindbank.getData());
                        }
                        //要把数据返回
                        setResult(SysConstant.BIND_CARD, intent);
                        finish();
                    } else {
                        NToast.shortToast(mContext, CommonUtil.getString(bindbank.getMessage()));
                    }
                    break;
                case CHECKPSW:
                    CheckWalletPsw checkpsw = (CheckWalletPsw) result;
                    // On a correct password the panel currently visible fades out and the add-card
                    // form appears through startAnim.
                    if (checkpsw.getCode() == 0 && checkpsw.getMessage().equals("success")) {
                        NToast.shortToast(mContext, R.string.checksuccess);
                        if (line_nocard.getVisibility() == View.VISIBLE) {
                            startAnim(line_nocard, false);
                        } else if (line_cardlist.getVisibility() == View.VISIBLE) {
                            startAnim(line_cardlist, false);

                        }
                    } else {
                        NToast.shortToast(mContext, CommonUtil.getString(checkpsw.getMessage()));
                    }
                    break;
                case GETBANK:
                    // initAdapter runs after any GETBANK reply, an error code included, falling
                    // back to the cards that came with the intent.
                    UserBanks accountdata = (UserBanks) result;
                    if (accountdata.getCode() == 0) {

                        if (accountdata.getData() != null && accountdata.getData().getList() != null) {
                            mBankdata = accountdata.getData().getList();

                        }

                    } else {
                        NToast.shortToast(mContext, "数据获取失败，请稍后再试");
                    }
                    initAdapter();
                    break;
            }

        }

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case GETCODE:
                getcodeButton.setClickable(true);
                NToast.shortToast(mContext, mContext.getString(R.string.get_verify_code_request_failed));
                break;
            case BINDMSG:
                NToast.shortToast(mContext, mContext.getString(R.string.bindbankfail));
                break;
            case CHECKPSW:
                NToast.shortToast(mContext, "密码校验失败，请重试");
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addbank:
            // Both add buttons start the same flow, beginning with the password dialog.
            case R.id.btn_addmorebank:
                openCheckPswDialog();
                break;
            case R.id.btn_submit:
                if (checkCanBind()) {
                    LoadDialog.show(mContext);
                    request(BINDMSG);
                }
                break;
            case R.id.getcode:
                if (checkCanSend()) {
                    LoadDialog.show(mContext);
                    request(GETCODE);
                    // Disabled at once so repeated taps cannot send a second request before the
                    // reply; onSuccess or onFailure then decides whether it becomes clickable
                    // again.
                    getcodeButton.setClickable(false);

                }
                break;


        }

    }

    /**
     * A new dialog is built on each call; the keyboard callbacks and passwordFull act on the views
     * taken from the latest one.
     */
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
        ((TextView) mPayDialog.getView(R.id.tv_title)).setText("请输入支付密码，以验证身份");
        // With the field disabled, input reaches it only through the custom keyboard via
        // CustomKeyClick and CustomKeyDelete.
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(MyNativeBankListActivity.this);
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure with its own toast; these
     * are the checks of checkCanSend plus the SMS code, tested just before the bank.
     */
    private boolean checkCanBind() {
        if (StringUtil.isBlank(nor_phone.getEditContent())) {
            NToast.longToast(mContext, R.string.phone_number_is_null);
            return false;
        }
        if (!AMUtils.isMobile(nor_phone.getEditContent())) {
            NToast.shortToast(mContext, R.string.Illegal_phone_number);
            return false;
        }
        if (StringUtil.isBlank(nor_cardnum.getEditContent())) {
            NToast.shortToast(mContext, R.string.bankcardnum_isnull);
            return false;
        }
        if (StringUtil.isBlank(nor_idcardnum.getEditContent())) {
            NToast.shortToast(mContext, R.string.idcard_isnull);
            return false;
        }
        if (StringUtil.isBlank(nor_username.getEditContent())) {
            NToast.shortToast(mContext, R.string.cardowner_isnull);
            return false;
        }
        if (StringUtil.isBlank(edi_code.getText().toString())) {
            NToast.shortToast(mContext, R.string.code_is_null);
            return false;
        }
        if (currentBankID.equals("00") || currentBankName.equals("未知")) {
            NToast.shortToast(mContext, "请选择一个银行");
            return false;

        }

        return true;
    }

    /**
     * The same checks as checkCanBind without the SMS code, which has not been sent at this point.
     */
    private boolean checkCanSend() {
        if (StringUtil.isBlank(nor_phone.getEditContent())) {
            NToast.longToast(mContext, R.string.phone_number_is_null);
            return false;
        }
        if (!AMUtils.isMobile(nor_phone.getEditContent())) {
            NToast.shortToast(mContext, R.string.Illegal_phone_number);
            return false;
        }
        if (StringUtil.isBlank(nor_cardnum.getEditContent())) {
            NToast.shortToast(mContext, R.string.bankcardnum_isnull);
            return false;
        }
        if (StringUtil.isBlank(nor_idcardnum.getEditContent())) {
            NToast.shortToast(mContext, R.string.idcard_isnull);
            return false;
        }
        if (StringUtil.isBlank(nor_username.getEditContent())) {
            NToast.shortToast(mContext, R.string.cardowner_isnull);
            return false;
        }
        if (currentBankID.equals("00") || currentBankName.equals("未知")) {
            NToast.shortToast(mContext, "请选择一个银行");
            return false;

        }
        return true;
    }

    /**
     * With show true the view fades from alpha 0 to 1, then is shown while the add-card form is
     * hidden; with show false it fades from 1 to 0, then is set GONE while the form is shown. Each
     * fade lasts 200 ms.
     */
    public void startAnim(final View view, final boolean show) {
        //透明度
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", show ? 0.0f : 1.0f,
                !show ? 0f : 1.0f);
        anim.setDuration(200);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator anim, boolean isReverse) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
                line_addbank.setVisibility(!show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(show ? View.VISIBLE : View.GONE);
                line_addbank.setVisibility(!show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When opened with justAddCard, back always leaves the screen; otherwise back from the
        // form returns to the card list or no-card panel, chosen by whether any cards are known.
        if (!justAddCard) {
            if (line_addbank.getVisibility() == View.VISIBLE) {
                if (mBankdata != null && mBankdata.size() != 0) {
                    line_cardlist.setVisibility(View.VISIBLE);
                    startAnim(line_cardlist, true);

                } else {
                    line_nocard.setVisibility(View.VISIBLE);
                    startAnim(line_nocard, true);
                }
                // The form is hidden at once; the end of the fade-in hides it again.
                line_addbank.setVisibility(View.GONE);
            } else {
                super.onBackPressed();

            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, which exists only after a code was sent successfully.
        if (downTimer != null) {
            downTimer.stopDown();
        }
        super.onDestroy();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows whole seconds by integer division, so 59500 ms remaining displays "59s".
        getcodeButton.setText(String.valueOf((millisUntilFinished / 1000)) + "s");
        getcodeButton.setClickable(false);
    }

    @Override
    public void onFinish() {
        // At the end of the countdown the label is restored and a new code can be requested.
        getcodeButton.setText(R.string.get_code);
        getcodeButton.setClickable(true);
    }

    @Override
    public void CustomKeyClick(String number) {
        // Keyboard digits go to the password field, the only input path while that field is
        // disabled.
        mPasswordEt.addPassword(number);
    }

    @Override
    public void CustomKeyDelete() {
        mPasswordEt.deleteLastPassword();
    }


    @Override
    public void passwordFull(String password) {
        // Stores the password for CHECKPSW and closes the dialog; the check's outcome arrives in
        // onSuccess or onFailure.
        newpassword = password;
        LoadDialog.show(mContext);
        request(CHECKPSW);
        mPayDialog.dismiss();

    }

    public static void launch(Activity context, boolean justAddCard) {
        // Opens only while the IM client reports CONNECTED, as every request here sends its
        // current user id; the screen is started for a result with BIND_CARD as request code.
        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            Intent intent = new Intent(context, MyNativeBankListActivity.class);
            intent.putExtra("justAddCard", justAddCard);
            context.startActivityForResult(intent, SysConstant.BIND_CARD);
        } else {
            NToast.shortToast(context, "聊天服务器连接失败");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 23 and 66 is handled: the reduceData extra is passed on unchanged under
        // the same result code, and this screen finishes so the caller receives it directly.
        if (requestCode == 23 && resultCode == 66) {
            UserBanks.DataBean.ListBean reduceData = (UserBanks.DataBean.ListBean) data.getSerializableExtra("reduceData");
            Intent intent = new Intent();
            intent.putExtra("reduceData", reduceData);
            setResult(66, intent);
            finish();
        }

    }
}
