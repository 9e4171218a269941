/*
 * Delivers cached data and still runs the network request, so the fresh result rewrites the cache.
 * The asynchronous path reports a cache hit through onFinish and the network outcome later through
 * onSuccess or onFailure. The synchronous path instead tries the network first and returns cached
 * data only when that fails.
 */
package com.sina.okhttp.cache.strategy;

import com.sina.http.callback.Callback;
import com.sina.http.model.HttpHeaders;
import com.sina.http.model.Response;
import com.sina.http.request.Request;
import com.sina.okhttp.cache.CacheEntity;
import com.sina.okhttp.utils.HttpUtils;

/**
 * Description: 先使用缓存，再网络请求，刷新缓存
 */
public class CacheThenNetworkPolicy extends AbstractCachePolicy {

    public CacheThenNetworkPolicy(Request request) {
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
        // Canceled callbacks get the task on the main thread; others go through runAsync.
        if (callback.isCanceled()) {
            postToMain(task);
        } else {
            runAsync(task);
        }
    }

    @Override
    public void onFailure(final Response response) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                callback.onError(response);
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
    public Response execute(CacheEntity cacheEntity) {
        try {
            createCall();
        } catch (Throwable throwable) {
            return HttpUtils.error(false, request, null, throwable);
        }
        // The network runs first here; on success its response is returned, and executeRequest has
        // already rewritten the cache.
        Response response = executeRequest();
        if (response.isSuccessful()) return response;
        if (cacheEntity == null) return response;
        HttpHeaders headers = response.getHeaders();
        // On failure with a cache entry, the cached data is returned as a success, with the failed
        // response's headers copied onto it.
        response = HttpUtils.success(true, cacheEntity.getData(), request, null);
        response.setHeaders(headers);
        return response;
    }

    @Override
    public void executeAsync(final CacheEntity cacheEntity, Callback callback) {
        this.callback = callback;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                callback.onRequest(request);

                try {
                    createCall(); // 创建请求
                } catch (Throwable throwable) {
                    Response error = HttpUtils.error(false, request, null, throwable);
                    callback.onError(error);
                    return;
                }

                //after delivering the cache, run the request as normal
                if (cacheEntity != null) {
                    Response success = HttpUtils.success(true, cacheEntity.getData(), request, null);
                    // Unlike CacheFirstPolicy, a hit does not stop here: enqueueRequest runs next,
                    // so a caller with a cache hit sees onFinish followed by a network result.
                    callback.onFinish(success); // 缓存命中，返回缓存
                }

                enqueueRequest(); // 继续入队执行请求
            }
        };
        if (callback.isCanceled()) {
            postToMain(task);
        } else {
            runAsync(task);
        }
    }
}
