/*
 * Returns one orderId string inside data, beside the inherited code and message, and data stays
 * null until set.
 */
package com.elveria.im.server.response;

/**
 * 绑卡短信验证码应答
 */
public class SendBankCodeResult extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Held as a String, so an id made of digits keeps any leading zeros.
         */
        private String orderId;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}
