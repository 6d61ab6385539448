/*
 * Holds a friend's id, nickname, portrait and remark name. FriendDao stores it in the Friend
 * table, and as a Parcelable it can be passed between components.
 */
package com.elveria.im.db;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 本地好友，userId 为主键
 */
public class Friend implements Parcelable {
    public String userId;
    public String name;
    public Uri portraitUri;
    /** 备注名 */
    public String displayName;

    public Friend(String userId, String name, Uri portraitUri) {
        this(userId, name, portraitUri, null);
    }

    /**
     * The argument order must match the column order that FriendDao.readEntity reads.
     */
    public Friend(String userId, String name, Uri portraitUri, String displayName) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    /** 没有备注名时为昵称 */
    public String getDisplayName() {
        // A null or empty remark falls back to the nickname. For example, name Ann with an empty
        // displayName gives Ann, and with displayName Annie gives Annie.
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order userId, name, portrait, displayName must match the read order in
        // createFromParcel. The Uri is written as its string, so a null portrait stays null.
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(portraitUri == null ? null : portraitUri.toString());
        dest.writeString(displayName);
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            String userId = in.readString();
            String name = in.readString();
            String uri = in.readString();
            // Arguments are evaluated left to right, so the last readString picks up displayName
            // after the portrait string.
            return new Friend(userId, name, uri == null ? null : Uri.parse(uri), in.readString());
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
