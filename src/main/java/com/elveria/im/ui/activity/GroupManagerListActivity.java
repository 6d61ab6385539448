/*
 * Lists a group's administrators, at most five, and lets the user add or remove them. onCreate
 * copies the list passed in by launch into mData, replaces admin names with the friend's display
 * name or name where the admin is a friend, and shows the owner's name and picture. A long press
 * stores the chosen admin's id and row in delManagerId and delPosition and opens a confirm dialog;
 * confirming issues request CANCELGROUPMANAGER, which doInBackground turns into a delete call for
 * SealConst.CurrentGroupId. On a response code of 200, onSuccess removes that admin from
 * SealConst.groupManagerIdList and mData and posts an update over EventBus. The activity is also
 * subscribed to EventBus from onCreate until onDestroy, and picks up admins added on the add
 * screen through onEventMainThread.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.constant.SealConst;
import com.elveria.im.db.Friend;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.GroupManagerListBean;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.SelectableRoundedImageView;
import com.elveria.im.utils.NToast;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.utilities.PromptPopupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class GroupManagerListActivity extends BaseActivity implements OnDataListener {

    /**
     * Backs the adapter and drives the "n/5" count and the add row; it is null until onCreate
     * creates it after initView.
     */
    private ArrayList<GroupManagerListBean.ResultBean> mData;
    private static final int CANCELGROUPMANAGER = 212;
    private ManagerAdapter mManagerAdapter;
    private TextView groupowner_name;
    private TextView tv_managercount;
    private ImageView groupowner_header;
    /**
     * delManagerId and delPosition are set on each long press and read later by doInBackground and
     * onSuccess, so a second long press before the response arrives replaces the first choice.
     */
    private String delManagerId;
    private int delPosition;
    private ListView listview;
    private RelativeLayout add_manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupmanagerlist);
        // initView attaches the adapter before mData exists; getCount returns 0 for a null list,
        // so this order does not crash.
        initView();
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        mData = new ArrayList<>();
        // launch always puts this list under "data"; if the extra were missing, addAll would throw
        // on the null.
        ArrayList<GroupManagerListBean.ResultBean> tmpData = (ArrayList<GroupManagerListBean.ResultBean>) getIntent().getSerializableExtra("data");
        mData.addAll(tmpData);
        List<Friend> friends = SealUserInfoManager.getInstance().getFriends();
        // Admins are indexed by id; the map holds the same objects as mData, so renaming a map
        // entry renames the list entry too. If two entries share an id, only the last one is
        // indexed.
        HashMap<String, GroupManagerListBean.ResultBean> tmp = new HashMap<>();
        for (int i = 0; i < mData.size(); i++) {
            GroupManagerListBean.ResultBean bean = mData.get(i);
            tmp.put(bean.getAdminId(), bean);
        }
        for (int i = 0; i < friends.size(); i++) {
            Friend friend = friends.get(i);
            if (tmp.containsKey(friend.getUserId())) {
                // jsoup's isBlank treats null and whitespace-only text as blank, so in those cases
                // the friend's plain name is used.
                tmp.get(friend.getUserId()).setAdminName(StringUtil.isBlank(friend.getDisplayName()) ? friend.getName() : friend.getDisplayName());
            }
        }
        ImageLoader.getInstance().displayImage(url, groupowner_header, SampleApplicationLike.getOptions());
        groupowner_name.setText(name);
        // Refreshes the list now that mData has been filled after the adapter was attached.
        if (mManagerAdapter != null) {
            mManagerAdapter.notifyDataSetChanged();
        }
        // With 3 admins the label reads "(3/5)" and the add row stays visible; at 5 or more the
        // add row is hidden.
        tv_managercount.setText("管理员(" + mData.size() + "/5)");
        add_manager.setVisibility(mData.size() >= 5 ? View.GONE : View.VISIBLE);
        add_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayList.clone is a shallow copy, so the add screen gets its own list but
                // shares the same admin objects.
                ArrayList<GroupManagerListBean.ResultBean> tmpdata = (ArrayList<GroupManagerListBean.ResultBean>) mData.clone();

                AddGroupManagerActivity.launch(GroupManagerListActivity.this, tmpdata);
            }
        });

        // Registration comes last in onCreate and is undone in onDestroy; without the unregister
        // the bus would keep a reference to the closed activity.
        EventBus.getDefault().register(this);

    }

    private void initView() {
        setleftTitle("管理员");
        groupowner_name = findViewById(R.id.groupowner_name);
        tv_managercount = findViewById(R.id.tv_managercount);
        groupowner_header = findViewById(R.id.groupowner_header);
        listview = findViewById(R.id.listview);
        add_manager = findViewById(R.id.add_manager);
        mManagerAdapter = new ManagerAdapter();
        listview.setAdapter(mManagerAdapter);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added to the list, so the clicked position indexes mData
                // directly.
                delManagerId = mData.get(position).getAdminId();
                delPosition = position;
                showPopDialog();
                return false;
            }
        });
    }


    private class ManagerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_groupmanager_andname, null);
                viewHolder = new GroupViewHolder();
                viewHolder.image = convertView.findViewById(R.id.iv_pic);
                viewHolder.name = convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            // A friend's current display name or name wins over the stored adminName; admins who
            // are not friends keep the adminName from the list.
            Friend friendByID = SealUserInfoManager.getInstance().getFriendByID(mData.get(position).getAdminId());
            String adminName = mData.get(position).getAdminName();
            if (friendByID != null) {
                adminName = StringUtil.isBlank(friendByID.getDisplayName()) ? friendByID.getName() : friendByID.getDisplayName();
            }
            viewHolder.name.setText(adminName);
            ImageLoader.getInstance().displayImage(mData.get(position).getAdminUrl(), viewHolder.image, SampleApplicationLike.getOptions());
            return convertView;
        }


    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case CANCELGROUPMANAGER:
                // The returned response is passed to onSuccess with the same request code; any
                // other code returns null.
                return action.delGroupManager(SealConst.CurrentGroupId, delManagerId);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        LoadDialog.dismiss(this);
        switch (requestCode) {
            case CANCELGROUPMANAGER:
                NormalResponse delManager = (NormalResponse) result;
                // Code 200 is treated as success; for any other code the server's message is
                // shown.
                if (delManager.getCode() == 200) {
                    NToast.shortToast(mContext, "删除成功");
                    try {
                        // The id is removed from the shared static list and the row from mData by
                        // its stored position; an exception here is caught, so the count label and
                        // the update event still go out.
                        SealConst.groupManagerIdList.remove(delManagerId);
                        mData.remove(delPosition);
                        mManagerAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tv_managercount.setText("管理员(" + mData.size() + "/5)");
                    // Other subscribers receive the shortened list; this activity also receives
                    // the event, but its own handler acts only on "addManaager".
                    EventBus.getDefault().post(new EventBusMSG.updateManagerInfo(mData, "delManaager"));
                    // Here the five-admin limit is checked against the size of
                    // SealConst.groupManagerIdList, not mData.
                    add_manager.setVisibility(SealConst.groupManagerIdList.size() >= 5 ? View.GONE : View.VISIBLE);
                } else {
                    NToast.shortToast(mContext, delManager.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Every failure of this request shows the same delete-failure toast, whatever the state
        // code.
        NToast.shortToast(mContext, "删除失败");
    }

    private class GroupViewHolder {
        SelectableRoundedImageView image;
        TextView name;
    }

    /**
     * The list is passed as a Serializable extra under "data", and the name and picture URL under
     * "name" and "url", which are the keys onCreate reads back.
     */
    public static void launch(Context mContext, String g_name, String url, ArrayList<GroupManagerListBean.ResultBean> mData) {
        Intent intent = new Intent(mContext, GroupManagerListActivity.class);
        intent.putExtra("data", mData);
        intent.putExtra("name", g_name);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * The "onEventMainThread" name is the bus's convention for delivering this event on the UI
     * thread, so the views can be updated here directly.
     */
    public void onEventMainThread(EventBusMSG.updateManagerInfo bean) {
        if (bean != null) {
            if (bean.updatetype.equals("addManaager")) {
                if (bean.data != null && bean.data.size() != 0) {
                    boolean isContain = false;
                    HashMap<String, GroupManagerListBean.ResultBean> tmp = new HashMap<>();
                    for (int i = 0; i < mData.size(); i++) {
                        GroupManagerListBean.ResultBean manager = mData.get(i);
                        tmp.put(manager.getAdminId(), manager);
                    }
                    // Only the first admin in the event is checked: for a list [A, B], an event
                    // [C] appends C and the label shows 3/5, while an event [A] adds nothing and
                    // just refreshes.
                    if (!tmp.containsKey(bean.data.get(0).getAdminId())) {
                        isContain = false;
                    } else {
                        isContain = true;
                    }

                    if (!isContain) {
                        mData.addAll(bean.data);
                        mManagerAdapter.notifyDataSetChanged();
                        tv_managercount.setText("管理员(" + mData.size() + "/5)");
                        add_manager.setVisibility(mData.size() >= 5 ? View.GONE : View.VISIBLE);
                    } else {
                        mManagerAdapter.notifyDataSetChanged();
                        tv_managercount.setText("管理员(" + mData.size() + "/5)");
                        add_manager.setVisibility(mData.size() >= 5 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        }
    }

    private void showPopDialog() {
        PromptPopupDialog.newInstance(mContext,
                getString(R.string.cancel_groupmanager))
                .setLayoutRes(R.layout.cancel_groupmanager)
                .setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {

                    @Override
                    public void onPositiveButtonClicked() {
                        // Only the positive button sends the delete request; dismissing the dialog
                        // leaves the list unchanged.
                        request(CANCELGROUPMANAGER);
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
