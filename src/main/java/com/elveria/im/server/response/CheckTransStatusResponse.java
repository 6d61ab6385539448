/*
 * Stands apart from BaseResponse by declaring its own int code, a String msg, and a message field
 * that is a MessageBean object rather than text. It does not implement IBasicResponse, so it
 * cannot be handled through that interface. The nested record holds status, two ids, an amount and
 * two time strings.
 */
package com.elveria.im.server.response;

/**
 * 转账状态("message"为对象, 错误信息在"msg")
 */
public class CheckTransStatusResponse {
    private int code;
    private String msg;
    /**
     * Shares the name message with BaseResponse but has an object type, so extending BaseResponse
     * would clash on getMessage returning String.
     */
    private MessageBean message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {
        /**
         * status is a String, so compare its text rather than a number.
         */
        private String status;
        private String uid;
        private String friendid;
        /**
         * The amount is a double, so format it to a fixed number of decimals before showing it.
         */
        private double amount;
        private String addTime;
        private String updateTime;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getFriendid() {
            return friendid;
        }

        public void setFriendid(String friendid) {
            this.friendid = friendid;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
