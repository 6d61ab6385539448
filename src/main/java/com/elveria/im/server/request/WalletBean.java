/*
 * Holds a login id and a token together. Both are set through the constructor and can be replaced
 * through setters, and nothing here checks either value, so null or empty strings pass through
 * unchanged.
 */
package com.elveria.im.server.request;

/**
 * 传给钱包网页的用户信息
 */
public class WalletBean {
    private String loginId;
    private String token;

    public WalletBean(String loginId, String token) {
        this.loginId = loginId;
        this.token = token;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
