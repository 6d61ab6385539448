/*
 * Adds a single String result to the inherited code and message, and it stays null until set.
 */
package com.elveria.im.server.response;

/**
 * 发红包应答(result: 红包id)
 */
public class SendRedPacketResponse extends BaseResponse {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
