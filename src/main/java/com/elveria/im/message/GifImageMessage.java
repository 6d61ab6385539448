/*
 * Carries a GIF chat message as RongCloud message content. encode writes the imageUrl and fromid
 * fields as a UTF-8 JSON object, and the byte[] constructor parses that same JSON back. The class
 * has no factory, so its fields are only ever filled by parsing. Parceling reuses the same bytes:
 * writeToParcel writes encode(), and CREATOR rebuilds the message with the byte[] constructor.
 */
package com.elveria.im.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GIF动图消息
 */
@MessageTag(value = "app:gifimage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GifImageMessage extends MessageContent {
    private String imageUrl;
    private String fromid;

    public GifImageMessage(byte[] data) {
        try {
            // Missing keys become empty strings through optString. If the JSON is malformed, the
            // exception is printed and both fields stay null.
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            imageUrl = json.optString("imageUrl");
            fromid = json.optString("fromid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so a null field is
            // left out here and decodes later as an empty string.
            json.put("imageUrl", imageUrl);
            json.put("fromid", fromid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFromid() {
        return fromid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<GifImageMessage> CREATOR = new Creator<GifImageMessage>() {
        @Override
        public GifImageMessage createFromParcel(Parcel in) {
            return new GifImageMessage(in.createByteArray());
        }

        @Override
        public GifImageMessage[] newArray(int size) {
            return new GifImageMessage[size];
        }
    };
}
