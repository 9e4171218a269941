/*
 * Serves the cached entry when readCache found one and goes to the network only on a miss. Both
 * execute paths call createCall first even on a hit, so the policy is spent either way.
 * Asynchronous cache hits are reported through onFinish, while network results arrive through
 * onSuccess or onFailure as called from enqueueRequest.
 */
package com.sina.okhttp.cache.strategy;

import com.sina.http.callback.Callback;
import com.sina.http.model.Response;
import com.sina.http.request.Request;
import com.sina.okhttp.cache.CacheEntity;
import com.sina.okhttp.utils.HttpUtils;

/**
 * Description: 先使用缓存，缓存不存在才请求网络数据
 */
public class CacheFirstPolicy extends AbstractCachePolicy {

    public CacheFirstPolicy(Request request) {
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
        // When the callback reports itself canceled, the task is posted to the main thread;
        // otherwise runAsync runs it on the executor or inline.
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
            // A second execute on the same policy ends here, because createCall throws once
            // executed is set.
            return HttpUtils.error(false, request, null, throwable);
        }
        Response response = null;
        if (cacheEntity != null) {
            // The true flag marks the response as coming from cache; it carries no headers.
            response = HttpUtils.success(true, cacheEntity.getData(), request, null);
        }
        return response == null ? executeRequest() : response;
    }

    @Override
    public void executeAsync(final CacheEntity cacheEntity, Callback callback) {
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
                if (cacheEntity != null) {
                    Response success = HttpUtils.success(true, cacheEntity.getData(), request, null);
                    // A hit ends here without enqueueRequest, so no network request is made.
                    callback.onFinish(success);
                    callback.onStart();
                } else {
                    enqueueRequest();
                }
            }
        };
        if (callback.isCanceled()) {
            postToMain(task);
        } else {
            runAsync(task);
        }
    }
}
