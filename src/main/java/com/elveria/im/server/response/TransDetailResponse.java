/*
 * Holds the reply to a transfer detail query: a BaseResponse whose data field carries one DataBean
 * with two user ids and their names, an amount, a remark, a status and two time strings. It has no
 * logic of its own. Values reach it only through the setters and leave only through the getters.
 */
package com.elveria.im.server.response;

/**
 * 转账详情
 */
public class TransDetailResponse extends BaseResponse {
    /**
     * Null until setData is called; getData returns whatever was last set, including null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Pairs two user ids each with a name: uid with realname and friendid with friendname.
     */
    public static class DataBean {
        private String uid;
        private String realname;
        private String friendid;
        private String friendname;
        /**
         * A primitive double, so it reads 0.0 when it was never set rather than null.
         */
        private double amount;
        private String remark;
        /**
         * addTime, status and updateTime are all kept as plain strings; no parsing or format is
         * applied in this class.
         */
        private String addTime;
        private String status;
        private String updateTime;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getFriendid() {
            return friendid;
        }

        public void setFriendid(String friendid) {
            this.friendid = friendid;
        }

        public String getFriendname() {
            return friendname;
        }

        public void setFriendname(String friendname) {
            this.friendname = friendname;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
