/*
 * Describes a red packet's state as three booleans plus the avatar and nickname of a user, all
 * nested under result beside the inherited code and message.
 */
package com.elveria.im.server.response;

/**
 * 红包状态
 */
public class CheckRedStatusRes extends BaseResponse {
    /**
     * result stays null until setResult is called, so check it before reading any flag.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * The is-prefixed booleans give accessors named isIsOverTime and isIsGetAll, while selfGet
         * gets plain isSelfGet. Each flag defaults to false when unset.
         */
        private boolean isOverTime;
        private boolean selfGet;
        private boolean isGetAll;
        /**
         * user stays null until setUser is called, so check it before reading avatar or nickname.
         */
        private UserBean user;

        public boolean isIsOverTime() {
            return isOverTime;
        }

        public void setIsOverTime(boolean isOverTime) {
            this.isOverTime = isOverTime;
        }

        public boolean isSelfGet() {
            return selfGet;
        }

        public void setSelfGet(boolean selfGet) {
            this.selfGet = selfGet;
        }

        public boolean isIsGetAll() {
            return isGetAll;
        }

        public void setIsGetAll(boolean isGetAll) {
            this.isGetAll = isGetAll;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Nested user record with only avatar and nickname strings and no id.
         */
        public static class UserBean {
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
    }
}
