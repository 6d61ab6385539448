/*
 * Hosts the chat SDK's conversation fragment for the intent's data URI, taking the title and
 * target id from its query. For a group it sets SealConst.CurrentGroupId and fetches the member
 * list to store the member count in SealConst.CurrentGroupMemberSize. It registers on EventBus in
 * onCreate and unregisters in onDestroy, redrawing the message list when a refresh event arrives.
 */
package com.elveria.im.ui.activity;

import android.net.Uri;
import android.os.Bundle;

import com.elveria.im.R;
import com.elveria.im.constant.SealConst;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.GetGroupMemberResponse;

import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * 会话界面: 聊天SDK打开会话的 intent (rong://包名/conversation/private|group?targetId=&title=),
 * 承载SDK的会话 Fragment; 群聊时记下当前群和群成员数(红包插件读取)
 */
public class ConversationActivity extends BaseActivity {

    private static final int GET_GROUP_MEMBER = 640;
    private ConversationFragment fragment;
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        Uri uri = getIntent().getData();
        // getData is used without a null check, so the activity must be started with a data URI.
        targetId = uri.getQueryParameter("targetId");
        setTitle(uri.getQueryParameter("title"));
        fragment = new ConversationFragment();
        // The fragment gets the same URI, so it opens the same conversation this header names.
        fragment.setUri(uri);
        getSupportFragmentManager().beginTransaction().replace(R.id.conversation, fragment).commit();
        // Group chats are told apart by the last path segment; private chats skip the member fetch
        // and leave the shared group id as it was.
        if ("group".equals(uri.getLastPathSegment())) {
            SealConst.CurrentGroupId = targetId;
            request(GET_GROUP_MEMBER);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        if (requestCode == GET_GROUP_MEMBER) {
            return action.getGroupMember(targetId);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Ignores other codes and null results; the base onSuccess does nothing, so there is
        // nothing to pass on.
        if (requestCode == GET_GROUP_MEMBER && result != null) {
            GetGroupMemberResponse response = (GetGroupMemberResponse) result;
            if (response.getCode() == 200 && response.getResult() != null) {
                // Stored as text, so a 12-member list becomes "12"; a failure or non-200 reply
                // leaves whatever value was there before.
                SealConst.CurrentGroupMemberSize = String.valueOf(response.getResult().size());
            }
        }
    }

    // 红包被拆、转账被收后重画消息行
    public void onEventMainThread(EventBusMSG.RefreshChatFragmentUI event) {
        // The onEventMainThread name makes this EventBus deliver on the main thread, which the
        // adapter refresh needs.
        fragment.getMessageAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
