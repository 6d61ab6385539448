/*
 * Lists blacklisted users and removes one after a long press and a confirmation. onCreate binds
 * the views, and requestData asks SealUserInfoManager for the blacklist. Its callback posts a
 * message to Myhandler with arg1 1 when the list is non-empty and stored in allBlackList, or 2
 * when it is null or empty, so the empty-state view is shown. On 1, handleMessage builds the
 * adapter. Confirming removal stores the user id and position in fields, then
 * request(REMOVE_BLACK) runs removeFromBlackList. On success the row is dropped from the shared
 * list, the local cache entry is deleted and "update_friend" is broadcast.
 */
package com.elveria.im.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.server.broadcast.BroadcastManager;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.GetBlackListResponse;
import com.elveria.im.ui.widget.A_CustomAlertDialog;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.ui.widget.SelectableRoundedImageView;
import com.elveria.im.utils.NToast;

import io.rong.imageloader.core.ImageLoader;

import java.util.List;

/**
 * 黑名单列表
 */
public class BlackListActivity extends BaseActivity implements OnDataListener {
    private ListView mBlackList;
    private MyBlackListAdapter mAdapter;
    /**
     * Request code for removal; doInBackground ignores the code and always performs removal.
     */
    private static final int REMOVE_BLACK = 98;
    private TextView isShowData;
    /**
     * Set by the confirm click just before request, then read by doInBackground and onSuccess.
     */
    private String targetIPersonId;
    private int targetPosition;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on that thread.
     */
    private Myhandler mMyhandler = new Myhandler();
    /**
     * The same list instance is given to the adapter, so removing from it and calling
     * notifyDataSetChanged updates the rows.
     */
    private List<GetBlackListResponse.ResultEntity> allBlackList;

    private void initAdapter() {
        mAdapter = new MyBlackListAdapter(allBlackList);
        mBlackList.setAdapter(mAdapter);
        mBlackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final A_CustomAlertDialog dialog = new A_CustomAlertDialog(mContext);
                dialog.reset().setTitle("系统提示").setMessage("移除黑名单")
                        .setRightButton("确认",new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                try {
                                    // position indexes allBlackList as the adapter shows it; any
                                    // lookup exception is caught and printed.
                                    GetBlackListResponse.ResultEntity resultEntity = allBlackList.get(position);
                                    targetIPersonId = resultEntity.getUser().getId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                targetPosition = position;
                                LoadDialog.show(mContext);
                                request(REMOVE_BLACK);
                            }
                        }).setIsCancel(true).show();
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_black);
        setTitle(R.string.the_blacklist);

        initView();
        requestData();
    }

    private void requestData() {
        LoadDialog.show(mContext);
        SealUserInfoManager.getInstance().getOnlyBlackList(new SealUserInfoManager.ResultCallback<List<GetBlackListResponse.ResultEntity>>() {
            @Override
            public void onSuccess(List<GetBlackListResponse.ResultEntity> resultEntities) {
                LoadDialog.dismiss(mContext);
                // Null and empty results both post arg1 2; allBlackList is assigned only for a
                // non-empty list.
                if(resultEntities == null) {
                    Message message = Message.obtain();
                    message.arg1 = 2;
                    mMyhandler.sendMessage(message);
                } else {
                    if(resultEntities.size() > 0){
                        allBlackList = resultEntities;
                        Message message = Message.obtain();
                        message.arg1 = 1;
                        mMyhandler.sendMessage(message);
                    }else {
                        Message message = Message.obtain();
                        message.arg1 = 2;
                        mMyhandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onError(String errString) {
                LoadDialog.dismiss(mContext);
                // Errors only toast; no message is posted, so neither the adapter nor the empty
                // view is set up.
                NToast.shortToast(mContext,"获取黑名单失败："+errString);
            }
        });
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return action.removeFromBlackList(targetIPersonId);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        LoadDialog.dismiss(mContext);
        NToast.shortToast(mContext,"移除成功");
        // List.remove(int) removes by index, so targetPosition must still match the row that was
        // pressed.
        allBlackList.remove(targetPosition);
        mAdapter.notifyDataSetChanged();
        // Local cache deletion and the "update_friend" broadcast happen only after the server call
        // succeeds.
        SealUserInfoManager.getInstance().deleteBlackList(targetIPersonId);
        BroadcastManager.getInstance(mContext).sendBroadcast("update_friend");
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // On failure the list and cache stay unchanged.
        NToast.shortToast(mContext,"移除失败,请稍后再试");
        LoadDialog.dismiss(mContext);
    }

    private void initView() {
        isShowData = findViewById(R.id.blacklsit_show_data);
        mBlackList = findViewById(R.id.blacklsit_list);
    }


    class MyBlackListAdapter extends BaseAdapter {
        private List<GetBlackListResponse.ResultEntity> resultEntities;

        public MyBlackListAdapter(List<GetBlackListResponse.ResultEntity> resultEntities) {
            this.resultEntities = resultEntities;
        }

        @Override
        public int getCount() {
            // Reads the shared list, so the count reflects removals made in the activity.
            return resultEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return resultEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GetBlackListResponse.ResultEntity resultEntity = resultEntities.get(position);
            GetBlackListResponse.ResultEntity.UserEntity userInfo = resultEntity.getUser();
            ViewHolder viewHolder = null;
            // Inflates the row once and caches its two views in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.black_item_new, parent, false);
                viewHolder.mName = convertView.findViewById(R.id.blackname);
                viewHolder.mHead = convertView.findViewById(R.id.blackuri);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mName.setText(userInfo.getNickname());
            // Loads the portrait with the application-wide display options from
            // SampleApplicationLike.
            ImageLoader.getInstance().displayImage(userInfo.getPortraitUri(), viewHolder.mHead, SampleApplicationLike.getOptions());
            return convertView;
        }

        class ViewHolder {
            SelectableRoundedImageView mHead;
            TextView mName;
        }
    }

    private class Myhandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 values match those posted by requestData: 1 builds the adapter, 2 reveals the
            // empty-state view.
            switch (msg.arg1){
                case 1:
                    initAdapter();
                    break;

                case 2:
                    isShowData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
