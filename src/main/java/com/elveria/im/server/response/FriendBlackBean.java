/*
 * Reports three booleans under result, isFriend, isBlack and ownBlack, beside the inherited code
 * and message.
 */
package com.elveria.im.server.response;

/**
 * 好友及拉黑状态(错误码1)
 */
public class FriendBlackBean extends BaseResponse {
    /**
     * result stays null until set, so reading any flag needs a null check on it first, and each
     * flag defaults to false.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private boolean isFriend;
        private boolean isBlack;
        private boolean ownBlack;

        public boolean isIsFriend() {
            return isFriend;
        }

        public void setIsFriend(boolean isFriend) {
            this.isFriend = isFriend;
        }

        public boolean isIsBlack() {
            return isBlack;
        }

        public void setIsBlack(boolean isBlack) {
            this.isBlack = isBlack;
        }

        public boolean isOwnBlack() {
            return ownBlack;
        }

        public void setOwnBlack(boolean ownBlack) {
            this.ownBlack = ownBlack;
        }
    }
}
