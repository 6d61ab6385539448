/*
 * Holds a group member's id, name and portrait; only the portrait has a getter.
 */
package com.elveria.im.db;

import android.net.Uri;

/**
 * 群成员
 */
public class GroupMember {
    private String userId;
    private String name;
    private Uri portraitUri;

    public GroupMember(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
