package com.elveria.im.db;

/**
 * 本地转账记录，msgUid 为主键
 */
public class TransAccountExtra {
    /**
     * Primary key. Saving again with the same message UId overwrites the stored record, including
     * its status.
     */
    public String msgUid;
    /** 转账Id */
    public String transId;
    /** 收款人 */
    public String friendId;
    /** 转账人 */
    public String fromId;
    /** 状态 "1" 代表已处理 */
    public String status;
    /** JSON: amount, overTime */
    public String extra;

    /**
     * The argument order must match the column order that TransAccountExtraDao.readEntity reads.
     */
    public TransAccountExtra(String msgUid, String transId, String friendId, String fromId, String status, String extra) {
        this.msgUid = msgUid;
        this.transId = transId;
        this.friendId = friendId;
        this.fromId = fromId;
        this.status = status;
        this.extra = extra;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public String getTransId() {
        return transId;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getStatus() {
        return status;
    }

    public String getExtra() {
        return extra;
    }
}
