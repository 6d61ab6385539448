/*
 * Shows the bill details of one red packet, identified by the RedId and ISend extras that launch()
 * sets. onCreate requests the details; getData and handlerData turn the JSON string into a bean,
 * and setNewData shows it as sent (minus sign, pay type, send time) or received (plus sign,
 * credited time). showRedResult then requests the packet itself and opens RedPacketResultActivity.
 * That screen uses currentRedType, fromName and fromPic, which were filled while the details were
 * loaded, so it relies on that earlier load; until then they stay "1", null and null.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.BillRedPackDetailBean;
import com.elveria.im.server.response.GetRedPackageResponse;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.widget.CircleImageView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * 账单-零钱-红包详情
 */

public class BillRedPackDetailActivity extends BaseActivity implements OnDataListener {
    /**
     * Request codes routed through doInBackground, onSuccess and onFailure.
     */
    private static final int GET_RED_DETAIL = 854;
    private static final int GET_RED = 855;
    private CircleImageView mIv_pic;
    private TextView mTv_amount;
    private TextView mTv_describe;
    private TextView mTv_status;
    private LinearLayout mLl_send_time;
    private TextView mTv_send_time;
    private LinearLayout mLl_payType;
    private TextView mTv_payType;
    private LinearLayout mLl_check_time;
    private TextView mTv_check_time;
    private TextView mTv_payProve;
    private String mRedId;
    private boolean mISend;
    private LinearLayout mLl_container;
    /**
     * Set to the parsed isGroup ("1" or "2") in setNewData, and parsed to an int when opening the
     * result screen.
     */
    private String currentRedType="1";
    private GetRedPackageResponse redResponse;
    /**
     * Sender shown on the result screen: from the JSON for received packets, from the "config"
     * preferences for sent ones.
     */
    private String fromPic,fromName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_pack_detail);
        mRedId = getIntent().getStringExtra("RedId");
        mISend = getIntent().getBooleanExtra("ISend", false);
        LoadDialog.show(mContext);
        request(GET_RED_DETAIL);
        initView();
        setTitle("账单详情");
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GET_RED_DETAIL:
                // The detail response is handled as a raw JSON String in onSuccess.
                return action.getBillRedPackDetail(mRedId, mISend);
            case GET_RED:
                return action.getRed(mRedId);
        }
        return null;
    }
    @Override
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss(mContext);
        if (result != null) {
            switch (requestCode) {
                case GET_RED_DETAIL:
                    // A null bean means unreadable data and shows an error. A non-200 code shows
                    // the server message, or the default text when that message is blank, and
                    // hides the container.
                    BillRedPackDetailBean data = getData((String) result);
                    if (data != null) {
                        if (data.getCode() != 200) {
                            String msg = getResources().getString(R.string.get_data_fail);
                            if (!StringUtil.isBlank(data.getMessage())) {
                                msg = data.getMessage();
                            }
                            NToast.shortToast(mContext, msg);
                            mLl_container.setVisibility(View.GONE);
                            return;
                        }
                        setNewData(data);

                    } else {
                        mLl_container.setVisibility(View.GONE);
                        NToast.shortToast(mContext, getResources().getString(R.string.get_data__error));
                    }
                    break;
                case GET_RED:
                    //跳转红包详情
                    redResponse=(GetRedPackageResponse)result;
                    // The response is kept in a field so goToRedResult can read it.
                    goToRedResult();

                    break;
            }

        } else {
            NToast.shortToast(mContext, "网络不给力");
        }

    }

    /**
     * Returns null if the top-level JSON has no "result" or "code" field, or if a code 200 detail
     * could not be read to its amount. isOut defaults to "2" when sending and "1" otherwise, and
     * handlerData may replace it with the server value.
     */
    private BillRedPackDetailBean getData(String result) {
        BillRedPackDetailBean data = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // "result" is read before "code", so a missing "result" throws here, the bean is never
            // created, and null is returned even for error responses.
            String databean=jsonObject.getString("result");
            int code = jsonObject.getInt("code");

            data = new BillRedPackDetailBean();
            data.setCode(code);
            data.setRedId(mRedId);
            // Default only; handlerData replaces it with the server's isOut.
            data.setIsOut(mISend?"2":"1");

            if (code != 200) {
                // If "message" is missing, the throw leaves a bean with a code but no message, and
                // onSuccess falls back to the default text.
                String message=jsonObject.getString("message");
                data.setMessage(message);
            } else {
               // handlerData catches its own JSONException, so a partly read detail leaves money
               // null and the bean is dropped.
               handlerData(databean,data);
               if (data.getMoney() == null) {
                   data = null;
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The "money" field holds a JSON string that is parsed a second time. isOut "1" reads the
     * other party as sender, and "2" takes the sender from the logged-in user's preferences.
     * isGroup "1" and "2" read different keys ("time" or "addtime", "money" or "allmoney"). Any
     * other isOut or isGroup value sets no money, so getData returns null.
     */
    private void handlerData(String result,BillRedPackDetailBean data) {
        try {
            JSONObject root=new JSONObject(result);
            String isOut=root.getString("isOut");
            String isGroup=root.getString("isGroup");
            String moneyData=root.getString("money");
            JSONObject jsonObject=new JSONObject(moneyData);

            data.setIsGroup(isGroup);
            data.setIsOut(isOut);
            if(isOut.equals("1")){
                if(isGroup.equals("1")){
                    String avatar=jsonObject.getString("avatar");
                    String money=jsonObject.getString("money");
                    String time=jsonObject.getString("time");
                    String nickName=jsonObject.getString("nickName");
                    String userId=jsonObject.getString("userId");

                    data.setTargetPic(avatar);
                    data.setMoney(money);
                    data.setInTime(time);
                    data.setTargetName(nickName);
                    data.setTargetId(userId);

                    fromName=nickName;
                    fromPic=avatar;

                }else if(isGroup.equals("2")){
                    // Group income records the group name as the target but sets no target
                    // picture; setNewData uses the group drawable instead.
                    String name=jsonObject.getString("groupName");
                    String money=jsonObject.getString("money");
                    String time=jsonObject.getString("addtime");

                    String nickname=jsonObject.getString("nickname");
                    String avatar=jsonObject.getString("avatar");

                    data.setTargetName(name);
                    data.setMoney(money);
                    data.setInTime(time);

                    fromName=nickname;
                    fromPic=avatar;
                }

            }else if(isOut.equals("2")){

                // Missing preferences fall back to "未知" as the name and an empty avatar.
                SharedPreferences sp=getSharedPreferences("config",MODE_PRIVATE);
                String minename=sp.getString("loginnickname","未知");
                String mineavatar=sp.getString("loginPortrait","");

                fromName=minename;
                fromPic=mineavatar;

                if(isGroup.equals("1")){
                    String addtime=jsonObject.getString("addtime");
                    String money=jsonObject.getString("allmoney");
                    String avatar=jsonObject.getString("avatar");
                    String name=jsonObject.getString("friendName");

                    data.setTargetPic(avatar);
                    data.setInTime(addtime);
                    data.setMoney(money);
                    data.setTargetName(name);

                }else if(isGroup.equals("2")){
                    String addtime=jsonObject.getString("addtime");
                    String money=jsonObject.getString("allmoney");
                    String avatar=jsonObject.getString("avatar");
                    String name=jsonObject.getString("groupName");

                    data.setTargetPic(avatar);
                    data.setInTime(addtime);
                    data.setMoney(money);
                    data.setTargetName(name);

                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

    }

    private void setNewData(BillRedPackDetailBean data) {
        mLl_container.setVisibility(View.VISIBLE);
        String money = data.getMoney();
        // Always two decimals through BigDecimal, for example "12.3" becomes "12.30" and "5"
        // becomes "5.00".
        DecimalFormat myformat = new DecimalFormat("#0.00");
        money = myformat.format(new BigDecimal(money));
        data.setMoney(money);
        String isGroup = data.getIsGroup();
        currentRedType=isGroup;
        // The layout follows the ISend extra, not the parsed isOut.
        if (mISend) {
            mTv_amount.setText("-" + money);
            mTv_status.setText("支付成功");
            mLl_check_time.setVisibility(View.GONE);
            mTv_payType.setText("零钱");
            mTv_send_time.setText(data.getInTime());

            // isGroup can only be "1" or "2" here, because any other value makes getData return
            // null.
            if(isGroup.equals("1")){
                ImageLoader.getInstance().displayImage(data.getTargetPic(), mIv_pic, SampleApplicationLike.getOptions());
                mTv_describe.setText("音信红包-发给\n" + data.getTargetName());
            }else if(isGroup.equals("2")){
                mIv_pic.setBackgroundResource(R.drawable.group_red_pic);
                mTv_describe.setText("音信红包-发到群--\n" + data.getTargetName());
            }

        } else {
            mTv_amount.setText("+" + money);
            mTv_status.setText("已存入零钱");
            mLl_payType.setVisibility(View.GONE);
            mLl_send_time.setVisibility(View.GONE);

            mTv_check_time.setText(data.getInTime());

            if(data.getIsGroup().equals("1")){
                ImageLoader.getInstance().displayImage(data.getTargetPic(), mIv_pic, SampleApplicationLike.getOptions());
                mTv_describe.setText("音信红包-来自\n" + data.getTargetName());
            }else if(isGroup.equals("2")){
                mIv_pic.setBackgroundResource(R.drawable.group_red_pic);
                mTv_describe.setText("音信红包-来自群\n" + data.getTargetName());
            }

        }
    }
    /**
     * Only a failed detail load hides the container; a failed GET_RED only closes the dialog after
     * the base handling.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        LoadDialog.dismiss(mContext);
        if (requestCode == GET_RED_DETAIL) {
            mLl_container.setVisibility(View.GONE);
            NToast.shortToast(mContext, getResources().getString(R.string.get_data_fail));
        }
    }
    /**
     * 初始化界面（控件无数据）
     */
    private void initView() {
        mIv_pic = findViewById(R.id.iv_pic);
        mTv_amount = findViewById(R.id.tv_amount);
        mTv_describe = findViewById(R.id.tv_describe);
        mTv_status = findViewById(R.id.tv_status);
        mTv_send_time = findViewById(R.id.tv_send_time);
        mTv_check_time = findViewById(R.id.tv_check_time);
        mTv_payProve = findViewById(R.id.tv_payProve);
        mTv_payType = findViewById(R.id.tv_payType);
        mLl_send_time = findViewById(R.id.ll_send_time);
        mLl_payType = findViewById(R.id.ll_payType);
        mLl_check_time = findViewById(R.id.ll_check_time);
        mLl_container = findViewById(R.id.ll_container);
    }

    /**
     * Starts this screen with the packet id and whether the current user sent it.
     */
    public static void launch(Context context, String redId, boolean ISend) {
        Intent intent = new Intent(context, BillRedPackDetailActivity.class);
        intent.putExtra("RedId", redId);
        intent.putExtra("ISend", ISend);
        context.startActivity(intent);
    }

    /**
     * Shows the loading dialog and requests the packet; onSuccess passes the response to
     * goToRedResult.
     */
    public void showRedResult(View view) {
        LoadDialog.show(mContext);
        request(GET_RED);
    }

    private void goToRedResult() {
        // Without a result body there is nothing to show, so only a toast appears.
        if(redResponse==null||redResponse.getResult()==null){
            NToast.shortToast(mContext,"红包详情缺少关键字段！");
            return;
        }
        try{
            GetRedPackageResponse.ResultBean result=redResponse.getResult();
            Intent intent=new Intent(mContext, RedPacketResultActivity.class);
            intent.putExtra("isoneself",mISend);
            intent.putExtra("data", redResponse);
            intent.putExtra("describe", CommonUtil.getString(result.getMsg()));
            // currentRedType must be numeric; a parse failure is caught below and reported as a
            // data error.
            intent.putExtra("type",Integer.parseInt(currentRedType));
            intent.putExtra("getmoney",""+result.getMoney());
            intent.putExtra("avatar",fromPic);
            intent.putExtra("nickname",fromName);
            startActivity(intent);
            // Replaces the default transition with slide-in and fade-out animations.
            overridePendingTransition(R.anim.slide_in,R.anim.fade_out);

        }catch (Exception e){
            e.printStackTrace();
            NToast.shortToast(mContext,"红包数据解析异常");
        }


    }
}
