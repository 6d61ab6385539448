/*
 * Shows the details of one money transfer, named by the "transId" extra, and lets its receiver
 * confirm it. onCreate shows a loading dialog and issues GET_TRANS_STATUS. doInBackground maps
 * each request code to a server call, and onSuccess and onFailure branch on the same code. A good
 * status response fills the views through setNewData, which also stores mFriendid and mUid. Except
 * for an unconfirmed incoming transfer, it writes a local TransAccountExtra record and posts a
 * chat refresh event. The accept button sends ACCEPT_TRANSACCOUNT, guarded by isLoading; success
 * switches the screen to the received state and writes the amount into the chat message extra and
 * the local record.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.db.TransAccountExtra;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.AcceptTransResponse;
import com.elveria.im.server.response.CheckTransStatusResponse;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * 处理转账消息
 */
public class CheckTransAccountActivity extends BaseActivity implements OnDataListener {
    private static final int GET_TRANS_STATUS = 842;//获取转账详细
    private static final int ACCEPT_TRANSACCOUNT = 841;//确认转账
    private String mTransId;
    private ImageView mIv_pic;
    private TextView mTv_describe, mTv_bz, mBtn_accept;
    private TextView mTv_amount;
    private TextView mTv_startTime, mTv_endTime;
    private TextView mTv_gotoWallet;
    private LinearLayout mLl_container;

    private String mUid, mFriendid;
    private View mV_divide;
    /**
     * True from acceptTrans until the accept request succeeds or fails; while set, taps on the
     * accept button only show a wait toast, so the transfer is never confirmed twice at once.
     */
    private boolean isLoading;
    /**
     * Filled only from the accept response; if that response has no data it stays 0.0, and "0.0"
     * is written into the message extra.
     */
    private double mAmount;
    /**
     * Defaults to 0 when the launching intent has no "messageId"; it names the chat message whose
     * extra is rewritten after acceptance.
     */
    private int mMessageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_trans_account);
        mTransId = getIntent().getStringExtra("transId");
        mMessageId = getIntent().getIntExtra("messageId", 0);
        initView();
        setTitle("转账详情");
        LoadDialog.show(mContext);
        // The result comes back in onSuccess or onFailure, and both dismiss the dialog shown
        // above.
        request(GET_TRANS_STATUS);


    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case ACCEPT_TRANSACCOUNT:
                return action.acceptTransAccount(mTransId);
            case GET_TRANS_STATUS:
                return action.getTransferNum(mTransId);
        }
        // An unknown code yields null, which onSuccess reports with the generic get_data_fail
        // toast.
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss(mContext);
        if (result != null) {
            switch (requestCode) {
                case GET_TRANS_STATUS:
                    CheckTransStatusResponse statusResponse = (CheckTransStatusResponse) result;
                    // The status call treats 200 as success, while the accept call below treats 0
                    // as success.
                    if (statusResponse.getCode() == 200) {
                        setNewData(statusResponse);
                    } else {
                        String responseMessage = statusResponse.getMsg();
                        String msg = "转账详情获取失败";
                        if (!StringUtil.isBlank(responseMessage)) msg = responseMessage;//这里用来取后台返回给我们的消息提示
                        NToast.shortToast(mContext, msg);
                    }

                    break;
                case ACCEPT_TRANSACCOUNT:
                    // Cleared before the result code is checked, so the button works again even
                    // when the server refuses.
                    isLoading = false;
                    AcceptTransResponse response = (AcceptTransResponse) result;
                    if (response.getCode() == 0) {
                        NToast.shortToast(mContext, "已确认收款，请到账单查看");
                        String update_time = null;
                        if (response.getData() != null) {
                            mAmount = response.getData().getAmount();
                            update_time = response.getData().getUpdate_time();
                        }
                        // A null update_time makes changeStatus fall back to the device's current
                        // time.
                        changeStatus(update_time);

                        try {
                            TransAccountExtra transDao = SealUserInfoManager.getInstance().getTransAccountByID(mTransId);
                            JSONObject mJsonObject;
                            // The JSON already stored for this transfer is reused, so keys written
                            // earlier, such as overTime, are kept and only amount is added or
                            // replaced. Invalid JSON throws into the catch below, which skips the
                            // message update, the local save and the refresh.
                            if (transDao != null)
                                mJsonObject = new JSONObject(CommonUtil.getString(transDao.getExtra()));
                            else {
                                mJsonObject = new JSONObject();
                            }
                            // The amount is stored as a string, e.g. mAmount 12.5 becomes
                            // "amount":"12.5".
                            String extraMsg = mJsonObject.put("amount", "" + mAmount).toString();
                            // Runs asynchronously; both callbacks only log, so a failed update is
                            // not shown to the user.
                            RongIM.getInstance().setMessageExtra(mMessageId, extraMsg, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    Log.e("extra", "onSuccess: " + aBoolean);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Log.e("extra", "onError: " + errorCode);
                                }
                            });
                            // mFriendid and mUid were set by the earlier setNewData call, which
                            // had to finish for the accept button to be visible at all.
                            TransAccountExtra transAccountExtra = new TransAccountExtra(mTransId, mTransId, CommonUtil.getString(mFriendid), CommonUtil.getString(mUid), "1", extraMsg);
                            SealUserInfoManager.getInstance().addTransAccountExtra(transAccountExtra);
                            EventBus.getDefault().post(new EventBusMSG.RefreshChatFragmentUI(null, -1));//更新消息
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        String msg = response.getMessage();
                        if (StringUtil.isBlank(msg)) msg = "确认收款失败";
                        NToast.shortToast(mContext, msg);
                    }
                    break;
            }
        } else {
            // Covers a null result for either request.
            NToast.shortToast(mContext, getResources().getString(R.string.get_data_fail));
        }


    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The parent handler runs first, then the dialog is closed.
        super.onFailure(requestCode, state, result);
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case GET_TRANS_STATUS:
                NToast.shortToast(mContext, "获取详情失败，请稍后再试！");
                break;
            case ACCEPT_TRANSACCOUNT:
                isLoading = false;
                NToast.shortToast(mContext, "确认收款失败，请稍后再试！");
                break;
        }
    }

    /**
     * Status is read as: blank means pending, "10" means received, "20" means timed out and
     * returned; any other value leaves the icon and text unchanged but still syncs the local
     * record.
     */
    private void setNewData(CheckTransStatusResponse statusResponse) {
        CheckTransStatusResponse.MessageBean data = statusResponse.getMessage();
        String status = data.getStatus();
        String uid = data.getUid();
        double amount = data.getAmount();
        String addTime = data.getAddTime();
        String updateTime = data.getUpdateTime();
        //转账金额 保留两位小数
        DecimalFormat myformat = new DecimalFormat("#0.00");
        // The double goes through its string form into BigDecimal and is shown with two decimals
        // using DecimalFormat's default half-even rounding, e.g. 12.5 gives "12.50" and 0.125
        // gives "0.12".
        String amounts = myformat.format(new BigDecimal("" + amount));
        mLl_container.setVisibility(View.VISIBLE);
        mTv_amount.setText("¥" + amounts);
        mTv_startTime.setText("转账时间：" + (StringUtil.isBlank(addTime) ? "未知" : addTime));
        // isMine is true when the transfer's sender is the logged-in user; it decides which side's
        // wording and buttons appear.
        boolean isMine = CommonUtil.getString(uid).equals(RongIM.getInstance().getCurrentUserId());//转账发送者
        boolean shouldUpdateChatView = true;
        boolean isoverTime = false;
        if (StringUtil.isBlank(status)) {
            if (isMine) {
                mIv_pic.setBackgroundResource(R.drawable.wait_accept);
                mTv_bz.setVisibility(View.VISIBLE);
                mTv_describe.setText("待确认收款");
            } else {
                mIv_pic.setBackgroundResource(R.drawable.wait_accept);
                mTv_bz.setVisibility(View.VISIBLE);
                mBtn_accept.setVisibility(View.VISIBLE);
                mTv_describe.setText("待确认收款");
                // Only the receiver of a pending transfer skips the sync below; its local record
                // is written once it accepts, in onSuccess.
                shouldUpdateChatView = false;
            }

        } else if (status.equals("10")) {
            // Only the receiver gets the link to the wallet.
            mTv_gotoWallet.setVisibility(isMine ? View.GONE : View.VISIBLE);
            mTv_describe.setText(isMine ? "对方已收款" : "已收款");
            mIv_pic.setBackgroundResource(R.drawable.accept);
            mTv_endTime.setText("收款时间：" + (StringUtil.isBlank(updateTime) ? "未知" : updateTime));
        } else if (status.equals("20")) {
            mIv_pic.setBackgroundResource(R.drawable.trans_over_time);
            mTv_describe.setText("超时未领取，已退回原账户");
            // Carried into the overTime key of the stored extra JSON.
            isoverTime = true;
        }
        mFriendid = data.getFriendid();
        mUid = data.getUid();
        if (shouldUpdateChatView) {
            //同步本地转账记录并刷新聊天界面
            boolean haveGet = false;
            TransAccountExtra daoData = null;
            try {
                daoData = SealUserInfoManager.getInstance().getTransAccountByID(mTransId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (daoData != null) {
                // The sync is skipped only when a local record exists and the server status is
                // "1".
                haveGet = CommonUtil.getString(data.getStatus()).equals("1");
            }
            if (!haveGet) {
                // With no local record, extra stays "" and the record is saved with an empty
                // extra; a JSON parse failure also leaves "".
                TransAccountExtra transDao = SealUserInfoManager.getInstance().getTransAccountByID(mTransId);
                String extra = "";
                if (transDao != null) {
                    try {
                        JSONObject mJsonObject;
                        if (StringUtil.isBlank(transDao.getExtra())) {
                            mJsonObject = new JSONObject();
                        } else
                            mJsonObject = new JSONObject(CommonUtil.getString(transDao.getExtra()));
                        // E.g. status "20" with stored extra {"amount":"5.0"} gives
                        // {"amount":"5.0","overTime":"true"}.
                        extra = mJsonObject.put("overTime", isoverTime ? "true" : "false").toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                TransAccountExtra transAccountExtra = new TransAccountExtra(mTransId, mTransId, CommonUtil.getString(mFriendid), CommonUtil.getString(mUid), "1", extra);
                SealUserInfoManager.getInstance().addTransAccountExtra(transAccountExtra);
                EventBus.getDefault().post(new EventBusMSG.RefreshChatFragmentUI(null, -1));//更新消息
            }
        }
    }


    /**
     * 已收款更新UI
     */
    private void changeStatus(String receiveTime) {
        // Applies the received state locally without fetching the status again.
        mIv_pic.setBackgroundResource(R.drawable.accept);
        mTv_describe.setText("已收款");
        mBtn_accept.setVisibility(View.GONE);
        mTv_gotoWallet.setVisibility(View.VISIBLE);
        mTv_bz.setVisibility(View.GONE);
        mV_divide.setVisibility(View.VISIBLE);
        //没有收款时间则使用当前时间
        if (StringUtil.isBlank(receiveTime)) {
            //当前时间
            Date d = new Date();
            //实例化一个日期格式化对象，并指定格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //格式化当前日期
            String endTime = sdf.format(d);
            // The fallback is formatted in the device's default time zone, so it may differ from
            // the server's update time.
            receiveTime = endTime;
        }


        mTv_endTime.setText("收款时间：" + receiveTime);
    }


    private void initView() {
        mIv_pic = findViewById(R.id.iv_pic);
        mTv_describe = findViewById(R.id.tv_describe);
        mTv_amount = findViewById(R.id.tv_amount);
        mTv_bz = findViewById(R.id.tv_bz);
        mTv_startTime = findViewById(R.id.tv_startTime);
        mTv_endTime = findViewById(R.id.tv_endTime);
        mTv_gotoWallet = findViewById(R.id.tv_gotoWallet);
        mV_divide = findViewById(R.id.v_divide);
        mBtn_accept = findViewById(R.id.btn_accept);
        mLl_container = findViewById(R.id.ll_container);
        //确认收款
        mBtn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoading stops a second accept request while one is still pending.
                if (!isLoading)
                    acceptTrans();
                else
                    NToast.shortToast(mContext, "请等待数据返回！");
            }
        });
        //去钱包
        mTv_gotoWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.doubleClick()) return;
                gotoWallet();
            }
        });
    }

    /**
     * Both extras are read back in onCreate; messageId must be the chat message that carries this
     * transfer.
     */
    public static void launch(Context context, String transId, int messageId) {
        Intent intent = new Intent(context, CheckTransAccountActivity.class);
        intent.putExtra("transId", transId);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }

    /**
     * 确认收款
     */
    public void acceptTrans() {
        // The flag is set before the request is queued, so a tap made before the result arrives is
        // rejected.
        LoadDialog.show(mContext);
        isLoading = true;
        request(ACCEPT_TRANSACCOUNT);
    }

    /**
     * 去钱包
     */
    public void gotoWallet() {
        // Always opens the wallet of the logged-in user, whichever side sent the transfer.
        MyWalletActivity.launch(this, RongIM.getInstance().getCurrentUserId());
    }
}
