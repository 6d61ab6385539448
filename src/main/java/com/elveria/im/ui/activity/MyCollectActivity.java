/*
 * Shows the user's saved items in a list and deletes one after a long press and a confirm dialog.
 * This class changes mData only in place and then calls notifyDataSetChanged, so it must stay the
 * list given to the adapter. The index to delete is stored in delPosition on confirm. The
 * background call uses it to pick the id sent to the server, and onSuccess uses it to remove the
 * row once the server answers 200. The empty text is shown or hidden after each load or delete.
 */
package com.elveria.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.GetCollectListResponse;
import com.elveria.im.server.response.MyCollectBean;
import com.elveria.im.server.response.NormalResponse;
import com.elveria.im.ui.adapter.MycollectAdapter;
import com.elveria.im.ui.widget.A_CustomAlertDialog;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：列表，长按删除
 */
public class MyCollectActivity extends BaseActivity implements MycollectAdapter.ItemLongListener {
    private static final int GET_COLLECT = 71;
    private static final int DELETE_COLLECT = 72;
    /**
     * Given to the adapter in onCreate; it is cleared and refilled rather than replaced.
     */
    private List<MyCollectBean> mData = new ArrayList<>();
    private MycollectAdapter mAdapter;
    private TextView nodata;
    /**
     * Row index of the pending delete, read first by doInBackground for the id and then by
     * onSuccess to drop the row.
     */
    private int delPosition;

    /**
     * Opens the screen without any extras.
     */
    public static void launch(Context context, String targetId) {
        context.startActivity(new Intent(context, MyCollectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        setTitle(R.string.my_collect);
        nodata = findViewById(R.id.tv_nodata);
        ListView listView = findViewById(R.id.lv_collect);
        mAdapter = new MycollectAdapter(mContext, mData);
        mAdapter.setItemLongListener(this);
        listView.setAdapter(mAdapter);
        // The load dialog goes up before the first request; onSuccess and onFailure both dismiss
        // it on every path.
        LoadDialog.show(mContext);
        request(GET_COLLECT);
    }

    @Override
    public void getItem(final int position, View view) {
        final A_CustomAlertDialog dialog = new A_CustomAlertDialog(mContext);
        dialog.reset().setTitle("系统提示").setMessage("删除该收藏？")
                .setRightButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The position is stored only when the user confirms, not when the dialog
                        // opens.
                        delPosition = position;
                        LoadDialog.show(mContext);
                        request(DELETE_COLLECT);
                    }
                }).setIsCancel(true).show();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case GET_COLLECT:
                return action.getCollectList();
            case DELETE_COLLECT:
                // Looks up the id through delPosition, so the row must still be at that index when
                // the call runs.
                return action.deleteCollect(mData.get(delPosition).getId());
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss(mContext);
        switch (requestCode) {
            case GET_COLLECT:
                GetCollectListResponse listResponse = (GetCollectListResponse) result;
                if (listResponse.getCode() == 200) {
                    // Clearing first makes a reload replace the rows instead of appending; a null
                    // result leaves the list empty and shows the empty text.
                    mData.clear();
                    if (listResponse.getResult() != null) {
                        mData.addAll(listResponse.getResult());
                    }
                    mAdapter.notifyDataSetChanged();
                    nodata.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    NToast.shortToast(mContext, CommonUtil.getString(listResponse.getMessage()));
                }
                break;
            case DELETE_COLLECT:
                NormalResponse response = (NormalResponse) result;
                if (response.getCode() == 200) {
                    NToast.shortToast(mContext, "删除成功");
                    // The row is removed only after the server confirms. With 3 rows and
                    // delPosition 1, two rows remain and the old row 2 becomes row 1.
                    mData.remove(delPosition);
                    mAdapter.notifyDataSetChanged();
                    nodata.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    NToast.shortToast(mContext, CommonUtil.getString(response.getMessage()));
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        LoadDialog.dismiss(mContext);
        // Any request code other than GET_COLLECT is reported as a failed delete.
        NToast.shortToast(mContext, requestCode == GET_COLLECT ? "获取收藏失败" : "删除失败");
    }
}
