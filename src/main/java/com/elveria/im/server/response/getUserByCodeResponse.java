/*
 * Carries the reply to a lookup of one user by code: data holds a single DataBean with id,
 * nickname, avatar and group chat code. Getters and setters only; data stays null until set.
 */
package com.elveria.im.server.response;

/**
 * 按音信号查找用户
 */
public class getUserByCodeResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Names the picture field avatar, where the friend list rows call it portraitUri.
     */
    public static class DataBean {
        private String id;
        private String nickname;
        private String avatar;
        private String groupChatCode;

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

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getGroupChatCode() {
            return groupChatCode;
        }

        public void setGroupChatCode(String groupChatCode) {
            this.groupChatCode = groupChatCode;
        }
    }
}
