/*
 * Lists banks under data, each with id, name and code strings, beside the inherited code and
 * message.
 */
package com.elveria.im.server.response;

import java.util.List;

/**
 * 支持绑定的银行
 */
public class SupportBankListBean extends BaseResponse {
    /**
     * data stays null until set, so check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String name;
        /**
         * This code field belongs to a bank and is separate from the int response code inherited
         * from BaseResponse.
         */
        private String code;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
