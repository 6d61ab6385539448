/*
 * Holds a friend list reply: a BaseResponse whose result field is a list of ResultEntity rows,
 * each with an id, nickname, display name, portrait URI, group chat code and phone. It is a plain
 * holder with getters and setters and no logic.
 */
package com.elveria.im.server.response;

import java.util.List;

/**
 * 好友列表
 */
public class UserRelationshipResponse extends BaseResponse {
    /**
     * Named result rather than data; null until setResult is called.
     */
    private List<ResultEntity> result;

    public List<ResultEntity> getResult() {
        return result;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    /**
     * One friend row; every field is a String, so any missing field stays null.
     */
    public static class ResultEntity {
        private String id;
        private String nickname;
        /**
         * Kept beside nickname; choosing which of the two to show is left to the caller.
         */
        private String displayName;
        private String portraitUri;
        private String groupChatCode;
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

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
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
