/*
 * Exception for failed requests. NET_ERROR builds one with a fixed message, COMMON wraps a message
 * from the caller, and each call returns a new instance.
 */
package com.sina.okhttp.exception;

/**
 * 网络请求的异常
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 8773734741709178425L;

    public HttpException(String message) {
        super(message);
    }

    public static HttpException NET_ERROR() {
        return new HttpException("network error! http response code is 404 or 5xx!");
    }

    public static HttpException COMMON(String message) {
        return new HttpException(message);
    }
}
