/*
 * Lists group members under result, each with id, nickname, displayName, portraitUri and an int
 * role.
 */
package com.elveria.im.server.response;

import java.util.List;

/**
 * 群成员列表(role 0群主 1管理员 2成员)
 */
public class GetGroupMemberResponse extends BaseResponse {
    private List<ResultEntity> result;

    public List<ResultEntity> getResult() {
        return result;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    public static class ResultEntity {
        private String id;
        private String nickname;
        /**
         * displayName is kept apart from nickname, and nothing here falls back to nickname when it
         * is empty.
         */
        private String displayName;
        private String portraitUri;
        /**
         * role defaults to 0 when unset, which is the owner value in the class note. A member
         * whose role was never filled in therefore reads as owner.
         */
        private int role;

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

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }
    }
}
