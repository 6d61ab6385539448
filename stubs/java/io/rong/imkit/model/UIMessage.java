// Stand-in for the chat SDK's (RongCloud IMKit) io.rong.imkit.model.UIMessage.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {
    private Message message;

    public static UIMessage obtain(Message message) {
        UIMessage m = new UIMessage();
        m.message = message;
        return m;
    }

    public Message getMessage() { return message; }
    public int getMessageId() { return message.getMessageId(); }
    public String getTargetId() { return message.getTargetId(); }
    public String getSenderUserId() { return message.getSenderUserId(); }
    public Conversation.ConversationType getConversationType() { return message.getConversationType(); }
    public MessageContent getContent() { return message.getContent(); }
    public long getSentTime() { return message.getSentTime(); }
    public String getExtra() { return message.getExtra(); }
}
