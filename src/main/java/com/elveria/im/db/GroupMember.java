package com.elveria.im.db;

import android.net.Uri;

/**
 * 群成员，id 为自增主键
 */
public class GroupMember {
    public Long id;
    public String groupId;
    public String userId;
    public String name;
    public Uri portraitUri;

    /**
     * The argument order must match the column order that GroupMemberDao.readEntity reads.
     */
    public GroupMember(Long id, String groupId, String userId, String name, Uri portraitUri) {
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getGroupId() {
        return groupId;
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
}
