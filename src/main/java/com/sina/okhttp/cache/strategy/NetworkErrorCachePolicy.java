/*
 * Goes to the network first and uses cached data only when the request fails. The onFailure
 * override handles every failure reported by enqueueRequest, including 404 and 5xx answers.
 * Whenever readCache left an entry, it turns that failure into a cached success delivered through
 * onFinish. execute applies the same rule to its synchronous result.
 */
package com.sina.okhttp.cache.strategy;

import com.sina.http.callback.Callback;
import com.sina.http.model.Response;
import com.sina.http.request.Request;
import com.sina.okhttp.cache.CacheEntity;
import com.sina.okhttp.utils.HttpUtils;

/**
 * Description: 网络请求，请求失败才读取缓存
 */
public class NetworkErrorCachePolicy extends AbstractCachePolicy {

    public NetworkErrorCachePolicy(Request request) {
        super(request);
    }

    @Override
    public void onSuccess(final Response response) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
                callback.onStart();
            }
        };
        if (callback.isCanceled()) {
            postToMain(task);
        } else {
            runAsync(task);
        }
    }

    @Override
    public void onFailure(Response response) {
        final Response error = response;
        // cacheEntity is the field filled by readCache, not a parameter; if readCache was never
        // called it stays null and the error is passed on unchanged.
        if (cacheEntity != null) {
            //if has cache
            final Response success = HttpUtils.success(true, cacheEntity.getData(), request, error.getHeaders());
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    callback.onFinish(success);
                    callback.onStart();
                }
            };
            if (callback.isCanceled()) {
                postToMain(task);
            } else {
                runAsync(task);
            }
        } else {
            //if no cache
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                    callback.onStart();
                }
            };
            if (callback.isCanceled()) {
                postToMain(task);
            } else {
                runAsync(task);
            }
        }
    }

    @Override
    public Response execute(CacheEntity cacheEntity) {
        try {
            createCall();
        } catch (Throwable throwable) {
            return HttpUtils.error(false, request, null, throwable);
        }

        Response response = executeRequest();
        // Successful responses, and failures with no cache entry, return the network result as it
        // is.
        if (response.isSuccessful() || cacheEntity == null) return response;
        // Unlike the asynchronous path, the synchronous fallback uses the headers stored with the
        // cache entry.
        return HttpUtils.success(true, cacheEntity.getData(), request, cacheEntity.getResponseHeaders());
    }

    @Override
    public void executeAsync(CacheEntity cacheEntity, Callback callback) {
        this.callback = callback;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                callback.onRequest(request);

                try {
                    createCall();
                } catch (Throwable throwable) {
                    Response error = HttpUtils.error(false, request, null, throwable);
                    callback.onError(error);
                    return;
                }

                enqueueRequest();
            }
        };
        if (callback.isCanceled()) {
            postToMain(task);
        } else {
            runAsync(task);
        }
    }
}
