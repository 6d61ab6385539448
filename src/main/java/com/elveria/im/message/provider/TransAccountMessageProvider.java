/*
 * Renders money-transfer messages in the chat list and opens a transfer detail screen on tap.
 * bindView reads the content, the sent time and a locally stored transfer record looked up by
 * transfer id. From these it picks the text, the background for received or not-yet-received
 * transfers, and left or right alignment by whether the current user sent it. onItemClick copies
 * the tapped content into instance fields and launches the check screen only while the IM
 * connection is up and a transfer id exists. newView's ViewHolder tag is what bindView reads back.
 */
package com.elveria.im.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.db.TransAccountExtra;
import com.elveria.im.message.TransAccountMessage;
import com.elveria.im.ui.activity.CheckTransAccountActivity;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * 自定义转账消息
 * */
@ProviderTag(messageContent = TransAccountMessage.class, showReadState = true)
public class TransAccountMessageProvider extends IContainerItemProvider.MessageProvider<TransAccountMessage> {
    /**
     * These fields are overwritten on each tap by onItemClick, so they hold values from the most
     * recent tap, not from any particular row.
     */
    private String mAmount;
    private String mTransId;
    private String mExtra;
    private String mFromid;
    private String mFriendId;
    private String mPayProve;

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.tt_transferaccount_item, null);
        ViewHolder holder = new ViewHolder();
        holder.content_layout = view.findViewById(R.id.content_layout);
        holder.tv_money = view.findViewById(R.id.tv_money);
        holder.tv_extra = view.findViewById(R.id.tv_extra);
        holder.tv_time = view.findViewById(R.id.tv_time);
        holder.top_area = view.findViewById(R.id.top_area);
        holder.bottom_area = view.findViewById(R.id.bottom_area);
        // bindView casts this tag back to ViewHolder.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, final int position, final TransAccountMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (content != null) {
            String amount = content.getAmount();  //转账金额
            //转账说明
            if (CommonUtil.getString(amount).isEmpty()) {
                viewHolder.tv_extra.setVisibility(View.GONE);
            } else {
                viewHolder.tv_extra.setVisibility(View.GONE);
            }
            //时间
            try {
                // The time is formatted as yyyy-MM-dd HH:mm and split on the space, so only the
                // HH:mm part is shown, e.g. "14:05". Any exception, including from a null message,
                // falls back to the unknown-time text.
                long sentTime = message.getSentTime();
                String timeFormat = CommonUtil.transferLongToDate("yyyy-MM-dd HH:mm",sentTime);
                String[] times = timeFormat.split(" ");
                if (times.length > 1) {
                    viewHolder.tv_time.setText(CommonUtil.getString(times[1]));
                } else {
                    viewHolder.tv_time.setText("未知时间");
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.tv_time.setText("未知时间");
            }

            //背景以及方位
            String fromid = CommonUtil.getString(content.getFromid());
            boolean isMine = fromid.equals(RongIM.getInstance().getCurrentUserId());

            //是否已经接收过 true 已经接收 false没接收
            boolean isget = false;
            TransAccountExtra transAccountExtra = null;
            try {
                transAccountExtra = SealUserInfoManager.getInstance().getTransAccountByID(content.getTransId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (transAccountExtra != null){
                isget = CommonUtil.getString(transAccountExtra.getStatus()).equals("1");
            }
            if (isMine) {

                // For the sender, a non-blank extra on the content is shown as is in place of the
                // formatted amount.
                if (!StringUtil.isBlank(content.getExtra())){
                    viewHolder.tv_money.setText(content.getExtra());//转账给对方XXX元
                }else{
                    // #0.00 keeps at least one integer digit and exactly two decimals, so 5 shows
                    // as 5.00, .5 as 0.50, and 12.345 rounds half-even to 12.34.
                    DecimalFormat myformat = new DecimalFormat("#0.00");
                    // A missing, empty or non-numeric amount shows the text without an amount.
                    try {
                        BigDecimal blanceBig = new BigDecimal(CommonUtil.getString(content.getAmount()));
                        String str = myformat.format(blanceBig);
                        viewHolder.tv_money.setText("转账给对方" + str + "元");//转账给对方XXX元
                    } catch (NumberFormatException e) {
                        viewHolder.tv_money.setText("转账给对方");
                    }
                }

                viewHolder.content_layout.setGravity(Gravity.RIGHT);
                if (isget){
                    viewHolder.top_area.setBackgroundResource(R.drawable.transaccount_mine_isget);
                }else{
                    viewHolder.top_area.setBackgroundResource(R.drawable.transaccount_mine);
                }
                // Sender rows give the bottom area a 6dp right margin, and received rows a 6dp
                // left margin, matching the bubble's side. The cast requires the bottom area's
                // parent to be a RelativeLayout, and getDimension's pixel value is truncated to
                // int.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.bottom_area.getLayoutParams();
                int margin_6dp = (int)v.getContext().getResources().getDimension(R.dimen.dp_6);
                params.setMargins(0,0,margin_6dp,0);
                viewHolder.bottom_area.setLayoutParams(params);
            } else {

                // For received transfers, a non-blank extra on the UIMessage is JSON carrying the
                // received amount. Otherwise the text comes from the stored record's extra JSON,
                // or a please-confirm prompt when there is no record.
                String extra = message.getExtra();
                if (StringUtil.isBlank(extra)) {
                    if (transAccountExtra != null){
                        String storedExtra = transAccountExtra.getExtra();
                        // A record whose extra has no parsable amount shows the please-confirm
                        // prompt instead of a received amount.
                        try {
                            JSONObject jsonObject = new JSONObject(storedExtra);
                            String receivedAmount = jsonObject.getString("amount");
                            DecimalFormat myformat = new DecimalFormat("#0.00");
                            BigDecimal blanceBig = new BigDecimal(CommonUtil.getString(receivedAmount));
                            String str = myformat.format(blanceBig);
                            viewHolder.tv_money.setText("成功收款" + str + "元");
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.tv_money.setText("您收到一笔转账请确认！");
                        }

                        //转账已超过确认时间
                        try {
                            JSONObject jsonObject = new JSONObject(storedExtra);
                            String overTime = jsonObject.getString("overTime");
                            if (!StringUtil.isBlank(overTime) && overTime.equals("true")){
                                viewHolder.tv_money.setText("转账超过确认时间（过期）");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        viewHolder.tv_money.setText("您收到一笔转账请确认！");
                    }
                }else {
                    // Only JSON and number errors are caught here. The fallback text reports the
                    // payment as received, without an amount.
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        String receivedAmount = jsonObject.getString("amount");
                        DecimalFormat myformat = new DecimalFormat("#0.00");
                        BigDecimal blanceBig = new BigDecimal(CommonUtil.getString(receivedAmount));
                        String str = myformat.format(blanceBig);
                        viewHolder.tv_money.setText("成功收款" + str + "元");
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        viewHolder.tv_money.setText("您已成功收款");
                    }
                }

                viewHolder.content_layout.setGravity(Gravity.LEFT);
                if (isget){
                    viewHolder.top_area.setBackgroundResource(R.drawable.transaccount_other_isget);
                }else{
                    viewHolder.top_area.setBackgroundResource(R.drawable.transaccount_other);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.bottom_area.getLayoutParams();
                int margin_6dp = (int)v.getContext().getResources().getDimension(R.dimen.dp_6);
                params.setMargins(margin_6dp,0,0,0);
                viewHolder.bottom_area.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, final TransAccountMessage content, UIMessage message) {
        // When doubleClick returns true, the tap is ignored.
        if (CommonUtil.doubleClick()) {
            return;
        }
        // Without a CONNECTED status, the user only gets a toast about the chat server connection.
        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {  //connected
            mFriendId = content.getFriendId();
            mAmount = content.getAmount();
            mExtra = content.getExtra();
            mFromid = content.getFromid();
            mPayProve = content.getPayProve();
            try {
                mTransId = content.getTransId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A blank transfer id shows a toast asking both users to update instead of opening the
            // detail screen. Otherwise CheckTransAccountActivity gets the id and the message id.
            if (StringUtil.isBlank(mTransId)) {
                NToast.shortToast(view.getContext(), "请双方用户更新至最新版本，再次进行转账操作！");
            } else {
                CheckTransAccountActivity.launch(view.getContext(), CommonUtil.getString(mTransId),message.getMessageId());
            }
        }else{
            NToast.shortToast(view.getContext(), "聊天服务器连接失败");
        }
    }

    @Override
    public void onItemLongClick(View view, int position, TransAccountMessage content, UIMessage message) {
        // Long press only writes a log line; no action follows.
        Log.e("tag","onItemLongClick:");
    }

    /**
     * Holds views looked up once in newView, so bindView does not search the layout again.
     */
    private static class ViewHolder {
        LinearLayout content_layout;
        TextView tv_money;
        TextView tv_extra;
        TextView tv_time;
        RelativeLayout top_area;
        RelativeLayout bottom_area;
    }

    /**
     * Both summary overloads return the same fixed transfer label, regardless of amount or
     * direction.
     */
    @Override
    public Spannable getContentSummary(TransAccountMessage data) {
        return new SpannableString("[转账消息]");
    }

    @Override
    public Spannable getContentSummary(Context context, TransAccountMessage data) {
        return new SpannableString("[转账消息]");
    }
}
