/*
 * Shows the wallet home screen's function tiles in a RecyclerView, each with an icon resource and
 * a name taken from a NativeWalletBean. A click on a tile reports its position to the single
 * onItemClick listener, which the host sets through setonItemClick. The list is kept as passed in,
 * so the host calls RecyclerView's notify methods after changing it.
 */
package com.elveria.im.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.model.NativeWalletBean;

import java.util.ArrayList;

/**
 * 钱包首页功能格子
 */
public class WalletRecyclerAdapter extends RecyclerView.Adapter<WalletRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<NativeWalletBean> mList;
    /**
     * Read when a tile is clicked, not when it is bound, so it may be set or replaced after the
     * tiles are shown.
     */
    private onItemClick mListener;

    public WalletRecyclerAdapter(Context context, ArrayList<NativeWalletBean> list) {
        mContext = context;
        mList = list;
    }

    public void setonItemClick(onItemClick listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wallet_func, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NativeWalletBean bean = mList.get(position);
        holder.iv_icon.setImageResource(bean.getIcon());
        holder.tv_name.setText(bean.getName());
        // A new click listener is attached on each bind, replacing the one left from the view's
        // earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is looked up at click time, so it reflects moves since binding;
                    // RecyclerView gives NO_POSITION (-1) if the item was removed meanwhile.
                    mListener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return mList == null ? 0 : mList.size();
    }

    public interface onItemClick {
        void onItemClickListener(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
