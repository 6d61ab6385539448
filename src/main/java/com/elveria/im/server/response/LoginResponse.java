/*
 * Returns the signed-in user under result, with id, token, nickname, portraitUri, phone and
 * groupChatCode, beside the inherited code and message.
 */
package com.elveria.im.server.response;

/**
 * 登录应答
 */
public class LoginResponse extends BaseResponse {
    /**
     * result stays null until set, so check it before reading the token or any other field.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Has the same fields as the user lookup results plus token, yet it is a separate class, so
     * values cannot be passed between those types.
     */
    public static class ResultBean {
        private String id;
        /**
         * token is held as a plain String, and no expiry or format check happens here.
         */
        private String token;
        private String nickname;
        private String portraitUri;
        private String phone;
        private String groupChatCode;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortraitUri() {
            return portraitUri;
        }

        public void setPortraitUri(String portraitUri) {
            this.portraitUri = portraitUri;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getGroupChatCode() {
            return groupChatCode;
        }

        public void setGroupChatCode(String groupChatCode) {
            this.groupChatCode = groupChatCode;
        }
    }
}
