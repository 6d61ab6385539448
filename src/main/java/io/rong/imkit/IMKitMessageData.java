/*
 * Serializable holder that pairs a PicturePagerActivity image entry with a text or picture message
 * type.
 */
package io.rong.imkit;

import java.io.Serializable;

/**
 * Java serialization needs the ImageInfo value to be Serializable too, or writing this object
 * throws NotSerializableException.
 */
public class IMKitMessageData implements Serializable {
    private PicturePagerActivity.ImageInfo mMessage;
    private MessageType msgType;


    public IMKitMessageData(PicturePagerActivity.ImageInfo message, MessageType msgType) {
        this.mMessage = message;
        this.msgType = msgType;
    }

    /**
     * This constructor leaves msgType null, so getMsgType returns null until setMsgType is called.
     */
    public IMKitMessageData(PicturePagerActivity.ImageInfo message) {
        this.mMessage = message;
    }

    public MessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(MessageType msgType) {
        this.msgType = msgType;
    }

    public PicturePagerActivity.ImageInfo getMessage() {
        return mMessage;
    }

    public void setMessage(PicturePagerActivity.ImageInfo message) {
        mMessage = message;
    }

    public enum MessageType {
        MessagText, MessagPic
    }
}
