/*
 * Checked exception for failed requests, built from either a message text or a wrapped cause.
 */
package com.elveria.im.server.network.http;

/**
 * 网络请求失败(非2xx应答或IO错误)
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
