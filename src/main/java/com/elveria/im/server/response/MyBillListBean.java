/*
 * Returns a bill list made of a count, totals for money in and money out, and a list of entries.
 * Each entry has an id, type, amount, status, update time and a name string.
 */
package com.elveria.im.server.response;

import java.util.List;

/**
 * 账单列表
 */
public class MyBillListBean extends BaseResponse {
    /**
     * count is a String while the sums are doubles, and nothing here keeps count equal to the size
     * of data.
     */
    private String count;
    /**
     * inSum and outSum arrive as totals rather than being summed from data. Adding monney values
     * yourself can differ by rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double inSum;
    private double outSum;
    /**
     * data stays null until set, so check it before iterating.
     */
    private List<DataBean> data;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public double getInSum() {
        return inSum;
    }

    public void setInSum(double inSum) {
        this.inSum = inSum;
    }

    public double getOutSum() {
        return outSum;
    }

    public void setOutSum(double outSum) {
        this.outSum = outSum;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        /**
         * type and status are ints, and no constants for their values are defined here.
         */
        private int type;
        /**
         * Spelled monney, with accessors getMonney and setMonney, and the spelling is kept as it
         * stands.
         */
        private double monney;
        private int status;
        private String updateTime;
        /**
         * Spelled bandName, and it is read through getBandName.
         */
        private String bandName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public double getMonney() {
            return monney;
        }

        public void setMonney(double monney) {
            this.monney = monney;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getBandName() {
            return bandName;
        }

        public void setBandName(String bandName) {
            this.bandName = bandName;
        }
    }
}
