/*
 * Abstract generic message carrying a sender name, a type and a payload, plus an optional error;
 * the error field alone decides success. Name and type are fixed at construction, while the error
 * can be set or cleared later, so isSuccess and isError always give opposite answers for the
 * current error.
 */
package com.sina.sngrape.core.service.result;

import android.support.annotation.NonNull;

/**
 * 所有action的基类：在ServiceRegistry上传递的消息，也是服务回给界面的结果。
 * name 是发出方的标识（getTagId），type 区分同一action的不同用途，data 是携带的数据；
 * 服务出错时通过setError附带错误信息，没有错误即视为成功。
 */
public abstract class ServiceResult<T> {

    private final String name;
    private final String type;
    private T data;
    private ErrorInfo error;

    public ServiceResult(@NonNull String name, @NonNull String type, T data) {
        this.name = name;
        this.type = type;
        this.data = data;
    }

    /**
     * 发出方的标识（构造时传入的name），接收方据此判断是否是自己发起的请求。
     */
    public String getTagId() {
        return name;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public ErrorInfo getError() {
        return error;
    }

    /**
     * 传入null表示成功。
     */
    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    /**
     * 服务返回的错误码和错误信息
     */
    public static class ErrorInfo {
        private String code;
        private String message;

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Returns the same message field as getMessage, so both stay in step with setMessage.
         */
        public String getErrorMsg() {
            return message;
        }
    }
}
