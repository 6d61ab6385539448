/*
 * Supplies the code and message pair that the response subclasses here inherit, implementing
 * IBasicResponse with plain fields and marking them Serializable.
 */
package com.elveria.im.server.response;

import java.io.Serializable;

/**
 * 应答公共字段 code, message
 */
public class BaseResponse implements IBasicResponse, Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
