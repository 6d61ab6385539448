/*
 * Plain entity for one red-packet message record, stored through RedPackageExtraDao. Every field
 * is a String, and msgUid serves as the primary key.
 */
package com.elveria.im.db;

public class RedPackageExtra {
    /**
     * 消息getUId
     */
    public String msgUid;
    /**
     * 红包Id
     */
    public String msgRedId;
    /**
     * 红包领取状态 states 0代表已经领取 1代表未领取
     */
    public String states;

    /**
     * 红包描述
     */
    public String extra;

    /**
     * The arguments follow the table's column order (uid, red id, states, extra).
     * RedPackageExtraDao.readEntity relies on this order when it builds an entity straight from
     * cursor columns 0 to 3.
     */
    public RedPackageExtra(String msgUid, String msgRedId, String states, String extra) {
        this.msgUid = msgUid;
        this.msgRedId = msgRedId;
        this.states = states;
        this.extra = extra;
    }

    public String getStates() {
        return states;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    public String getMsgRedId() {
        return msgRedId;
    }

    public void setMsgRedId(String msgRedId) {
        this.msgRedId = msgRedId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
