/*
 * Carries a wallet reply: a balance and a name at the top level plus a list of cards, each a
 * ListBean with bank, card number, card type, color and two limit fields. Only ListBean implements
 * Serializable, so a single card entry can be written into an Intent or Bundle while the outer
 * DataBean cannot be serialized that way. Everything here is getters and setters.
 */
package com.elveria.im.server.response;

import java.io.Serializable;
import java.util.List;

/**
 * 钱包余额及已绑定银行卡
 */
public class UserBanks extends BaseResponse {
    /**
     * Null until setData is called; callers must check it before reading the balance or card list.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The balance as a primitive double, defaulting to 0.0 when absent.
         */
        private double monney;
        private String name;
        /**
         * Stored by reference exactly as passed to setList, not copied, and null when never set,
         * so callers that loop over it should check for null first.
         */
        private List<ListBean> list;

        public double getMonney() {
            return monney;
        }

        public void setMonney(double monney) {
            this.monney = monney;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Serializable so one card can be passed on its own; every field is a String or an int,
         * both of which serialize with no extra work.
         */
        public static class ListBean implements Serializable {
            private String id;
            private String uid;
            private String bankId;
            private String bankName;
            private String bankCode;
            private String cardNo;
            /**
             * The only numeric field of a card; it defaults to 0 when absent.
             */
            private int cardType;
            private String color;
            /**
             * Both limits are text, so any comparison or arithmetic on them needs parsing first.
             */
            private String dayLimit;
            private String onlyLimit;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getBankId() {
                return bankId;
            }

            public void setBankId(String bankId) {
                this.bankId = bankId;
            }

            public String getBankName() {
                return bankName;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public String getBankCode() {
                return bankCode;
            }

            public void setBankCode(String bankCode) {
                this.bankCode = bankCode;
            }

            public String getCardNo() {
                return cardNo;
            }

            public void setCardNo(String cardNo) {
                this.cardNo = cardNo;
            }

            public int getCardType() {
                return cardType;
            }

            public void setCardType(int cardType) {
                this.cardType = cardType;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public String getDayLimit() {
                return dayLimit;
            }

            public void setDayLimit(String dayLimit) {
                this.dayLimit = dayLimit;
            }

            public String getOnlyLimit() {
                return onlyLimit;
            }

            public void setOnlyLimit(String onlyLimit) {
                this.onlyLimit = onlyLimit;
            }
        }
    }
}
