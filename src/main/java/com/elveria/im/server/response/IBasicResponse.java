/*
 * Declares the code and message accessors that BaseResponse implements with plain fields.
 */
package com.elveria.im.server.response;

/**
 * 应答基础接口: 错误应答只填code和message
 */
public interface IBasicResponse {

    int getCode();

    void setCode(int code);

    String getMessage();

    void setMessage(String message);
}
