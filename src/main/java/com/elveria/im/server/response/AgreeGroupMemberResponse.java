package com.elveria.im.server.response;

/**
 * 同意入群应答
 */
public class AgreeGroupMemberResponse extends BaseResponse {
}
