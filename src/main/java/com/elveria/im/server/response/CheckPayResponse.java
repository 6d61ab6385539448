package com.elveria.im.server.response;

/**
 * 校验支付密码应答
 */
public class CheckPayResponse extends BaseResponse {
}
