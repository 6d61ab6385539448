/*
 * Fills a ListView row for each entry of a red packet's claim list, showing avatar, nickname,
 * claim time and amount, and marks one row as the best claim. getView inflates the given layout
 * only for a new row view and caches its child views in a ViewHolder tag. Scrolled-out rows are
 * therefore rebound instead of inflated again. The list, the row layout and the best-claim index
 * are all fixed at construction.
 */
package com.elveria.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.server.response.GetRedPackageResponse;
import com.elveria.im.utils.CommonUtil;

import io.rong.imageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 红包领取详情列表: 头像、昵称、领取时间、金额, 群红包标出手气最佳
 */
public class RedPacketdetailsAdapter extends BaseAdapter {
    private Context context;
    private int layoutRes;
    private List<GetRedPackageResponse.ResultBean.RedDataBean> data;
    /**
     * Whether any row may carry the best-claim badge; when false, bestPosition has no effect.
     */
    private boolean showBest;
    /**
     * Index into data of the row that shows tv_best; it must match exactly, so an index outside
     * the list shows no badge at all.
     */
    private int bestPosition;

    public RedPacketdetailsAdapter(Context context, int layoutRes, List<GetRedPackageResponse.ResultBean.RedDataBean> data, boolean showBest, int bestPosition) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.data = data;
        this.showBest = showBest;
        this.bestPosition = bestPosition;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holds the cached child views so findViewById runs only once per inflated row.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.iv_pic = convertView.findViewById(R.id.iv_pic);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_best = convertView.findViewById(R.id.tv_best);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GetRedPackageResponse.ResultBean.RedDataBean bean = data.get(position);
        ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.iv_pic, SampleApplicationLike.getOptions());
        holder.tv_name.setText(CommonUtil.getString(bean.getNickName()));
        holder.tv_time.setText(CommonUtil.getString(bean.getTime()));
        // Always two decimals with at least one integer digit, so 3 shows as 3.00元 and 0.5 as
        // 0.50元.
        holder.tv_money.setText(new DecimalFormat("#0.00").format(bean.getMoney()) + "元");
        // Visibility is set both ways because a recycled row view keeps whatever the previous row
        // left.
        holder.tv_best.setVisibility(showBest && position == bestPosition ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_pic;
        TextView tv_name, tv_time, tv_money, tv_best;
    }
}
