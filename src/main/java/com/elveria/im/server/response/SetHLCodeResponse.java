package com.elveria.im.server.response;

/**
 * 设置音信号应答
 */
public class SetHLCodeResponse extends BaseResponse {
}
