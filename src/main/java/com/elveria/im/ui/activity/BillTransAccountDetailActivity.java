/*
 * Shows the details of one money transfer, looked up by its transfer id. launch puts the id into
 * the intent, and onCreate reads it, shows a loading dialog and sends request GET_TRANS_DETAIL,
 * which doInBackground turns into action.getTransAccountDetail. onSuccess and onFailure both
 * dismiss the dialog. They then either hide the detail container and show a toast, or pass the
 * response to setNewData to fill the views. The transfer's direction comes from comparing the
 * response's uid with the current RongIM user id, and it drives the counterpart shown, the amount
 * sign and whether the payment-type rows appear.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.TransDetailResponse;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.CircleImageView;
import io.rong.imlib.model.UserInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.jsoup.helper.StringUtil;

public class BillTransAccountDetailActivity extends BaseActivity  implements OnDataListener{
    private TextView mTv_account;
    private TextView mTv_amount;
    private TextView mTv_status;
    private TextView mTv_trans_time;
    private TextView mTv_payProve;
    private CircleImageView mIv_pic;
    private TextView mTv_remark;
    private TextView mTv_check_time;
    private TextView mTv_pay_type;
    private LinearLayout mLl_container;
    /**
     * Only request code this activity sends; doInBackground, onSuccess and onFailure all switch on
     * this value.
     */
    private static final int GET_TRANS_DETAIL = 854;
    private String mTransId;
    /**
     * Label views paired with the mTv_ value views; setNewData toggles only mPay_type and
     * mCheck_time, in step with their values.
     */
    private TextView mRemark;
    private TextView mStatus;
    private TextView mTrans_time;
    private TextView mCheck_time;
    private TextView mPay_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_trans_account_detail);
        // Null if the activity is started without this extra; launch always sets it.
        mTransId = getIntent().getStringExtra("transId");
        LoadDialog.show(mContext);
        request(GET_TRANS_DETAIL);
        initView();
        setTitle("账单详情");
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GET_TRANS_DETAIL:
                // The response object reaches onSuccess as result; any other request code yields
                // null.
                return action.getTransAccountDetail(mTransId);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss(mContext);
        // A null result only toasts and leaves the container's visibility as it was.
        if (result != null) {
            switch (requestCode) {
                case GET_TRANS_DETAIL:
                    TransDetailResponse data = (TransDetailResponse) result;
                    if (data != null) {
                        // A nonzero code means failure; the server message is shown when it is not
                        // blank, otherwise the get_data_fail string.
                        if (data.getCode() != 0) {
                            String errorMsg = getResources().getString(R.string.get_data_fail);
                            if (!StringUtil.isBlank(data.getMessage())) {
                                errorMsg = data.getMessage();
                            }
                            mLl_container.setVisibility(View.GONE);
                            NToast.shortToast(mContext,errorMsg);
                        } else {
                            setNewData(data);
                        }
                    } else {
                        mLl_container.setVisibility(View.GONE);
                        NToast.shortToast(mContext,getResources().getString(R.string.get_data__error));
                    }
                    break;
            }
        } else {
            NToast.shortToast(mContext,"网络不给力");
        }
    }

    private void setNewData(TransDetailResponse data) {
        TransDetailResponse.DataBean dataBean = data.getData();
        String friendid = dataBean.getFriendid();
        String friendname = dataBean.getFriendname();
        String uid = dataBean.getUid();
        String realname = dataBean.getRealname();
        double amount = dataBean.getAmount();
        // The amount goes through its string form into BigDecimal before two-decimal formatting,
        // e.g. 12.5 becomes "12.5" and then "12.50", and 0.1 becomes "0.10"; the "#0" keeps a
        // leading zero.
        DecimalFormat myformat = new DecimalFormat("#0.00");
        String allMoney = myformat.format(new BigDecimal(amount + ""));
        mLl_container.setVisibility(View.VISIBLE);

        mTv_remark.setText(StringUtil.isBlank(dataBean.getRemark()) ? "音信转账" : dataBean.getRemark());
        mTv_trans_time.setText(StringUtil.isBlank(dataBean.getAddTime()) ? "未知" : dataBean.getAddTime());

        String targetId = null;
        String targetIdName = null;
        // If the record's uid is the current user, this side sent the money, so the counterpart is
        // the friend fields; otherwise it is the sender's uid and realname.
        boolean isMeSend = CommonUtil.getString(uid).equals(RongIM.getInstance().getCurrentUserId());
        if (isMeSend)
        {
            targetId = friendid;
            targetIdName = friendname;
        } else {
            targetId = uid;
            targetIdName = realname;
        }
        // The avatar comes only from RongUserInfoManager's lookup; with no user info or no
        // portrait URI the image view is left untouched.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        if (userInfo != null) {
            if (userInfo.getPortraitUri() != null) {
                ImageLoader.getInstance().displayImage(CommonUtil.getString(userInfo.getPortraitUri().toString()), mIv_pic);
            }
        }
        String transTypeStr = "";
        if (isMeSend) {	//我是发送方
            transTypeStr = "转给";
        }else{
            transTypeStr = "来自";
        }
        mTv_account.setText("转账-" + transTypeStr + targetIdName);
        // A sent transfer of 12.5 shows "-12.50"; a received one shows "+12.50".
        mTv_amount.setText((isMeSend ? "-" : "+") + allMoney);
        // Payment-type label and value are visible only to the sender.
        mTv_pay_type.setVisibility(isMeSend ?View.VISIBLE:View.GONE);
        mTv_pay_type.setText("零钱");
        mPay_type.setVisibility(isMeSend ?View.VISIBLE:View.GONE);

        //确认收款
        String status = dataBean.getStatus();
        String statusStr = "未知";
        // Blank status gives the unconfirmed text, "10" the confirmed text, "20" the
        // returned-to-original-account text; any other value keeps the default unknown text.
        if (StringUtil.isBlank(status)) {
            statusStr = "未确认收款";
        }else if (status.equals("10")) {
            statusStr = "已确认收款";
        }else if (status.equals("20")) {
            statusStr = "长时间未收款，已退回原账户";
        }
        mTv_status.setText(statusStr);
        String updateTime = dataBean.getUpdateTime();
        // The check-time label and value are hidden together when updateTime is blank.
        mTv_check_time.setVisibility(StringUtil.isBlank(updateTime) ? View.GONE : View.VISIBLE);
        mCheck_time.setVisibility(StringUtil.isBlank(updateTime) ? View.GONE : View.VISIBLE);
        mTv_check_time.setText(CommonUtil.getString(updateTime));
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case GET_TRANS_DETAIL:
                // The container is hidden and the generic get_data_fail message is shown
                // regardless of state.
                mLl_container.setVisibility(View.GONE);
                NToast.shortToast(mContext,getResources().getString(R.string.get_data_fail));
                break;
        }
    }

    /**
     * Binds every view field; each id must exist in activity_bill_trans_account_detail.
     */
    private void initView() {
        mIv_pic = findViewById(R.id.iv_pic);
        mTv_account = findViewById(R.id.tv_account);
        mTv_amount = findViewById(R.id.tv_amount);
        mTv_status = findViewById(R.id.tv_status);
        mTv_remark = findViewById(R.id.tv_remark);
        mTv_trans_time = findViewById(R.id.tv_trans_time);
        mTv_check_time = findViewById(R.id.tv_check_time);
        mTv_payProve = findViewById(R.id.tv_payProve);
        mStatus = findViewById(R.id.status);
        mRemark = findViewById(R.id.remark);
        mTrans_time = findViewById(R.id.trans_time);
        mCheck_time = findViewById(R.id.check_time);
        mLl_container = findViewById(R.id.ll_container);
        mPay_type = findViewById(R.id.pay_type);

        mTv_pay_type = findViewById(R.id.tv_pay_type);
    }


    /**
     * Static entry point that packs transId under the key onCreate reads.
     */
    public static void launch(Context context,String transId) {
        Intent intent = new Intent(context, BillTransAccountDetailActivity.class);
        intent.putExtra("transId",transId);
        context.startActivity(intent);
    }
}
