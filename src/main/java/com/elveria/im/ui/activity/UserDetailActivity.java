/*
 * Shows a friend passed in the "friend" extra: display name, chat code (or "未设置" when missing) and
 * a portrait resolved through SealUserInfoManager. The button opens a private chat with that
 * friend.
 */
package com.elveria.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveria.im.R;
import com.elveria.im.SampleApplicationLike;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.db.Friend;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 用户资料：头像、名称、音信号，发消息进入单聊
 */
public class UserDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        setTitle(R.string.user_detail);
        // The extra must be present; it is used without a null check.
        final Friend friend = getIntent().getParcelableExtra("friend");
        // Passed separately from the friend; null or empty shows the placeholder text.
        String chatCode = getIntent().getStringExtra("groupChatCode");
        final String name = friend.getDisplayName();
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_chatcode)).setText("音信号：" + (TextUtils.isEmpty(chatCode) ? "未设置" : chatCode));
        // The manager builds the portrait string from a UserInfo made of the friend's id, name and
        // portrait.
        String portrait = SealUserInfoManager.getInstance().getPortraitUri(new UserInfo(friend.getUserId(), friend.getName(), friend.getPortraitUri()));
        ImageLoader.getInstance().displayImage(portrait, (ImageView) findViewById(R.id.iv_portrait), SampleApplicationLike.getOptions());
        findViewById(R.id.btn_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The display name is passed as the chat title.
                RongIM.getInstance().startPrivateChat(mContext, friend.getUserId(), name);
            }
        });
    }
}
