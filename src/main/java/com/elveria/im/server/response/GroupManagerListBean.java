/*
 * Lists group administrators under result, each with adminId, adminName and adminUrl strings,
 * beside the inherited code and message.
 */
package com.elveria.im.server.response;

import java.io.Serializable;
import java.util.List;

/**
 * 群管理员列表
 */
public class GroupManagerListBean extends BaseResponse {
    /**
     * The enclosing response is Serializable through BaseResponse, so the List put here must
     * itself be a serializable implementation such as ArrayList.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Entries implement Serializable so the whole list can be serialized, and all three fields are
     * Strings, which already are.
     */
    public static class ResultBean implements Serializable {
        private String adminId;
        private String adminName;
        private String adminUrl;

        public String getAdminId() {
            return adminId;
        }

        public void setAdminId(String adminId) {
            this.adminId = adminId;
        }

        public String getAdminName() {
            return adminName;
        }

        public void setAdminName(String adminName) {
            this.adminName = adminName;
        }

        public String getAdminUrl() {
            return adminUrl;
        }

        public void setAdminUrl(String adminUrl) {
            this.adminUrl = adminUrl;
        }
    }
}
