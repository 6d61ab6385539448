package com.elveria.im.server.response;

/**
 * 重置登录密码应答
 */
public class RestPasswordResponse extends BaseResponse {
}
