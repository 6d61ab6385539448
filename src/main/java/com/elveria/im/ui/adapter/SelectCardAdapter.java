/*
 * Lists bank cards for selection, each row showing the bank name with the card number's last four
 * characters in brackets. The static cardName builds that label and is public, so other code can
 * show the same text for a selected card.
 */
package com.elveria.im.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.server.response.UserBanks;

import java.util.List;

/**
 * 选择银行卡列表：银行名(尾号)
 */
public class SelectCardAdapter extends BaseAdapter {

    private List<UserBanks.DataBean.ListBean> list;

    public SelectCardAdapter(List<UserBanks.DataBean.ListBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout's root is cast straight to TextView below, so that root must itself
            // be a TextView.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_card, parent, false);
        }
        ((TextView) convertView).setText(cardName(list.get(position)));
        return convertView;
    }

    public static String cardName(UserBanks.DataBean.ListBean bean) {
        // A bank named X with a number ending in 1234 gives X(1234); a number of four or fewer
        // characters appears whole.
        String no = bean.getCardNo();
        return bean.getBankName() + "(" + (no != null && no.length() > 4 ? no.substring(no.length() - 4) : no) + ")";
    }
}
