/*
 * Transfer reply whose data field is a plain String id rather than a nested bean.
 */
package com.elveria.im.server.response;

/**
 * 转账应答(data: 转账id)
 */
public class transResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
