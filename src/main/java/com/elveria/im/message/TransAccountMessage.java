/*
 * Models a transfer chat message holding the amount, receiving friend id, payProve, sender id,
 * remark text and transfer id, all as strings. obtain fills the fields for sending, encode turns
 * them into a UTF-8 JSON object, and the byte[] constructor parses it back, so those two must use
 * the same key names. Parceling writes the encoded bytes and CREATOR decodes them, so a parcel
 * carries exactly the JSON form.
 */
package com.elveria.im.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账消息
 */
@MessageTag(value = "app:transaccount", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TransAccountMessage extends MessageContent {
    private String amount;
    private String friendId;
    private String payProve;
    private String fromid;
    /** 转账说明 */
    private String extra;
    private String transId;

    private TransAccountMessage() {
    }

    /**
     * The parameter fromId is stored in the field fromid, which is serialized under the key
     * "fromid". No value is validated.
     */
    public static TransAccountMessage obtain(String amount, String friendId, String payProve, String fromId, String extra, String transId) {
        TransAccountMessage message = new TransAccountMessage();
        message.amount = amount;
        message.friendId = friendId;
        message.payProve = payProve;
        message.fromid = fromId;
        message.extra = extra;
        message.transId = transId;
        return message;
    }

    public TransAccountMessage(byte[] data) {
        try {
            // Every field is read with optString, so a missing key yields "" and a numeric value
            // such as "amount":12.5 comes back as the string "12.5". Malformed JSON prints the
            // trace and leaves all fields null.
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            amount = json.optString("amount");
            friendId = json.optString("friendId");
            payProve = json.optString("payProve");
            fromid = json.optString("fromid");
            extra = json.optString("extra");
            transId = json.optString("transId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // A null field is dropped by put rather than written as null, so after a round trip it
            // reads as "".
            json.put("amount", amount);
            json.put("friendId", friendId);
            json.put("payProve", payProve);
            json.put("fromid", fromid);
            json.put("extra", extra);
            json.put("transId", transId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getAmount() {
        return amount;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getPayProve() {
        return payProve;
    }

    public String getFromid() {
        return fromid;
    }

    public String getExtra() {
        return extra;
    }

    public String getTransId() {
        return transId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<TransAccountMessage> CREATOR = new Creator<TransAccountMessage>() {
        @Override
        public TransAccountMessage createFromParcel(Parcel in) {
            return new TransAccountMessage(in.createByteArray());
        }

        @Override
        public TransAccountMessage[] newArray(int size) {
            return new TransAccountMessage[size];
        }
    };
}
