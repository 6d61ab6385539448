/*
 * Returns a list under result in which each entry wraps one user record holding id, nickname and
 * portraitUri.
 */
package com.elveria.im.server.response;

import java.util.List;

/**
 * 黑名单列表
 */
public class GetBlackListResponse extends BaseResponse {
    /**
     * Each list item adds a layer, so a user is reached as getResult().get(i).getUser(). Both the
     * list and each user stay null until set.
     */
    private List<ResultEntity> result;

    public List<ResultEntity> getResult() {
        return result;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    public static class ResultEntity {
        private UserEntity user;

        public UserEntity getUser() {
            return user;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public static class UserEntity {
            private String id;
            private String nickname;
            /**
             * portraitUri is a plain String, and nothing here checks that it forms a valid URI.
             */
            private String portraitUri;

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
        }
    }
}
