/*
 * Lists the two supported request methods, and toString returns the method name exactly as sent.
 */
package com.sina.http.model;

/**
 * 请求方式
 */
public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
