/*
 * Lists the user's saved items in a ListView, one row per MyCollectBean. Each row shows the
 * sender's name and avatar, which are packed into one field, and then either a text body or a
 * picture, chosen by the prefix of the item's text. Tapping a picture opens BigImageActivity with
 * that single image. A long press on the row is passed, with its position and view, to an optional
 * ItemLongListener.
 */
package com.elveria.im.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elveria.im.R;
import com.elveria.im.server.response.MyCollectBean;
import com.elveria.im.ui.activity.BigImageActivity;
import com.elveria.im.ui.widget.SelectableRoundedImageView;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.GlideUtil;

import io.rong.imkit.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MycollectAdapter extends BaseAdapter {
    /**
     * Replaced as a whole by setData; a null list yields zero rows.
     */
    private List<MyCollectBean> data;
    private final Context context;
    private ItemLongListener itemlonglistener;

    public MycollectAdapter(Context context, List<MyCollectBean> data) {
        this.data = data;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CollectHolder viewHolder;
        // First use of a row: inflate it and cache its children in a CollectHolder on the view's
        // tag; later calls reuse that holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mycollect, null);
            viewHolder = new CollectHolder();
            viewHolder.rela_collect = convertView.findViewById(R.id.rela_collect);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.iv_content = convertView.findViewById(R.id.iv_content);
            viewHolder.iv_user = convertView.findViewById(R.id.iv_user);
            viewHolder.tv_content = convertView.findViewById(R.id.tv_content);
            viewHolder.time = convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CollectHolder) convertView.getTag();
        }
        // A final copy of the row view, because the anonymous long-click listener below must refer
        // to it.
        final View finalConvertView = convertView;
        // The sender field packs the name and the avatar URL, separated by the literal |pic:|. For
        // example, name|pic:|url gives name and url. Without the separator only the name is set,
        // and the avatar view keeps whatever it showed before.
        final String[] split = data.get(position).getSendName().split("\\|pic:\\|");
        viewHolder.time.setText(data.get(position).getAddTime());
        viewHolder.tv_name.setText(CommonUtil.getString(split[0]));
        if (split.length > 1) {
            GlideUtil.Load(context, CommonUtil.getString(split[1]), viewHolder.iv_user);
        }
        final String text = data.get(position).getText();


        // Text items carry a txt: prefix and picture items a pic: prefix; each branch shows one
        // content view and hides the other.
        if (text.startsWith("txt:")) {
            viewHolder.tv_content.setVisibility(View.VISIBLE);
            Spanned span;
            try {
                // Everything after the "txt:" prefix is parsed as JSON and escaped before being
                // wrapped in HTML; a parse failure blanks the text.
                span = Html.fromHtml("<big><font color=\"#000000\">" + Html.escapeHtml(String.valueOf(JSON.parse(text.substring("txt:".length())))) + "</font> </big> ");
                viewHolder.tv_content.setText(span);

            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.tv_content.setText("");
            }
            viewHolder.iv_content.setVisibility(View.GONE);
        } else if (text.startsWith("pic:")) {
            viewHolder.tv_content.setVisibility(View.GONE);
            // Cleared as well as hidden, so a recycled text row leaves no old text behind.
            viewHolder.tv_content.setText("");
            viewHolder.iv_content.setVisibility(View.VISIBLE);
            // Splitting on pic: leaves an empty first element, so pic:url gives url at index 1. A
            // bare pic: gives a single element and loads nothing.
            if (text.split("pic:").length > 1) {
                GlideUtil.Load(context, CommonUtil.getString(text.split("pic:")[1]), viewHolder.iv_content);
            }
            // Set again on every bind, so a click always opens the current row's picture; the URL
            // is extracted again when the click happens.
            viewHolder.iv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (text.split("pic:").length > 1) {
                        ArrayList<String> piclist = new ArrayList<>();
                        piclist.add(CommonUtil.getString(text.split("pic:")[1]));
                        Intent intent = new Intent(context, BigImageActivity.class);
                        intent.putStringArrayListExtra("piclist", piclist);
                        context.startActivity(intent);
                    }

                }
            });
        }

        viewHolder.rela_collect.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemlonglistener != null) {
                    itemlonglistener.getItem(position, finalConvertView);
                }

                // Returning false reports the long press as not consumed by this listener.
                return false;
            }
        });

        return convertView;
    }

    public List<MyCollectBean> getData() {
        return data;
    }

    /**
     * Only swaps the reference; the list is not redrawn until the caller calls
     * notifyDataSetChanged.
     */
    public void setData(List<MyCollectBean> dataBean) {
        this.data = dataBean;
    }

    public interface ItemLongListener {
        void getItem(int position, View view);
    }

    public void setItemLongListener(ItemLongListener itemlonglistener) {
        this.itemlonglistener = itemlonglistener;
    }

    /**
     * Row view cache for getView, stored as the row's tag.
     */
    public static class CollectHolder {
        RelativeLayout rela_collect;
        TextView tv_name;
        CircleImageView iv_user;
        TextView tv_content;
        TextView time;
        SelectableRoundedImageView iv_content;
    }
}
