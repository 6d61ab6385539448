/*
 * Lets the user pick group members to promote to manager. launch passes the current managers as an
 * Intent extra; onCreate reads them and fetches the members of SealConst.CurrentGroupId, and
 * onSuccess keeps only members whose role is not 0 and who are not already managers. Taps toggle
 * ids in selectIds, which the adapter reads to tick the check boxes, and the header button submits
 * them if the total stays within MAX_MANAGER. After a successful add it appends the ids to the
 * shared manager id list, posts only the newly added managers on EventBus and closes.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.constant.SealConst;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.GetGroupMemberResponse;
import com.elveria.im.server.response.GroupManagerListBean;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加群管理员：列出当前群中还不是管理员的成员，多选后提交，最多5个管理员
 */
public class AddGroupManagerActivity extends BaseActivity {
    /**
     * Request codes passed to request(); doInBackground, onSuccess and onFailure switch on them to
     * tell the member fetch from the add.
     */
    private static final int GET_MEMBER = 213;
    private static final int ADD_MANAGER = 214;
    /**
     * Applies to the total after the add: existing managers plus selected members must not exceed
     * it, so 3 existing and 3 selected makes 6 and is refused.
     */
    private static final int MAX_MANAGER = 5;
    /**
     * Cast from the Serializable extra and used without a null check for the size test and the id
     * set, so launch must be given a list.
     */
    private ArrayList<GroupManagerListBean.ResultBean> managers;
    private List<GetGroupMemberResponse.ResultEntity> members = new ArrayList<>();
    /**
     * Ids toggled by row taps; sent as they are to addGroupManager and also used to pick the new
     * managers out of the reply.
     */
    private ArrayList<String> selectIds = new ArrayList<>();
    private MemberAdapter mAdapter;
    private TextView nodata;

    /**
     * Entry point: callers pass the managers they already hold so this screen can exclude them and
     * enforce the cap.
     */
    public static void launch(Context context, ArrayList<GroupManagerListBean.ResultBean> data) {
        Intent intent = new Intent(context, AddGroupManagerActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_groupmanager);
        setleftTitle("添加管理员");
        managers = (ArrayList<GroupManagerListBean.ResultBean>) getIntent().getSerializableExtra("data");
        nodata = findViewById(R.id.tv_nodata);
        ListView listView = findViewById(R.id.lv_member);
        mAdapter = new MemberAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // remove returns false when the id was not selected, and only then is it added, so
                // one tap selects a member and the next tap clears it.
                String userId = members.get(position).getId();
                if (!selectIds.remove(userId)) {
                    selectIds.add(userId);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        setRightTv("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, empty selection first and then the cap; only when both pass
                // is the loading dialog shown and the add sent.
                if (selectIds.isEmpty()) {
                    NToast.shortToast(mContext, "请选择成员");
                } else if (managers.size() + selectIds.size() > MAX_MANAGER) {
                    NToast.shortToast(mContext, "管理员最多" + MAX_MANAGER + "个");
                } else {
                    LoadDialog.show(mContext);
                    request(ADD_MANAGER);
                }
            }
        });
        LoadDialog.show(mContext);
        request(GET_MEMBER);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GET_MEMBER:
                // The group comes from the static SealConst.CurrentGroupId, which
                // ConversationActivity sets when a group chat opens, not from this intent.
                return action.getGroupMember(SealConst.CurrentGroupId);
            case ADD_MANAGER:
                return action.addGroupManager(SealConst.CurrentGroupId, selectIds);
        }
        // Unknown codes fall through to the base class, which returns null.
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Dismissed before branching so every success path, including a non-200 code, closes the
        // dialog.
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case GET_MEMBER:
                GetGroupMemberResponse memberResponse = (GetGroupMemberResponse) result;
                if (memberResponse.getCode() == 200) {
                    // Existing manager ids are collected into a set so each member check is a
                    // single lookup.
                    Set<String> managerIds = new HashSet<>();
                    for (GroupManagerListBean.ResultBean bean : managers) {
                        managerIds.add(bean.getAdminId());
                    }
                    // Cleared before refilling so a repeated fetch does not duplicate rows.
                    members.clear();
                    if (memberResponse.getResult() != null) {
                        for (GetGroupMemberResponse.ResultEntity member : memberResponse.getResult()) {
                            // 排除群主和已是管理员的成员
                            if (member.getRole() != 0 && !managerIds.contains(member.getId())) {
                                members.add(member);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // The empty text shows when every member was filtered out or the result was
                    // null.
                    nodata.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    NToast.shortToast(mContext, CommonUtil.getString(memberResponse.getMessage()));
                }
                break;
            case ADD_MANAGER:
                GroupManagerListBean addResponse = (GroupManagerListBean) result;
                if (addResponse.getCode() == 200) {
                    // 服务器返回添加后的全部管理员，只发出新加的
                    ArrayList<GroupManagerListBean.ResultBean> added = new ArrayList<>();
                    // Example: with a and b selected and a reply listing managers x, a and b,
                    // added ends up holding a and b only.
                    for (GroupManagerListBean.ResultBean bean : addResponse.getResult()) {
                        if (selectIds.contains(bean.getAdminId())) {
                            added.add(bean);
                        }
                    }
                    // Updated only when the shared list already exists; a null list is left null.
                    if (SealConst.groupManagerIdList != null) {
                        SealConst.groupManagerIdList.addAll(selectIds);
                    }
                    NToast.shortToast(mContext, "添加成功");
                    // Receivers get just the new managers tagged with the add flag, not the full
                    // list the server returned.
                    EventBus.getDefault().post(new EventBusMSG.updateManagerInfo(added, EventBusMSG.updateManagerInfo.addManaager));
                    finish();
                } else {
                    NToast.shortToast(mContext, CommonUtil.getString(addResponse.getMessage()));
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        LoadDialog.dismiss(mContext);
        // Overrides the base handler entirely, so no-network and server errors alike show this
        // request's own message instead of the base's per-state toasts.
        NToast.shortToast(mContext, requestCode == GET_MEMBER ? "获取群成员失败" : "添加失败");
    }

    /**
     * Reads members and selectIds straight from the activity, so every change to either must be
     * followed by notifyDataSetChanged.
     */
    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // No stable ids; the position stands in as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused; name, check state and image are all set again
                // below so a reused row never keeps a previous member's data.
                convertView = View.inflate(parent.getContext(), R.layout.item_add_groupmanager, null);
            }
            GetGroupMemberResponse.ResultEntity member = members.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(member.getDisplayName()) ? member.getNickname() : member.getDisplayName());
            ((CheckBox) convertView.findViewById(R.id.cb_select)).setChecked(selectIds.contains(member.getId()));
            // The portrait loads through ImageLoader with the app-wide display options.
            ImageLoader.getInstance().displayImage(member.getPortraitUri(), (ImageView) convertView.findViewById(R.id.iv_pic), SampleApplicationLike.getOptions());
            return convertView;
        }
    }
}
