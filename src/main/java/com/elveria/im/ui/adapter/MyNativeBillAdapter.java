/*
 * Lists wallet bill records in a RecyclerView, one row per record; addAll appends further pages
 * and setNewData replaces the contents. Binding maps each record's numeric type to a title, an
 * icon, an income or expense direction and an optional icon tint. It then fills an extra caption
 * from either the record's status or its name field, depending on the type. Each bound row
 * forwards taps to an optional ItemClickListener with its position. dataResource is shared by all
 * three data methods and may be the very list the caller passed in.
 */
package com.elveria.im.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.server.response.MyBillListBean;
import com.elveria.im.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class MyNativeBillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * May be null until data arrives, and getItemCount then reports zero. When the list exists,
     * addAll and setNewData change it in place, so the caller's list changes with it.
     */
    private List<MyBillListBean.DataBean> dataResource;
    private ItemClickListener mListener;


    public MyNativeBillAdapter(List<MyBillListBean.DataBean> data, Context context) {
        dataResource = data;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_mybilllist, null);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ViewHolder) viewHolder).setData(position);
    }

    @Override
    public int getItemCount() {
        return dataResource == null ? 0 : dataResource.size();
    }

    /**
     * Appends a page of records. When no list exists yet, the given list becomes the data itself;
     * otherwise its records are copied onto the end. The whole list is then redrawn.
     */
    public void addAll(List<MyBillListBean.DataBean> dataBeans) {
        if (dataResource == null) {
            dataResource = dataBeans;
        } else {
            dataResource.addAll(dataBeans);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents but keeps the same list object when one exists, then redraws
     * everything.
     */
    public void setNewData(List<MyBillListBean.DataBean> dataBeans) {
        if (dataResource != null) {
            dataResource.clear();
            dataResource.addAll(dataBeans);
        } else {
            dataResource = dataBeans;
        }
        notifyDataSetChanged();
    }

    public List<MyBillListBean.DataBean> getAllData() {
        // Returns the live list, or a fresh empty list when there is no data; that empty list is
        // not kept, so adding to it changes nothing here.
        return dataResource == null ? new ArrayList<>() : dataResource;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic;
        TextView tv_money;
        TextView tv_type;
        TextView tv_title;
        TextView tv_title_extra;
        TextView tv_date;
        RelativeLayout rl_container;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_title_extra = itemView.findViewById(R.id.tv_title_extra);
            tv_date = itemView.findViewById(R.id.tv_date);
            rl_container = itemView.findViewById(R.id.rl_container);
        }

        public void setData(final int position) {
            MyBillListBean.DataBean dataBean = dataResource.get(position);
            // Defaults for a type outside 1 to 8: icon resource 0, the default title, no tint and
            // the expense direction.
            int resource = 0;
            String type = "未知";
            // needBeRed decides whether the icon background gets the theme tint; only types 5, 6
            // and 8 set it.
            boolean needBeRed = false;
            // flag marks income: it chooses the direction label, the money colour and the plus or
            // minus sign.
            boolean flag = false;
            switch (dataBean.getType()) {
                case 1:
                    type = "充值";
                    flag = true;
                    needBeRed = false;

                    resource = R.drawable.chonzhi_icon;
                    break;
                case 2:
                    type = "提现";
                    flag = false;
                    needBeRed = false;

                    resource = R.drawable.tixian_icon;
                    break;
                case 3:
                    type = "发送红包";
                    flag = false;
                    needBeRed = false;

                    resource = R.drawable.honbao_out_icon;
                    break;
                case 4:
                    type = "收到红包";
                    needBeRed = false;
                    flag = true;
                    resource = R.drawable.honbao_in_icon;
                    break;
                case 5:
                    type = "转账支出";
                    flag = false;
                    needBeRed = true;
                    resource = R.drawable.zhuanzhangout_icon;
                    break;
                case 6:
                    type = "转账收入";
                    flag = true;
                    needBeRed = true;
                    resource = R.drawable.zhuanzhangin_icon;
                    break;
                case 7:
                    type = "未领取红包退款";
                    needBeRed = false;
                    flag = true;
                    resource = R.drawable.honbao_back_icon;
                    break;
                case 8:
                    type = "未确认转账退款";
                    needBeRed = true;
                    flag = true;
                    resource = R.drawable.zhuanzhang_back_icon;
                    break;
            }
            iv_pic.setImageResource(resource);
            // Both branches are needed because holders are recycled: clearing the tint stops a row
            // from keeping the tint of the record bound before it. Below Lollipop the tint is left
            // untouched.
            if (needBeRed) {
                ColorStateList aStateList = mContext.getResources().getColorStateList(R.color.theme_yellow);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iv_pic.setBackgroundTintList(aStateList);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iv_pic.setBackgroundTintList(null);
                }
            }

            tv_title.setText(type);
            String myType = flag ? "收入" : "支出";
            tv_type.setText(myType);
            tv_date.setText(CommonUtil.getString(dataBean.getUpdateTime()));
            tv_money.setTextColor(flag ? mContext.getResources().getColor(R.color.notifycountmsg) : Color.GRAY);
            // For example, an income record with amount 10 shows +10 in the notify colour, and an
            // expense record with amount 10 shows -10 in grey.
            tv_money.setText((flag ? "+" : "-") + dataBean.getMonney());
            String tv2String = "";
            // Types 7, 1 and 2 use the record status as the caption. Statuses 0 to 3 each have a
            // label, and any other status leaves the caption empty.
            if (dataBean.getType() == 7 || dataBean.getType() == 1 || dataBean.getType() == 2) {
                int status = dataBean.getStatus();
                tv2String = "";
                if (status == 2) {
                    tv2String = "(已完成)";
                } else if (status == 0) {
                    tv2String = "(处理中)";
                } else if (status == 1) {
                    tv2String = "(进行中)";
                } else if (status == 3) {
                    tv2String = "(已取消)";
                }
                tv_title_extra.setText(tv2String);
            } else if (dataBean.getType() == 4) {
                String from = "";
                // A name yields something only if it contains a space. The part before the first
                // space is taken, and if that part holds 【, the segment after the first 【 is kept
                // instead. For example, A【B C gives A【B, then B.
                if (!StringUtil.isBlank(dataBean.getBandName())) {
                    String name = dataBean.getBandName();
                    if (name.contains(" ")) {
                        String[] split = name.split(" ");
                        from = split[0];
                    }
                    if (from.contains("【")) {
                        from = from.split("【")[1];
                    }
                }
                tv_title_extra.setText(StringUtil.isBlank(from) ? "" : ("来自 " + from));
            } else {
                // Every other type shows the extracted name with no prefix, using the same rule as
                // type 4.
                String from = "";
                if (!StringUtil.isBlank(dataBean.getBandName())) {
                    String name = dataBean.getBandName();
                    if (name.contains(" ")) {
                        String[] split = name.split(" ");
                        from = split[0];
                    }
                    if (from.contains("【")) {
                        from = from.split("【")[1];
                    }
                }
                tv_title_extra.setText(from);
            }

            // A new listener is set on every bind, so a reused holder reports the position of the
            // record it now shows, captured when it was bound.
            rl_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.getItem(position);
                    }
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface ItemClickListener {
        void getItem(int position);
    }
}
