/*
 * Shows group manager portraits in a RecyclerView, one item per GroupMember in the given list.
 * Each holder looks up its image view once. Binding loads the member's portrait URI through the
 * shared ImageLoader, using the application's display options.
 */
package com.elveria.im.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.db.GroupMember;
import com.elveria.im.ui.widget.SelectableRoundedImageView;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupManagerAdapter  extends RecyclerView.Adapter{

    /**
     * Held by reference; a null list yields zero items.
     */
    private ArrayList<GroupMember> managerList;

    public GroupManagerAdapter(ArrayList<GroupMember> list){
        super();
        this.managerList=list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groupmanager,null);
        return new GroupManagerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupManagerHolder)holder).setData(position);
    }

    @Override
    public int getItemCount() {
        return managerList==null?0:managerList.size();
    }

    private class GroupManagerHolder extends RecyclerView.ViewHolder{

        SelectableRoundedImageView ivhead;

        public GroupManagerHolder(View view) {
            super(view);
            ivhead=view.findViewById(R.id.header);
        }

        public void setData(int position) {
           // The portrait URI is turned into a string and handed to ImageLoader, which loads it
           // into ivhead asynchronously. A recycled holder simply receives the new request for its
           // new position.
           ImageLoader.getInstance().displayImage(managerList.get(position).getPortraitUri().toString(),ivhead, SampleApplicationLike.getOptions());
        }
    }
}
