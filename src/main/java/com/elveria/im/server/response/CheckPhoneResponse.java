/*
 * Adds a single boolean result to the inherited code and message, and it defaults to false until
 * set.
 */
package com.elveria.im.server.response;

/**
 * 手机号是否可用(result true: 未注册)
 */
public class CheckPhoneResponse extends BaseResponse {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
