package com.elveria.im.server.response;

/**
 * 好友请求应答
 */
public class FriendInvitationResponse extends BaseResponse {
}
