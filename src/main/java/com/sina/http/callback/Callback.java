/*
 * Hooks a caller implements to follow one request through start, sending, success or error, and
 * finish, and to report whether it was canceled.
 */
package com.sina.http.callback;

import com.sina.http.model.Response;
import com.sina.http.request.Request;

public interface Callback<T> {
    /**
     * 请求开始执行
     */
    void onStart();
    /**
     * 请求发送前执行
     */
    void onRequest(Request request);
    /**
     * 请求成功执行
     */
    void onSuccess(Response<T> response);
    /**
     * 请求失败执行
     */
    void onError(Response<T> response);
    /**
     * 请求完成执行（成功和失败）
     */
    void onFinish(Response<T> response);

    /**
     * 判断请求是否被取消
     */
    boolean isCanceled();

}
