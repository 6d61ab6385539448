/*
 * Lists friends from SealUserInfoManager and returns the tapped one as a UserInfo with result code
 * SealConst.SELECT_TRANS_USER, then closes. The friend list is read once in onCreate. The adapter
 * and the click handler both index into it by position, so each row returns the friend it shows.
 * The empty view appears when the list is null or empty.
 */
package com.elveria.im.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.constant.SealConst;
import com.elveria.im.db.Friend;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * 选择转账好友，结果 849 带回 "trans_user"
 */
public class TransAccountSelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<Friend> mFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_select_list);
        setTitle(getString(R.string.select_trans_user));
        // Read once; later changes to the friend list are not shown until the screen is reopened.
        mFriends = SealUserInfoManager.getInstance().getFriends();
        ListView listView = findViewById(R.id.lv_friends);
        listView.setEmptyView(findViewById(R.id.tv_nodata));
        listView.setAdapter(new FriendAdapter());
        listView.setOnItemClickListener(this);
    }

    /**
     * The UserInfo carries the id, the name and the portrait, with the display name placed in the
     * extra field.
     */
    private UserInfo toUserInfo(Friend friend) {
        // 转账界面要求头像不为null
        Uri portrait = friend.getPortraitUri();
        UserInfo userInfo = new UserInfo(friend.getUserId(), friend.getName(), portrait == null ? Uri.EMPTY : portrait);
        userInfo.setExtra(friend.getDisplayName());
        return userInfo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the same mFriends that FriendAdapter draws.
        setResult(SealConst.SELECT_TRANS_USER, new Intent().putExtra("trans_user", toUserInfo(mFriends.get(position))));
        finish();
    }

    private class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as 0 rows, so the empty view is shown instead of a crash.
            return mFriends == null ? 0 : mFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return mFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; every field is rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trans_user, parent, false);
            }
            Friend friend = mFriends.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(friend.getDisplayName());
            // Goes through toUserInfo so a missing portrait becomes Uri.EMPTY before toString is
            // called.
            ImageLoader.getInstance().displayImage(toUserInfo(friend).getPortraitUri().toString(),
                    (ImageView) convertView.findViewById(R.id.iv_pic), SampleApplicationLike.getOptions());
            return convertView;
        }
    }
}
