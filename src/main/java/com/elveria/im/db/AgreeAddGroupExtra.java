/*
 * Holds one group-join request as public fields that the DAO reads and writes directly, with a
 * getter for each.
 */
package com.elveria.im.db;

/**
 * 收到的入群申请，msgid 为主键
 */
public class AgreeAddGroupExtra {
    /** 消息UId */
    public String msgid;
    /** 系统会话 targetId */
    public String id;
    /** 群Id */
    public String gid;
    /**
     * When built from a received message, this and the three fields below it are an empty string,
     * not null, if the JSON lacks them.
     */
    public String groupName;
    /** 申请人Id */
    public String applyid;
    public String applyName;
    public String applyAvatar;
    /** 邀请人 */
    public String inviteName;

    /**
     * The argument order must match the column order that AgreeAddGroupExtraDao.readEntity reads.
     */
    public AgreeAddGroupExtra(String msgid, String id, String gid, String groupName, String applyid, String applyName, String applyAvatar, String inviteName) {
        // msgid must be non-null, since it is the primary key and bindValues binds it with no null
        // check.
        this.msgid = msgid;
        this.id = id;
        this.gid = gid;
        this.groupName = groupName;
        this.applyid = applyid;
        this.applyName = applyName;
        this.applyAvatar = applyAvatar;
        this.inviteName = inviteName;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getId() {
        return id;
    }

    public String getGid() {
        return gid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getApplyid() {
        return applyid;
    }

    public String getApplyName() {
        return applyName;
    }

    public String getApplyAvatar() {
        return applyAvatar;
    }

    public String getInviteName() {
        return inviteName;
    }
}
