/*
 * Lists the locally stored group-join requests and lets the user ignore or agree to each one.
 * Ignoring deletes the row, its stored record and its SYSTEM conversation at once. Agreeing saves
 * the row's position and ids in fields, then calls request(AGREE_Group); doInBackground reads
 * those fields, and onSuccess removes the same row when the server answers with code 200. The
 * handlerClick flag blocks all further clicks from an agree call until onSuccess or onFailure
 * clears it. Half a second after creation, every SYSTEM conversation's unread status is cleared.
 */
package com.elveria.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.db.AgreeAddGroupExtra;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.AgreeGroupMemberResponse;
import com.elveria.im.ui.adapter.NewGroupAddListAdapter;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 *
 *群验证申请列表
 */
public class ApplyAddGroupListActivity extends BaseActivity implements NewGroupAddListAdapter.OnItemButtonClick {
    /**
     * Request code that separates the agree call from base-class requests in doInBackground and
     * onSuccess.
     */
    private static final int AGREE_Group = 12;
    private List<AgreeAddGroupExtra> data;
    private ListView shipListView;
    private NewGroupAddListAdapter adapter;
    private TextView nodata;
    private String applyid = "";
    private String gid = "";
    private String inviteName;
    /**
     * Row position saved by an agree click and read back in onSuccess to delete that same row.
     */
    private int index;//当前选中position
    private String targetMsgID;
    private String msgId;
    private int currentPosition;
    /**
     * True from an agree click until onSuccess or onFailure runs; while it is true, onButtonClick
     * ignores both agree and ignore clicks.
     */
    private boolean handlerClick;//是否正在点击操作（确认或者忽略）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_addgrouplist);
        initView();

        data = SealUserInfoManager.getInstance().getAllAddGroupExtra();

        // The empty-state view is shown for a null or empty list; nothing in this class hides it
        // again.
        if (data == null || data.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        }

        targetMsgID = getIntent().getStringExtra("targetMsgID");
        msgId = getIntent().getStringExtra("msgId");

        adapter = new NewGroupAddListAdapter(mContext);
        shipListView.setAdapter(adapter);
        // The adapter is emptied before filling, so it holds only the list just loaded.
        adapter.removeAll();
        adapter.addData(data);
        adapter.notifyDataSetChanged();
        adapter.setOnItemButtonClick(this);

        // Runs once, 500 ms after posting, and clears the unread status of each SYSTEM
        // conversation; errors are ignored.
        shipListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 清除系统会话（群验证）的未读状态
                RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {

                        if(conversations!=null&&conversations.size()>0){

                            for(Conversation c:conversations){
                                RongIM.getInstance().clearMessagesUnreadStatus(c.getConversationType(), c.getTargetId(), null);
                            }



                        }

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                },Conversation.ConversationType.SYSTEM);
            }
        },500);
    }

    protected void initView() {
        setTitle(R.string.new_addgroup);
        shipListView = findViewById(R.id.shiplistview);
        nodata = findViewById(R.id.isData);
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Other request codes are left to the base class.
        if (requestCode != AGREE_Group) {
            return super.doInBackground(requestCode, id);
        }
      // Uses the gid, applyid and inviteName stored by the most recent agree click.
      return action.agreeGroupjoin(CommonUtil.getString(gid),  CommonUtil.getString(applyid),CommonUtil.getString(inviteName));
    }


    @Override
    public void onSuccess(int requestCode, Object result) {
        // The flag is cleared first, so clicks work again even for a null result or a non-200
        // code.
        handlerClick=false;
        LoadDialog.dismiss(ApplyAddGroupListActivity.this);
        if (result != null) {
            if (requestCode == AGREE_Group) {
                AgreeGroupMemberResponse afres=(AgreeGroupMemberResponse)result;

                // Code 200 shows "agreed", then removes the stored record, the SYSTEM conversation
                // whose target is the item id, and the list row. Any other code shows the server
                // message.
                if(afres.getCode()==200){
                    NToast.shortToast(ApplyAddGroupListActivity.this, "已同意");

                    // Any exception here, such as an out-of-range index, is only logged, and the
                    // toast has already been shown.
                    try{

                        // msgid and id are read before remove(index), because removing shifts
                        // later rows down.
                        SealUserInfoManager.getInstance().deleteAddGroupExtra(adapter.getDataSet().get(index).getMsgid());
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.SYSTEM, adapter.getDataSet().get(index).getId());

                        adapter.getDataSet().remove(index);
                        adapter.notifyDataSetChanged();
                        if (adapter.getDataSet().size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    NToast.shortToast(this, CommonUtil.getString(afres.getMessage()));
                }
            }
        } else {
            NToast.shortToast(ApplyAddGroupListActivity.this, "操作失败，请稍后再试!");
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Resets the flag so the user can try the agree call again.
        LoadDialog.dismiss(ApplyAddGroupListActivity.this);
        NToast.shortToast(this, "操作失败，请稍后再试!");
        handlerClick=false;
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroy();

    }

    @Override
    public boolean onButtonClick(int position, String gid, String applyid, String inviteName, int status) {
        if(!handlerClick){
            if (status == 0) {
                try{
                    //相当于忽略，需要删除直接调用这个逻辑
                    handlerClick=false;
                    // Same removal steps as the agree path, but using the clicked position
                    // directly.
                    SealUserInfoManager.getInstance().deleteAddGroupExtra(adapter.getDataSet().get(position).getMsgid());
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.SYSTEM, adapter.getDataSet().get(position).getId());
                    adapter.getDataSet().remove(position);
                    adapter.notifyDataSetChanged();
                    if (adapter.getDataSet().size() == 0) {
                        nodata.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    NToast.shortToast(mContext,"忽略失败，请稍后再试！");
                }
            } else {
                // The flag and loading dialog are set before the request, and the arguments go
                // into fields because doInBackground receives only the request code and an id.
                handlerClick=true;
                LoadDialog.show(mContext);
                index = position;
                this.applyid = applyid;
                this.gid = gid;
                this.inviteName = inviteName;

                request(AGREE_Group);
            }
        }

        return false;
    }

}
