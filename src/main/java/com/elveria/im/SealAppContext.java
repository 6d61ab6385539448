/*
 * Keeps one instance that registers itself as the chat SDK's receive listener and holds the
 * activities pushed to it. System-conversation text messages whose body is JSON with gid and
 * applyid become group-join requests, stored through SealUserInfoManager.
 */
package com.elveria.im;

import android.app.Activity;
import android.content.Context;

import com.elveria.im.db.AgreeAddGroupExtra;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * 应用级上下文: 界面栈和聊天消息接收
 */
public class SealAppContext implements RongIMClient.OnReceiveMessageListener {

    private static SealAppContext mInstance;
    /**
     * Activities in the order they were pushed.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    private SealAppContext() {
        RongIM.setOnReceiveMessageListener(this);
    }

    /**
     * Each call builds a new instance, which registers itself as the listener again.
     */
    public static void init(Context context) {
        mInstance = new SealAppContext();
    }

    public static SealAppContext getInstance() {
        return mInstance;
    }

    public void pushActivity(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * 入群申请: 系统会话中的 TextMessage, 内容为 JSON
     * {"gid","groupName","applyid","applyName","applyAvatar","inviteName"}, 存为 AgreeAddGroupExtra
     * (msgid = 消息UId, id = 会话 targetId)
     */
    @Override
    public boolean onReceived(Message message, int left) {
        // Requires SealUserInfoManager to be initialised. gid and applyid use getString, so a
        // missing key throws and the message is skipped. The other four use optString and become
        // an empty string when absent. A message with the same UId arriving twice replaces the
        // earlier row, since msgid is the table key.
        if (message.getConversationType() == Conversation.ConversationType.SYSTEM && message.getContent() instanceof TextMessage) {
            try {
                JSONObject json = new JSONObject(((TextMessage) message.getContent()).getContent());
                SealUserInfoManager.getInstance().addAddGroupExtra(new AgreeAddGroupExtra(message.getUId(), message.getTargetId(),
                        json.getString("gid"), json.optString("groupName"), json.getString("applyid"),
                        json.optString("applyName"), json.optString("applyAvatar"), json.optString("inviteName")));
            } catch (JSONException e) {
                // 普通系统消息
            }
        }
        return false;
    }
}
