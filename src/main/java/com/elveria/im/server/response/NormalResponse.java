package com.elveria.im.server.response;

/**
 * 通用应答(code, message)
 */
public class NormalResponse extends BaseResponse {
}
