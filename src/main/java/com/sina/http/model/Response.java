package com.sina.http.model;

/**
 * 请求结果。失败时 exception 不为空；来自缓存的结果 isFromCache 为 true
 */
public final class Response<T> {

    private T body;
    private int code = -1;
    private String message;
    private Throwable exception;
    private boolean isFromCache;
    private HttpHeaders headers;

    public static <T> Response<T> success(boolean isFromCache, T body, HttpHeaders headers, int code) {
        Response<T> response = new Response<>();
        response.isFromCache = isFromCache;
        response.body = body;
        response.headers = headers;
        response.code = code;
        return response;
    }

    public static <T> Response<T> error(boolean isFromCache, HttpHeaders headers, Throwable throwable, int code) {
        Response<T> response = new Response<>();
        response.isFromCache = isFromCache;
        response.headers = headers;
        response.exception = throwable;
        response.code = code;
        response.message = throwable == null ? null : throwable.getMessage();
        return response;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    /**
     * True when no exception was recorded; the status code is not consulted.
     */
    public boolean isSuccessful() {
        return exception == null;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public Throwable getException() {
        return exception;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    public void setBody(T body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "Response{" + "code=" + code + ", message=" + message + ", fromCache=" + isFromCache
                + ", exception=" + exception + ", body=" + body + '}';
    }
}
