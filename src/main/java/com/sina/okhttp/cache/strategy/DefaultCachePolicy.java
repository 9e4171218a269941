/*
 * Plain network request in which a 304 answer is served from the entry found by readCache. On the
 * asynchronous path onNetworkResponse catches the 304 before conversion, and on the synchronous
 * path execute checks for it after executeRequest. With no entry to fall back on, the 304 becomes
 * a CacheException error. Results for callbacks that are not canceled run inline on the calling
 * thread instead of through runAsync.
 */
package com.sina.okhttp.cache.strategy;

import com.sina.http.callback.Callback;
import com.sina.http.dispatcher.Call;
import com.sina.http.model.Response;
import com.sina.http.request.Request;
import com.sina.okhttp.cache.CacheEntity;
import com.sina.okhttp.exception.CacheException;
import com.sina.okhttp.utils.HttpUtils;

/**
 * Description: 默认请求，服务器返回 304 时使用本地缓存
 */
public class DefaultCachePolicy extends AbstractCachePolicy {

    public DefaultCachePolicy(Request request) {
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
        // A canceled callback gets the task on the main thread; otherwise it runs inline on
        // whatever thread enqueueRequest calls back on.
        if (callback.isCanceled()) {
            postToMain(task);
        } else {
            task.run();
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
            task.run();
        }
    }

    @Override
    public boolean onNetworkResponse(Call call, okhttp3.Response response) {
        // Any non-304 code returns false so enqueueRequest goes on to convert and cache the body
        // normally.
        if (response.code() != 304) return false;
        if (cacheEntity == null) {
            //the local cache is invalid, also should notify failed.
            final Response error = HttpUtils.error(true, request, response.headers(), CacheException.NON_AND_304(request.getCacheKey()), response.code());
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
                task.run();
            }
        } else {
            // A hit is reported through onFinish with the server's 304 headers and code but the
            // cached body.
            final Response success = HttpUtils.success(true, cacheEntity.getData(), request, response.headers(), response.code());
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
                task.run();
            }
        }
        // Returning true in both branches stops enqueueRequest from converting the 304 body.
        return true;
    }

    @Override
    public Response execute(CacheEntity cacheEntity) {
        try {
            createCall();
        } catch (Throwable throwable) {
            return HttpUtils.error(false, request, null, throwable);
        }
        Response response = executeRequest();
        // A 304 can reach here as a success because executeRequest turns only 404 and 5xx into
        // errors.
        if (response.isSuccessful() && response.code() == 304) {
            if (cacheEntity == null) {
                //the local cache is invalid, also should notify failed.
                response = HttpUtils.error(true, request, response.getHeaders(), CacheException.NON_AND_304(request.getCacheKey()), response.code());
            } else {
                // The cached body replaces the converted 304 body, while the network headers and
                // code are kept.
                response = HttpUtils.success(true, cacheEntity.getData(), request, response.getHeaders(), response.code());
            }
        }
        return response;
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
            // Runs inline, not through runAsync, when the callback is not canceled.
            task.run();
        }
    }
}
