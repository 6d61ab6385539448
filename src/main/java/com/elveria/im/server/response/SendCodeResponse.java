package com.elveria.im.server.response;

/**
 * 发送短信验证码应答
 */
public class SendCodeResponse extends BaseResponse {
}
