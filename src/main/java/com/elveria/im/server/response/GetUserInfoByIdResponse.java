/*
 * Returns one user record under result with id, nickname, portraitUri, groupChatCode and phone,
 * beside the inherited code and message.
 */
package com.elveria.im.server.response;

/**
 * 按id查找用户
 */
public class GetUserInfoByIdResponse extends BaseResponse {
    /**
     * result stays null until set, so check it before reading any user field.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Has the same five fields as ResultEntity in GetUserInfoByPhoneResponse but is a separate
     * class. A value of one type cannot be passed where the other is expected, and a field added
     * to one is not added to the other.
     */
    public static class ResultBean {
        private String id;
        private String nickname;
        private String portraitUri;
        private String groupChatCode;
        /**
         * phone is a String, so leading zeros and a plus sign survive as written.
         */
        private String phone;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getGroupChatCode() {
            return groupChatCode;
        }

        public void setGroupChatCode(String groupChatCode) {
            this.groupChatCode = groupChatCode;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
