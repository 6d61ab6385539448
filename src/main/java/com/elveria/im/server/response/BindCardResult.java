/*
 * Returns a list of bank card records in data, alongside the inherited code and message. Each
 * record implements Parcelable so it can be passed between Android components. writeToParcel
 * writes ten fields in a fixed order, the Parcel constructor reads them back in that same order,
 * and CREATOR rebuilds single records and arrays from a Parcel.
 */
package com.elveria.im.server.response;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * 绑卡应答(data: 绑定后的全部银行卡)
 */
public class BindCardResult extends BaseResponse {
    /**
     * Declared as ArrayList rather than List, and it stays null until setData is called, so check
     * it before iterating.
     */
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Parcelable {
        private String id;
        private String uid;
        private String bankId;
        private String bankName;
        private String bankCode;
        private String cardNo;
        /**
         * cardType is the only int among the fields, which is why it alone is written and read
         * with writeInt and readInt.
         */
        private int cardType;
        private String color;
        /**
         * Both limits are strings, so comparing them against an amount needs parsing first.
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

        /**
         * Empty constructor for building a record field by field through the setters, since the
         * Parcel constructor is protected.
         */
        public DataBean() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, with cardType read by
         * readInt between cardNo and color. A new field must go at the same position in both
         * methods, or every later field is read shifted by one.
         */
        protected DataBean(Parcel in) {
            id = in.readString();
            uid = in.readString();
            bankId = in.readString();
            bankName = in.readString();
            bankCode = in.readString();
            cardNo = in.readString();
            cardType = in.readInt();
            color = in.readString();
            dayLimit = in.readString();
            onlyLimit = in.readString();
        }

        /**
         * This write order is the contract with the Parcel constructor above, and any reordering
         * here must be mirrored there.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(uid);
            dest.writeString(bankId);
            dest.writeString(bankName);
            dest.writeString(bankCode);
            dest.writeString(cardNo);
            dest.writeInt(cardType);
            dest.writeString(color);
            dest.writeString(dayLimit);
            dest.writeString(onlyLimit);
        }

        /**
         * Zero means the record holds no special objects such as file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static field to rebuild records. createFromParcel delegates to the
         * protected constructor, and newArray only allocates an array of nulls of the given size.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
