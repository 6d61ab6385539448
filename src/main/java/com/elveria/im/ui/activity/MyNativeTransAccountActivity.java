/*
 * Runs a wallet transfer to another user. It receives or lets the user pick a recipient, loads the
 * sender's balance, validates the amount, checks friendship and block state, verifies the payment
 * password and then submits the transfer. Network work is keyed by the four request codes:
 * doInBackground issues the call for a code, and onSuccess or onFailure handles its result, often
 * by requesting the next code. The click path is a friend check, then CHECKPSW from the password
 * dialog, then STARTTRANSACCOUNT with the proof that CHECKPSW returned. The fields targetAccount,
 * password, remarks, payProve and startTrans carry values from one step to the next.
 */
package com.elveria.im.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.constant.SealConst;
import com.elveria.im.db.Friend;
import com.elveria.im.message.TransAccountMessage;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.CheckWalletPsw;
import com.elveria.im.server.response.FriendBlackBean;
import com.elveria.im.server.response.GetUserInfoByIdResponse;
import com.elveria.im.server.response.UserBanks;
import com.elveria.im.server.response.transResponse;
import com.elveria.im.ui.widget.CustomerKeyboard;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.NormalSelectView;
import com.elveria.im.ui.widget.PasswordEditText;
import com.elveria.im.ui.widget.SelectableRoundedImageView;
import com.elveria.im.ui.widget.dialog.CommonDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.jsoup.helper.StringUtil;

public class MyNativeTransAccountActivity extends BaseActivity implements View.OnClickListener, CustomerKeyboard.CustomerKeyboardClickListener, PasswordEditText.PasswordFullListener {
    private static final int CHECKPSW = 628;
    private NormalSelectView mNor_edi;
    /**
     * Payment proof from a successful CHECKPSW. It is sent with STARTTRANSACCOUNT and copied into
     * the transfer message, so it must be set before that request runs.
     */
    private int payProve;
    private RelativeLayout mRela_select;
    private static final int GETBANK = 626;
    private static final int STARTTRANSACCOUNT = 627;
    private static final int GET_USERCODE = 629;
    private Button mBtn_startTransAccount;
    /**
     * Balance from GETBANK. It stays 0.0 until that call returns data with a non-blank name, and
     * while it is 0.0 checkCanTrans rejects every positive amount as over the balance.
     */
    private double totalMoney;
    private EditText mEdi_money;
    private EditText mEdi_bz;
    private CommonDialog.Builder mPayDialog;
    private PasswordEditText mPasswordEt;
    private CustomerKeyboard mCustomerKeyboard;
    private LinearLayout mLine_transaccount;
    /**
     * Set to true when CHECKPSW succeeds and STARTTRANSACCOUNT is requested. It stays true until
     * that request succeeds, fails or returns null. A second CHECKPSW success in between is
     * refused with a toast instead of starting another transfer.
     */
    private boolean startTrans;
    /**
     * Captured in passwordFull and read later by doInBackground for STARTTRANSACCOUNT.
     */
    private String remarks;
    /**
     * Captured in passwordFull and read by doInBackground for CHECKPSW.
     */
    private String password;
    private TextView mTv_usercode;
    private SelectableRoundedImageView mIv_pic;
    private TextView mTv_username;
    private TextView mTv_huoliaocode;
    private TextView mTv_lastmoney;
    private String targetAccount;
    private String targetPortrait;
    /**
     * True when the caller passes the recipient in the intent. The transfer layout then shows at
     * once, and back leaves the screen instead of returning to recipient selection.
     */
    private boolean justTranAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_transaccount);
        initView();
        initData();
    }

    private void initView() {
        setTitle(getString(R.string.transaccount));
        mNor_edi = findViewById(R.id.nor_edi);
        // The selector opens TransAccountSelectListActivity; the chosen user comes back through
        // onActivityResult.
        mNor_edi.initFunc(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, TransAccountSelectListActivity.class), SealConst.SELECT_TRANS_USER);
            }
        });
        mRela_select = findViewById(R.id.rela_select);
        mLine_transaccount = findViewById(R.id.line_transaccount);
        mBtn_startTransAccount = findViewById(R.id.btn_startTransAccount);
        mIv_pic = findViewById(R.id.iv_pic);
        mTv_username = findViewById(R.id.tv_username);
        mTv_usercode = findViewById(R.id.tv_usercode);
        mTv_huoliaocode = findViewById(R.id.tv_huoliaocode);
        mTv_lastmoney = findViewById(R.id.tv_lastmoney);
        mEdi_money = findViewById(R.id.edi_money);
        mEdi_bz = findViewById(R.id.edi_bz);
        mBtn_startTransAccount.setOnClickListener(this);
        mEdi_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Rewrites the amount as it is typed. Each setText fires this watcher again, and the
            // second pass finds nothing left to change.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //小数点后保留两位
                if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    mEdi_money.setText(s);
                    mEdi_money.setSelection(s.length());
                }
                //第一位为点时，前面补0
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    mEdi_money.setText(s);
                    mEdi_money.setSelection(2);
                }
                //第一位为0时，第二位只允许输入小数点
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (s.toString().substring(1, 2).equals(".")) {
                        return;
                    } else {
                        mEdi_money.setText(s.subSequence(0, 1));
                        mEdi_money.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initAccountView() {
        request(GET_USERCODE);
    }

    /**
     * GETBANK always runs. GET_USERCODE runs here only in direct mode; otherwise it runs after a
     * recipient is picked in onActivityResult.
     */
    private void initData() {
        request(GETBANK);

        justTranAccount = getIntent().getBooleanExtra("justTranAccount", false);
        if (justTranAccount) {
            targetAccount = getIntent().getStringExtra("account");
            LoadDialog.show(mContext);
            initAccountView();
            // Local friend data fills the name and user ID right away; GET_USERCODE later
            // overwrites the user ID, adds the chat code and reloads the portrait. The shown ID is
            // the numeric user id plus 13000, so id 42 shows 13042. parseInt throws on a
            // non-numeric id.
            Friend friend = SealUserInfoManager.getInstance().getFriendByID(targetAccount);
            if (friend != null) {
                ImageLoader.getInstance().displayImage(friend.getPortraitUri().toString(), mIv_pic, SampleApplicationLike.getOptions());
                mTv_username.setText(StringUtil.isBlank(friend.getDisplayName()) ? friend.getName() : friend.getDisplayName());
                mTv_usercode.setText("用户ID：" + (Integer.parseInt(friend.getUserId()) + 13000));
            } else {
                NToast.shortToast(mContext, "用户信息获取失败");
            }
        }
        //在已拥有转账用户的前提下进入时直接显示转账页面，不显示用户查询页面
        mLine_transaccount.setVisibility(justTranAccount ? View.VISIBLE : View.GONE);
        mRela_select.setVisibility(justTranAccount ? View.GONE : View.VISIBLE);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GETBANK:
                //获取银行卡和钱包总余额
                return action.getUserBanks(RongIM.getInstance().getCurrentUserId());
            case STARTTRANSACCOUNT:
                //开始转账
                return action.startTransAccount(CommonUtil.getString(mEdi_money.getText().toString()), targetAccount, payProve, CommonUtil.getString(remarks));
            case CHECKPSW:
                //检验支付密码
                return action.checkWalletPsw(RongIM.getInstance().getCurrentUserId(), CommonUtil.getString(password), 1);
            case GET_USERCODE:
                //获取用户转账账号、音信号码
                return action.getUserInfoById(targetAccount);
            default:
                break;
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        if (result != null) {
            switch (requestCode) {
                case STARTTRANSACCOUNT:
                    startTrans = false;
                    LoadDialog.dismiss(mContext);
                    transResponse trans = (transResponse) result;
                    // Code 0 means the transfer went through. trans.getData() goes into the
                    // message together with the amount, recipient, proof, sender id and remarks.
                    if (trans.getCode() == 0) {
                        try {
                            TransAccountSuccessActivity.launch(mContext, mTv_username.getText().toString(), mEdi_money.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //发送消息给对方
                        TransAccountMessage transMessage = TransAccountMessage.obtain(mEdi_money.getText().toString(),
                                targetAccount, payProve + "", RongIM.getInstance().getCurrentUserId(),
                                (remarks == null || remarks.isEmpty() || remarks.equals("null")) ? null : remarks, trans.getData());
                        // Remarks that are null, empty or the literal text "null" go into the
                        // message as null. The message is sent into the private conversation with
                        // targetAccount. Its callback only shows a toast, and the activity
                        // finishes without waiting for it.
                        RongIM.getInstance().sendMessage(Message.obtain(targetAccount, Conversation.ConversationType.PRIVATE,
                                transMessage), "转账消息", null, new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {
                            }

                            @Override
                            public void onSuccess(Message message) {
                                NToast.shortToast(mContext, "转账成功！");
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                NToast.shortToast(mContext, "转账消息发送失败，请等待24小时退款");
                            }
                        });

                        //通知更新钱包金额
                        EventBus.getDefault().post(new EventBusMSG.updateWalletInfo(mEdi_money.getText().toString(), EventBusMSG.updateWalletInfo.REDUCE_MONEY));
                        // Finishing here ends the flow. The wallet event posted just before
                        // carries the amount text with REDUCE_MONEY.
                        finish();
                    } else {
                        NToast.shortToast(mContext, CommonUtil.getString(trans.getMessage()));
                    }
                    break;
                case GETBANK:
                    LoadDialog.dismiss(mContext);
                    UserBanks accountdata = (UserBanks) result;
                    if (accountdata.getCode() == 0) {
                        // A missing data object or a blank name leaves totalMoney unchanged; code
                        // 0 alone does not set it.
                        if (accountdata.getData() != null && !StringUtil.isBlank(accountdata.getData().getName())) {
                            totalMoney = accountdata.getData().getMonney();
                            mTv_lastmoney.setText("账户余额\n" + "¥" + totalMoney);
                        }
                    } else {
                        String msg = "数据获取失败，请稍后再试";
                        if (!StringUtil.isBlank(accountdata.getMessage())) {
                            msg = accountdata.getMessage();
                        }
                        NToast.shortToast(mContext, msg);
                    }
                    break;
                case CHECKPSW:
                    CheckWalletPsw checkpsw = (CheckWalletPsw) result;
                    // Success needs both code 0 and the exact message "success". On this path the
                    // loading dialog shown in passwordFull stays up until STARTTRANSACCOUNT
                    // returns.
                    if (checkpsw.getCode() == 0 && checkpsw.getMessage().equals("success")) {
                        //校验通过后取得支付凭证
                        if (checkpsw.getData() != null) {
                            payProve = checkpsw.getData().getPayProve();
                            if (!startTrans) {
                                startTrans = true;
                                //密码正确，请求转账
                                request(STARTTRANSACCOUNT);
                            } else {
                                NToast.shortToast(mContext, "请勿重复提交转账申请！");
                            }
                        } else {
                            LoadDialog.dismiss(mContext);
                            NToast.shortToast(mContext, "支付密码校验失败！");
                            return;
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        NToast.shortToast(mContext, CommonUtil.getString(checkpsw.getMessage()));
                        return;
                    }
                    break;
                case GET_USERCODE:
                    LoadDialog.dismiss(mContext);
                    GetUserInfoByIdResponse userInfoByIdResponse = (GetUserInfoByIdResponse) result;
                    // This endpoint reports success as code 200, unlike the 0 used by the wallet
                    // calls. A blank chat code is shown as the 未设置 text.
                    if (userInfoByIdResponse.getCode() == 200 && userInfoByIdResponse.getResult() != null) {
                        String chatnumber = userInfoByIdResponse.getResult().getGroupChatCode();
                        targetPortrait = userInfoByIdResponse.getResult().getPortraitUri();
                        if (StringUtil.isBlank(chatnumber)) {
                            chatnumber = "未设置";
                        }
                        mTv_huoliaocode.setText("音信号：" + chatnumber);
                        mTv_usercode.setText("用户ID：" + (Integer.parseInt(userInfoByIdResponse.getResult().getId()) + 13000));
                        ImageLoader.getInstance().displayImage(targetPortrait, mIv_pic, SampleApplicationLike.getOptions());
                        // Fading the selection panel out reveals the transfer layout when the
                        // animation ends. On failure the selection panel stays.
                        startAnim(mRela_select, false);
                    } else {
                        String errors = userInfoByIdResponse.getMessage();
                        if (StringUtil.isBlank(errors)) {
                            errors = getResources().getString(R.string.get_data__error);
                        }
                        NToast.shortToast(mContext, errors);
                    }
                    break;
            }
        } else {
            LoadDialog.dismiss(mContext);
            if (requestCode == STARTTRANSACCOUNT) {
                startTrans = false;
            }
            NToast.shortToast(mContext, getResources().getString(R.string.get_data__error));
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case STARTTRANSACCOUNT:
                startTrans = false;
                NToast.shortToast(mContext, "转账失败，请稍后再试！");
                break;
            case GETBANK:
                NToast.shortToast(mContext, "数据获取失败,请稍后再试！");
                break;
            case CHECKPSW:
                NToast.shortToast(mContext, "密码校验失败，请稍后再试！");
                break;
            case GET_USERCODE:
                NToast.shortToast(mContext, "获取用户信息失败，请稍后再试！");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_startTransAccount:
                // When doubleClick reports a repeat tap, the tap is dropped before any check or
                // request.
                if (CommonUtil.doubleClick()) {
                    return;
                }
                if (checkCanTrans()) {
                    LoadDialog.show(mContext);
                    // Friendship is checked on every attempt. Code 1 shows the server message. The
                    // password dialog opens only for code 200 with a result where the two users
                    // are friends and neither has blocked the other. isOwnBlack chooses which side
                    // the block toast names.
                    SealUserInfoManager.getInstance().getFriendBlack(targetAccount, new SealUserInfoManager.ResultCallback<FriendBlackBean>() {
                        @Override
                        public void onSuccess(FriendBlackBean friendBlackBean) {
                            LoadDialog.dismiss(mContext);
                            if (friendBlackBean.getCode() == 1) {
                                Toast.makeText(mContext, friendBlackBean.getMessage(), Toast.LENGTH_SHORT).show();
                            } else if (friendBlackBean.getCode() == 200) {
                                if (friendBlackBean.getResult() != null) {
                                    if (friendBlackBean.getResult().isIsFriend()) {
                                        if (friendBlackBean.getResult().isIsBlack()) {
                                            if (friendBlackBean.getResult().isOwnBlack()) {
                                                Toast.makeText(mContext, "您已把对方拉黑，暂时不能进行转账", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(mContext, "对方已把你拉黑，暂时不能进行转账", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            openCheckPswDialog();
                                        }
                                    } else {
                                        NToast.shortToast(mContext, "你们不是好友关系，不能进行转账");
                                    }
                                } else {
                                    NToast.shortToast(mContext, "服务器异常,请稍后再试");
                                }
                            } else {
                                NToast.shortToast(mContext, "服务器异常,请稍后再试");
                            }
                        }

                        @Override
                        public void onError(String errString) {
                            LoadDialog.dismiss(mContext);
                            Toast.makeText(mContext, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    /***
     * 开启支付密码校验框
     */
    private void openCheckPswDialog() {
        // A new builder is made each time. The password field is disabled, so digits arrive only
        // through the custom keyboard callbacks, and passwordFull fires once the field is full.
        // Closing through delete_dialog drops the attempt without any request.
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
        mPasswordEt.setEnabled(false);
        mPasswordEt.setOnPasswordFullListener(this);
    }

    /***
     * 是否可以开始转账
     */
    private boolean checkCanTrans() {
        // Checks run in order and the first failure wins: blank or zero, over the balance, under
        // 0.01, over 20000. Example with a balance of 50.0: "60" fails the balance check before
        // the 20000 limit is tested, and "0.00" fails the first check.
        String money_s = mEdi_money.getText().toString();
        if (StringUtil.isBlank(money_s) || Double.parseDouble(money_s) == 0) {
            NToast.shortToast(mContext, getString(R.string.hongbao_sendhongbao_txt7));
            return false;
        }
        if (Double.parseDouble(money_s) > totalMoney) {
            NToast.shortToast(mContext, getString(R.string.balance_is_not_enough));
            return false;
        }
        if (Double.parseDouble(money_s) < 0.01) {
            NToast.shortToast(mContext, getString(R.string.money_is_too_less));
            return false;
        }
        if (Double.parseDouble(money_s) > 20000) {
            NToast.shortToast(mContext, getString(R.string.trans_money_is_too_large));
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back returns to selection only in picked-recipient mode with the transfer layout
        // showing, and it clears the amount. The recipient fields keep their values until the next
        // pick.
        if (!justTranAccount && mLine_transaccount.getVisibility() == View.VISIBLE) {
            //手动选择的转账对象，返回时回到用户查询页面
            startAnim(mRela_select, true);
            mEdi_money.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void CustomKeyClick(String number) {
        // The keyboard callbacks add digits to the disabled password field or delete its last one.
        mPasswordEt.addPassword(number);
    }

    @Override
    public void CustomKeyDelete() {
        mPasswordEt.deleteLastPassword();
    }

    @Override
    public void passwordFull(String password) {
        this.password = password;
        remarks = mEdi_bz.getText().toString();
        LoadDialog.show(mContext);
        request(CHECKPSW);
        mPayDialog.dismiss();
    }

    public void startAnim(final View view, final boolean show) {
        // Animates alpha from 0 to 1 when showing and from 1 to 0 when hiding, over 200 ms.
        // Visibility changes only at the end: view becomes VISIBLE or GONE and mLine_transaccount
        // takes the opposite state, so the two panels swap.
        ObjectAnimator revealAnimator = ObjectAnimator.ofFloat(view, "alpha", show ? 0f : 1f, !show ? 0f : 1f);
        revealAnimator.setDuration(200);
        revealAnimator.start();
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
                mLine_transaccount.setVisibility(!show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(show ? View.VISIBLE : View.GONE);
                mLine_transaccount.setVisibility(!show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result code SELECT_TRANS_USER must match the value set by
        // TransAccountSelectListActivity. data is dereferenced without a null check.
        if (requestCode == SealConst.SELECT_TRANS_USER && resultCode == SealConst.SELECT_TRANS_USER) {
            // The shown name prefers the extra over the user name. The user ID is shown as the
            // numeric id plus 13000, and GET_USERCODE then fills in the chat code and portrait and
            // swaps in the transfer layout.
            final UserInfo trans_user = data.getParcelableExtra("trans_user");
            if (trans_user != null) {
                LoadDialog.show(mContext);
                // targetAccount is replaced before GET_USERCODE is requested, because
                // doInBackground reads it there and later for the friend check and the transfer.
                targetAccount = trans_user.getUserId();
                targetPortrait = trans_user.getPortraitUri().toString();
                mTv_username.setText(StringUtil.isBlank(trans_user.getExtra()) ? trans_user.getName() : trans_user.getExtra());
                mTv_usercode.setText("用户ID：" + (Integer.parseInt(trans_user.getUserId()) + 13000));
                initAccountView();
            }
        }
    }
}
