/*
 * Runs the request on the network and ignores the cache entry passed to execute and executeAsync.
 * Results come back through onSuccess and onFailure from enqueueRequest. For callbacks that are
 * not canceled these run inline on the callback thread, while the setup in executeAsync goes
 * through runAsync. Whether the response is written to cache still depends on the request's cache
 * mode, checked in writeCache.
 */
package com.sina.okhttp.cache.strategy;

import com.sina.http.callback.Callback;
import com.sina.http.model.Response;
import com.sina.http.request.Request;
import com.sina.okhttp.cache.CacheEntity;
import com.sina.okhttp.utils.HttpUtils;

/**
 * Description:仅网络，不读取缓存
 */
public class NetworkOnlyPolicy extends AbstractCachePolicy {

    public NetworkOnlyPolicy(Request request) {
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
        // A canceled callback gets the task posted to the main thread; otherwise it runs inline.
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
    public Response execute(CacheEntity cacheEntity) {
        try {
            createCall();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // createCall fails here when the policy was already executed.
            return HttpUtils.error(false, request, null, throwable);
        }

        return executeRequest();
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
                    // Creation errors go straight to callback.onError on the current thread,
                    // bypassing onFailure.
                    Response error = HttpUtils.error(false, request, null, throwable);
                    callback.onError(error);
                    throwable.printStackTrace();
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
