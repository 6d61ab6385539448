/*
 * Describes one red packet under result. It says whether it was taken, and gives an amount, a
 * message, a timeout flag, two counts, a total, a seconds value, a type, a user and a list of
 * per-user records. ResultBean, UserBean and RedDataBean all implement Serializable, so the whole
 * result can travel as one serialized object.
 */
package com.elveria.im.server.response;

import java.io.Serializable;
import java.util.List;

/**
 * 领取/查看红包
 */
public class GetRedPackageResponse extends BaseResponse {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Serializable works only if every field type is serializable too. user and the redData
     * entries implement it, but the List put in redData must itself be serializable, such as
     * ArrayList, or writing the object throws NotSerializableException.
     */
    public static class ResultBean implements Serializable {
        private boolean isGet;
        /**
         * money and allMoney are doubles, so a sum of redData amounts can miss allMoney by a tiny
         * rounding error. For example, 0.1 + 0.2 gives 0.30000000000000004, so compare with a
         * tolerance or round to cents.
         */
        private double money;
        private String msg;
        private boolean isOverTime;
        /**
         * allNum and userNum are separate ints, and nothing here keeps userNum within allNum.
         */
        private int allNum;
        private int userNum;
        private double allMoney;
        /**
         * second defaults to 0 when absent, and no unit conversion happens in this class.
         */
        private int second;
        private int type;
        private UserBean user;
        /**
         * redData stays null until set, so treat null and empty alike before iterating.
         */
        private List<RedDataBean> redData;

        public boolean isIsGet() {
            return isGet;
        }

        public void setIsGet(boolean isGet) {
            this.isGet = isGet;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public boolean isIsOverTime() {
            return isOverTime;
        }

        public void setIsOverTime(boolean isOverTime) {
            this.isOverTime = isOverTime;
        }

        public int getAllNum() {
            return allNum;
        }

        public void setAllNum(int allNum) {
            this.allNum = allNum;
        }

        public int getUserNum() {
            return userNum;
        }

        public void setUserNum(int userNum) {
            this.userNum = userNum;
        }

        public double getAllMoney() {
            return allMoney;
        }

        public void setAllMoney(double allMoney) {
            this.allMoney = allMoney;
        }

        public int getSecond() {
            return second;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public List<RedDataBean> getRedData() {
            return redData;
        }

        public void setRedData(List<RedDataBean> redData) {
            this.redData = redData;
        }

        public static class UserBean implements Serializable {
            private String avatar;
            private String nickname;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }
        }

        /**
         * One record per redData entry. Its field is nickName with a capital N, unlike nickname in
         * UserBean, so the accessors differ: getNickName versus getNickname.
         */
        public static class RedDataBean implements Serializable {
            private String userId;
            private String nickName;
            private String avatar;
            private double money;
            /**
             * time is a String, and no parsing or format is applied here.
             */
            private String time;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public double getMoney() {
                return money;
            }

            public void setMoney(double money) {
                this.money = money;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }
}
