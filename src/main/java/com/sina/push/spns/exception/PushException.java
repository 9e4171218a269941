/*
 * Checked exception for internal errors, optionally carrying the underlying cause.
 */
package com.sina.push.spns.exception;

/**
 * 推送数据解析失败等 SDK 内部错误。
 */
public class PushException extends Exception {

    public PushException(String message) {
        super(message);
    }

    public PushException(String message, Throwable cause) {
        super(message, cause);
    }
}
