/*
 * Adds one data object to the code and message inherited from BaseResponse, carrying an amount and
 * an update time.
 */
package com.elveria.im.server.response;

/**
 * 确认收款应答
 */
public class AcceptTransResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * A double amount can carry binary rounding, so format it to a fixed number of decimals
         * before showing it.
         */
        private double amount;
        /**
         * The snake_case name is kept as it stands, and its accessors are getUpdate_time and
         * setUpdate_time.
         */
        private String update_time;

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }
    }
}
