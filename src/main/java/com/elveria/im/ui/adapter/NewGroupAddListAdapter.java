/*
 * Adapter for join-group requests. Each row shows the applicant's name and avatar and the group
 * name, with agree and ignore buttons that report through OnItemButtonClick. Agree sends status 1
 * and ignore status 0, together with the row position, group id, applicant id and inviter name.
 * removeAll and addData change the data without notifying, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.elveria.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.db.AgreeAddGroupExtra;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 入群申请列表：申请人头像、名称、群名，同意/忽略
 */
public class NewGroupAddListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Owned by the adapter; addData copies in the elements, while getDataSet hands out this live
     * list.
     */
    private final List<AgreeAddGroupExtra> dataSet = new ArrayList<>();
    private OnItemButtonClick onItemButtonClick;

    public NewGroupAddListAdapter(Context context) {
        this.context = context;
    }

    public void removeAll() {
        dataSet.clear();
    }

    public void addData(List<AgreeAddGroupExtra> data) {
        // A null list is ignored, leaving the current rows as they are.
        if (data != null) {
            dataSet.addAll(data);
        }
    }

    public List<AgreeAddGroupExtra> getDataSet() {
        return dataSet;
    }

    public void setOnItemButtonClick(OnItemButtonClick onItemButtonClick) {
        this.onItemButtonClick = onItemButtonClick;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_new_addgroup, null);
        }
        final AgreeAddGroupExtra item = dataSet.get(position);
        ((TextView) convertView.findViewById(R.id.tv_applyname)).setText(item.getApplyName());
        ((TextView) convertView.findViewById(R.id.tv_groupname)).setText("申请加入 " + item.getGroupName());
        ImageLoader.getInstance().displayImage(item.getApplyAvatar(), (ImageView) convertView.findViewById(R.id.iv_apply), SampleApplicationLike.getOptions());
        // Listeners are set on every bind so a recycled row reports its current position and item,
        // not those of the row it last showed.
        convertView.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing when no listener is set.
                if (onItemButtonClick != null) {
                    onItemButtonClick.onButtonClick(position, item.getGid(), item.getApplyid(), item.getInviteName(), 1);
                }
            }
        });
        convertView.findViewById(R.id.btn_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemButtonClick != null) {
                    onItemButtonClick.onButtonClick(position, item.getGid(), item.getApplyid(), item.getInviteName(), 0);
                }
            }
        });
        return convertView;
    }

    public interface OnItemButtonClick {
        /**
         * status is 1 for agree and 0 for ignore; position is the row index in the data set.
         */
        boolean onButtonClick(int position, String gid, String applyid, String inviteName, int status);
    }
}
