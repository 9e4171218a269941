/*
 * Carries the server's errno alongside the message; the code is exposed only through toString.
 */
package com.sina.push.spns.exception;

/**
 * 推送服务端返回的错误（响应里带 errno）。
 */
public class PushServiceException extends Exception {

    private final int errorCode;

    public PushServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "PushServiceException{errno=" + errorCode + ", msg=" + getMessage() + "}";
    }
}
