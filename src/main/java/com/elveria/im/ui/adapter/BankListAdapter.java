/*
 * Fills a ListView with one card row per saved bank card, showing the bank name, a masked number,
 * a card-type label, a background colour and a bank icon. getView inflates a row only when no
 * recycled one is offered, keeps its child views in a ViewHolder stored as the view's tag, and on
 * every call rebinds each field from the list entry at that position. Every field is therefore set
 * on every path, so a recycled row never keeps the previous card's values.
 */
package com.elveria.im.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.server.response.UserBanks;
import com.elveria.im.utils.CommonUtil;

import java.util.List;

public class BankListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. A null list makes getCount report zero rows, so getView is
     * then never asked for a row.
     */
    private final List<UserBanks.DataBean.ListBean> data;

    public BankListAdapter(List<UserBanks.DataBean.ListBean> objects) {
        data = objects;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id belongs to a position and not to a card; it
        // changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available: inflate the layout, look up its
        // children once, and keep them on the view's tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banklist, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_bankname = convertView.findViewById(R.id.tv_bankname);
            viewHolder.tv_banktype = convertView.findViewById(R.id.tv_banktype);
            viewHolder.tv_banknum = convertView.findViewById(R.id.tv_banknum);
            viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
            viewHolder.container = convertView.findViewById(R.id.container);
            convertView.setTag(viewHolder);
        } else {
            // Recycled row: the holder stored when the row was first inflated is reused, and every
            // field below overwrites what the previous card left.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserBanks.DataBean.ListBean listBean = data.get(position);
        viewHolder.tv_bankname.setText(CommonUtil.getString(listBean.getBankName()));
        // Stays empty unless the number has more than four characters. For example, a 16-character
        // number gives its characters 12 to 15, shown after the three masked groups.
        String lastNum = "";

        // Only the last four digits are shown; shorter numbers show nothing
        String cardNo = listBean.getCardNo();
        if (cardNo != null) {
            int length = cardNo.length();
            if (length > 4) {
                lastNum = cardNo.substring(length - 4, length);
            }
        }
        viewHolder.tv_banknum.setText("**** **** **** " + lastNum);
        // Card type 1 and card type 2 each get their own label; any other value keeps this default
        // label.
        String bankType = "未知";
        if (listBean.getCardType() == 1) {
            bankType = "储蓄卡";
        } else if (listBean.getCardType() == 2) {
            bankType = "信用卡";
        }
        viewHolder.tv_banktype.setText(bankType);
        // Color.parseColor throws on a malformed or empty string; the row then takes the
        // layout's grey instead of keeping a recycled card's colour.
        try {
            viewHolder.container.setCardBackgroundColor(Color.parseColor(CommonUtil.getString(listBean.getColor())));
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.container.setCardBackgroundColor(parent.getResources().getColor(R.color.gray_backgroud));
        }
        // Remains 0 when the bank id matches no case below, and is passed to setImageResource as
        // is.
        int resource = 0;

        // A string switch: each id from "18" to "37" picks one bundled drawable. The id must not
        // be null, because a switch on a null String throws NullPointerException.
        switch (listBean.getBankId()) {
            case "37":
                resource = R.drawable.hangzhoubank;
                break;
            case "36":
                resource = R.drawable.jianshebank;
                break;
            case "35":
                resource = R.drawable.gonshangbank;
                break;
            case "34":
                resource = R.drawable.nongyebank;
                break;
            case "33":
                resource = R.drawable.zhongguobank;
                break;
            case "32":
                resource = R.drawable.zhaoshangbank;
                break;
            case "31":
                resource = R.drawable.youzhengbank;
                break;
            case "30":
                resource = R.drawable.zhonxinbank;
                break;
            case "29":
                resource = R.drawable.guangdabank;
                break;
            case "28":
                resource = R.drawable.jiaotongbank;
                break;
            case "27":
                resource = R.drawable.xinyebank;
                break;
            case "26":
                resource = R.drawable.minshengbank;
                break;
            case "25":
                resource = R.drawable.pinganbank;
                break;
            case "24":
                resource = R.drawable.guangfabank;
                break;
            case "23":
                resource = R.drawable.beijinbank;
                break;
            case "22":
                resource = R.drawable.huaxiabank;
                break;
            case "21":
                resource = R.drawable.pufabank;
                break;
            case "20":
                resource = R.drawable.shanghaibank;
                break;
            case "19":
                resource = R.drawable.ningbobank;
                break;
            case "18":
                resource = R.drawable.qitabank;
                break;
            default:
                break;
        }
        // The icon is set on every bind, even to 0, so the drawable left by the previous card is
        // replaced.
        viewHolder.iv_pic.setImageResource(resource);
        return convertView;
    }

    /**
     * Caches the five child views of one row; getView stores it as the row view's tag.
     */
    public final static class ViewHolder {
        TextView tv_bankname;
        TextView tv_banktype;
        TextView tv_banknum;
        ImageView iv_pic;
        CardView container;
    }
}
