// Stand-in for the chat SDK's (RongCloud IMKit) io.rong.imkit.RongIM: connection, in-memory message store, registries.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.eventbus.EventBus;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Keeps messages and conversations only in static in-memory lists for the running process, while
 * the SDK keeps them in a local database. No message is delivered to another user, and messages
 * from others enter only through receive.
 */
public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static Context context;
    private static ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private static String currentUserId;
    private static String token;
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static final List<Class<? extends MessageContent>> messageTypes = new ArrayList<>();
    private static final List<IContainerItemProvider.MessageProvider> templates = new ArrayList<>();
    private static final List<Message> messages = new ArrayList<>();
    private static final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private static int lastMessageId;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        templates.add(provider);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public List<Class<? extends MessageContent>> getRegisteredMessageTypes() {
        return messageTypes;
    }

    public List<IContainerItemProvider.MessageProvider> getMessageTemplates() {
        return templates;
    }

    // 向服务器查询 token 所属用户；回调在主线程
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        // Checks the token with one HTTP GET to the host named by the apush.domain system property
        // instead of opening the RongCloud connection. A code of 200 gives onSuccess, any other
        // reply onTokenIncorrect, and an exception onError with RC_NET_UNAVAILABLE.
        status = ConnectionStatus.CONNECTING;
        RongIM.token = token;
        new Thread() {
            @Override
            public void run() {
                String userId = null;
                boolean ioFailed = false;
                try {
                    JSONObject json = ask("/user/chat_check?token=" + URLEncoder.encode(token, "UTF-8"));
                    if (json.optInt("code") == 200) {
                        userId = json.getJSONObject("result").getString("userId");
                    }
                } catch (Exception e) {
                    ioFailed = true;
                }
                final String id = userId;
                final boolean failed = ioFailed;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != null) {
                            currentUserId = id;
                            status = ConnectionStatus.CONNECTED;
                            callback.onSuccess(id);
                        } else if (failed) {
                            status = ConnectionStatus.NETWORK_UNAVAILABLE;
                            callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                        } else {
                            status = ConnectionStatus.TOKEN_INCORRECT;
                            callback.onTokenIncorrect();
                        }
                    }
                });
            }
        }.start();
    }

    // 向替身服务器发一个带登录 token 的 GET，返回应答 JSON
    private static JSONObject ask(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("apush.domain") + path).openConnection();
        conn.setRequestProperty("token", token);
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        conn.disconnect();
        return new JSONObject(out.toString("UTF-8"));
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        status = ConnectionStatus.DISCONNECTED;
    }

    public void logout() {
        status = ConnectionStatus.DISCONNECTED;
        currentUserId = null;
        token = null;
        messages.clear();
        conversations.clear();
    }

    public void startPrivateChat(Context ctx, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + ctx.getPackageName()).buildUpon().appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void sendMessage(final Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored and the message is only stored here. With a null
        // callback, no connection, blacklist or group check is made at all, whereas the SDK sends
        // the message to its server either way.
        message.setSenderUserId(currentUserId);
        store(message);
        if (callback == null) {
            return;
        }
        callback.onAttached(message);
        if (status != ConnectionStatus.CONNECTED) {
            callback.onError(message, RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final RongIMClient.ErrorCode refused = refusal(message);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (refused == null) {
                            callback.onSuccess(message);
                        } else {
                            callback.onError(message, refused);
                        }
                    }
                });
            }
        }.start();
    }

    // 聊天服务的拒收：单聊里任一方拉黑了对方，群聊里发送者不在群中
    private static RongIMClient.ErrorCode refusal(Message message) {
        try {
            String target = URLEncoder.encode(message.getTargetId(), "UTF-8");
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                JSONObject json = ask("/friend/black_state?targetId=" + target);
                if (json.optInt("code") == 200 && json.getJSONObject("result").optBoolean("isBlack")) {
                    return RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST;
                }
            } else if (message.getConversationType() == Conversation.ConversationType.GROUP
                    && ask("/group/members?groupId=" + target).optInt("code") != 200) {
                return RongIMClient.ErrorCode.NOT_IN_GROUP;
            }
            return null;
        } catch (Exception e) {
            return RongIMClient.ErrorCode.RC_NET_UNAVAILABLE;
        }
    }

    // 对方发来的消息：存入会话，未读数加一，交给接收监听
    public void receive(Message message) {
        // The stub puts nothing through its own receiving path, so a message from another user
        // arrives only if the caller hands it here. The listener always gets 0 as the count of
        // messages still waiting.
        store(message);
        Conversation c = conversations.get(key(message.getConversationType(), message.getTargetId()));
        c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        if (receiveListener != null) {
            receiveListener.onReceived(message, 0);
        }
    }

    private static void store(Message message) {
        // The message id counts up from 1 in this process, the sent time comes from the device
        // clock and the UId is random. In the SDK, the sent time and the UId come from the server.
        message.setMessageId(++lastMessageId);
        message.setSentTime(System.currentTimeMillis());
        message.setUId(UUID.randomUUID().toString());
        messages.add(message);
        String k = key(message.getConversationType(), message.getTargetId());
        Conversation c = conversations.get(k);
        if (c == null) {
            c = new Conversation(message.getConversationType(), message.getTargetId());
            conversations.put(k, c);
        }
        c.setLatestMessage(message);
        // 打开着的会话界面据此加上新消息
        EventBus.getDefault().post(message);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    public void setMessageExtra(int messageId, String extra, RongIMClient.ResultCallback<Boolean> callback) {
        boolean found = false;
        for (Message m : messages) {
            if (m.getMessageId() == messageId) {
                m.setExtra(extra);
                found = true;
            }
        }
        if (callback != null) {
            callback.onSuccess(found);
        }
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   RongIMClient.ResultCallback<List<Message>> callback) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && list.size() < count; i--) {
            Message m = messages.get(i);
            if (m.getConversationType() == type && m.getTargetId().equals(targetId)
                    && (oldestMessageId <= 0 || m.getMessageId() < oldestMessageId)) {
                list.add(m);
            }
        }
        callback.onSuccess(list);
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (wanted.isEmpty() || wanted.contains(c.getConversationType())) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        callback.onSuccess(list);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        Conversation c = conversations.get(key(type, targetId));
        if (c != null) {
            c.setUnreadMessageCount(0);
        }
        if (callback != null) {
            callback.onSuccess(c != null);
        }
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return conversations.remove(key(type, targetId)) != null;
    }
}
