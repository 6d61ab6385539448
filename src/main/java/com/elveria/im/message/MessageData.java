/*
 * Wraps a UI chat message together with its MessageType (text or picture). SealConst.messagedata
 * holds one instance for sharing between screens.
 */
package com.elveria.im.message;

import io.rong.imkit.model.UIMessage;

import java.io.Serializable;

public class MessageData implements Serializable {
    private MessageType msgType;

    private UIMessage mMessage;

    public MessageData(UIMessage message, MessageType msgType) {
        mMessage = message;
        this.msgType = msgType;
    }

    /**
     * This constructor leaves msgType null until setMsgType is called, so readers must allow for a
     * missing type.
     */
    public MessageData(UIMessage message) {
        mMessage = message;
    }

    public MessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(MessageType msgType) {
        this.msgType = msgType;
    }

    public UIMessage getMessage() {
        return mMessage;
    }

    public void setMessage(UIMessage message) {
        mMessage = message;
    }


    public enum MessageType {
        MessagText,
        MessagPic
    }
}
