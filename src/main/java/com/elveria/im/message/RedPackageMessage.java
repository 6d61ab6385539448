/*
 * Models a red-packet chat message. obtain builds one for sending from its eight fields, encode
 * writes them as a UTF-8 JSON object, and the byte[] constructor reads that object back when a
 * message arrives or is restored. The private no-arg constructor makes obtain the only way to
 * build an instance from values. Parcel transport reuses the JSON bytes, so writeToParcel and
 * CREATOR go through encode and the byte[] constructor.
 */
package com.elveria.im.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包消息
 */
@MessageTag(value = "app:redpacket", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RedPackageMessage extends MessageContent {
    private String describe;
    private String fromid;
    /** 红包Id */
    private String id;
    private String extra;
    private int type;
    private String sendtoId;
    private String fromAvatar;
    private String fromName;

    private RedPackageMessage() {
    }

    /**
     * Copies each argument into the matching field without checks. Nulls are kept here and are
     * only dropped when encode builds the JSON.
     */
    public static RedPackageMessage obtain(String describe, String fromid, String id, String extra, int type, String sendtoId, String fromAvatar, String fromName) {
        RedPackageMessage message = new RedPackageMessage();
        message.describe = describe;
        message.fromid = fromid;
        message.id = id;
        message.extra = extra;
        message.type = type;
        message.sendtoId = sendtoId;
        message.fromAvatar = fromAvatar;
        message.fromName = fromName;
        return message;
    }

    public RedPackageMessage(byte[] data) {
        try {
            // Keys match those written by encode. Absent string keys become "", and an absent or
            // non-numeric type becomes 0 via optInt. On malformed JSON the trace is printed and
            // fields keep their defaults: null strings and type 0.
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            describe = json.optString("describe");
            fromid = json.optString("fromid");
            id = json.optString("id");
            extra = json.optString("extra");
            type = json.optInt("type");
            sendtoId = json.optString("sendtoId");
            fromAvatar = json.optString("fromAvatar");
            fromName = json.optString("fromName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("describe", describe);
            json.put("fromid", fromid);
            json.put("id", id);
            json.put("extra", extra);
            // type is written as a JSON number, so a sender calling obtain with type 2 produces
            // "type":2, and the reader's optInt gets 2 back.
            json.put("type", type);
            json.put("sendtoId", sendtoId);
            json.put("fromAvatar", fromAvatar);
            json.put("fromName", fromName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getDescribe() {
        return describe;
    }

    public String getFromid() {
        return fromid;
    }

    public String getId() {
        return id;
    }

    public String getExtra() {
        return extra;
    }

    public int getType() {
        return type;
    }

    public String getSendtoId() {
        return sendtoId;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public String getFromName() {
        return fromName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<RedPackageMessage> CREATOR = new Creator<RedPackageMessage>() {
        @Override
        public RedPackageMessage createFromParcel(Parcel in) {
            return new RedPackageMessage(in.createByteArray());
        }

        @Override
        public RedPackageMessage[] newArray(int size) {
            return new RedPackageMessage[size];
        }
    };
}
