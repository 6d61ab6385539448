/*
 * Carries a single int, payProve, inside data beside the inherited code and message.
 */
package com.elveria.im.server.response;

/**
 * 钱包支付密码校验(data.payProve: 支付凭证)
 */
public class CheckWalletPsw extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Held as an int, it reads 0 when data exists but the value was never set.
         */
        private int payProve;

        public int getPayProve() {
            return payProve;
        }

        public void setPayProve(int payProve) {
            this.payProve = payProve;
        }
    }
}
