/*
 * Shared engine for the cache strategies. readCache resolves the cache key and mode and loads a
 * usable CacheEntity, and createCall builds the single network call. executeRequest or
 * enqueueRequest then run that call, convert the body, write it back to CacheManager and return or
 * report a Response. Subclasses supply onSuccess and onFailure, which enqueueRequest calls, and
 * may claim a raw response through onNetworkResponse before conversion. createCall must run before
 * either execute path because both use the call field.
 */
package com.sina.okhttp.cache.strategy;

import android.graphics.Bitmap;

import com.sina.http.HttpManager;
import com.sina.http.cache.CacheMode;
import com.sina.http.callback.Callback;
import com.sina.http.convert.Converter;
import com.sina.http.dispatcher.Call;
import com.sina.http.model.Response;
import com.sina.http.request.Request;
import com.sina.okhttp.ThreadDispatcher;
import com.sina.okhttp.cache.CacheEntity;
import com.sina.okhttp.exception.HttpException;
import com.sina.okhttp.store.CacheManager;
import com.sina.okhttp.utils.CacheUtils;
import com.sina.okhttp.utils.HttpUtils;
import com.sina.okhttp.utils.UrlUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Headers;

public abstract class AbstractCachePolicy implements CachePolicy {
    /**
     * Set by the first createCall; a second createCall on the same policy throws.
     */
    protected boolean executed;
    /**
     * Checked whenever a call is created or recreated for a retry, so a cancel flag set before
     * creation cancels the new call at once.
     */
    protected volatile boolean canceled;
    /**
     * Number of timeout retries already made, compared with request.getRetryCount() on both the
     * synchronous and asynchronous paths.
     */
    protected volatile int retryCount = 0;
    protected Request request;
    protected Call call;
    protected Callback callback;

    /**
     * Entry loaded by readCache; subclasses fall back on it, and it is null when nothing usable is
     * cached.
     */
    protected CacheEntity cacheEntity;

    public AbstractCachePolicy(Request request) {
        this.request = request;
    }

    @Override
    public CacheEntity readCache() {
        // Without an explicit key, the key is built from the base URL and the URL parameters, so
        // requests that differ only in those parameters get separate entries.
        if (request.getCacheKey() == null)
            request.cacheKey(UrlUtils.createUrl(request.getBaseUrl(), request.getParams().urlParamsMap));
        // A missing mode is treated as NO_CACHE, which skips the lookup below.
        if (request.getCacheMode() == null) request.cacheMode(CacheMode.NO_CACHE);

        CacheMode cacheMode = request.getCacheMode();
        if (cacheMode != CacheMode.NO_CACHE) {
            cacheEntity = CacheManager.getInstance().get(request.getCacheKey());
            // Lets CacheUtils adjust the request from the looked-up entry and mode; it runs before
            // the expiry check, so an entry about to be marked expired is still passed in.
            CacheUtils.applyCacheHeaders(request, cacheEntity, cacheMode);
            if (cacheEntity != null && cacheEntity.checkExpire(cacheMode, request.getCacheTime(), System.currentTimeMillis())) {
                cacheEntity.setExpire(true);
            }
        }
        // An entry is kept only if it is present, not expired, and has both data and response
        // headers; otherwise the field itself is cleared to null, so later fallbacks see the same
        // result.
        cacheEntity = cacheEntity == null || cacheEntity.isExpire() || cacheEntity.getData() == null || cacheEntity.getResponseHeaders() == null ? null : cacheEntity;
        return cacheEntity;
    }

    /**
     * Synchronized so the executed check and set cannot interleave between threads.
     */
    public synchronized Call createCall() throws Throwable {
        if (executed) throw HttpException.COMMON("Already executed!");
        executed = true;
        call = HttpUtils.createCall(request);
        if (canceled) call.cancel();
        return call;
    }

    protected <T> Response<T> executeRequest() {
        try {
            okhttp3.Response response = call.execute();
            int responseCode = response.code();
            // 404 and any code from 500 up become NET_ERROR responses with the body closed; every
            // other code, including 304 and other 4xx codes, goes to the converter.
            if (responseCode == 404 || responseCode >= 500) {
                response.close();
                return HttpUtils.error(false, request, response.headers(), HttpException.NET_ERROR(), responseCode);
            }
            Converter<T, okhttp3.Response> converter = request.getConverter();
            T body;
            if (request.getResponseClass() != null) {
                // A response class on the request selects the typed convert overload; the cast is
                // unchecked.
                body = (T) converter.convert(response, request.getResponseClass());
            } else {
                body = converter.convert(response);
            }
            // The cache is written before the success response is built, so a converter failure
            // skips both and lands in the catch.
            writeCache(response.headers(), body);
            return HttpUtils.success(false, body, request, response.headers(), responseCode);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Only socket timeouts are retried; with a retry count of 2 the request runs at most
            // three times, each retry through a recursive call on a fresh call object.
            if (throwable instanceof SocketTimeoutException && retryCount < request.getRetryCount()) {
                retryCount++;
                call = HttpUtils.createCall(request);
                // If canceled, the fresh call is canceled and the method falls through to return
                // an error carrying the timeout.
                if (canceled) {
                    call.cancel();
                } else {
                    return executeRequest();
                }
            }
            return HttpUtils.error(false, request, (Headers) null, throwable, -1);
        }
    }

    /**
     * Enqueues the call, retrying on socket timeouts
     */
    protected <T> void enqueueRequest() {
        call.enqueue(new com.sina.http.dispatcher.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Same retry rule as executeRequest; the new call is enqueued with this same
                // callback object, so later failures keep counting against retryCount.
                if (e instanceof SocketTimeoutException && retryCount < request.getRetryCount()) {
                    retryCount++;
                    AbstractCachePolicy.this.call = HttpUtils.createCall(request);
                    if (canceled) {
                        AbstractCachePolicy.this.call.cancel();
                    } else {
                        AbstractCachePolicy.this.call.enqueue(this);
                    }
                    return;
                }
                // The parameter here is the call that failed, not the field; a canceled call
                // reports nothing.
                if (!call.isCanceled()) {
                    final Response<T> error = HttpUtils.error(false, request, null, e);
                    AbstractCachePolicy.this.onFailure(error);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int responseCode = response.code();
                if (responseCode == 404 || responseCode >= 500) {
                    response.close();
                    Response<T> error = HttpUtils.error(false, request, response.headers(), HttpException.NET_ERROR(), responseCode);
                    AbstractCachePolicy.this.onFailure(error);
                    return;
                }
                // A subclass that returns true has already reported the result, so conversion and
                // cache writing are skipped.
                if (onNetworkResponse(call, response)) return;

                try {
                    Converter<T, okhttp3.Response> converter = request.getConverter();
                    T body;
                    if (request.getResponseClass() != null) {
                        body = (T) converter.convert(response, request.getResponseClass());
                    } else {
                        body = converter.convert(response);
                    }

                    writeCache(response.headers(), body);
                    final Response<T> success = HttpUtils.success(false, body, request, response.headers(), responseCode);
                    onSuccess(success);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Response<T> error = HttpUtils.error(false, request, response.headers(), e, responseCode);
                    AbstractCachePolicy.this.onFailure(error);
                }
            }
        });
    }

    /**
     * Default hook that never consumes the response.
     */
    public boolean onNetworkResponse(Call call, okhttp3.Response response) {
        return false;
    }

    private <T> void writeCache(Headers headers, T data) {
        // Bitmap bodies are never cached.
        if (request.getCacheMode() == CacheMode.NO_CACHE) return;
        if (data instanceof Bitmap) return;
        CacheEntity cacheEntity = CacheUtils.createCacheEntity(headers, data, request.getCacheMode(), request.getCacheKey());
        // When CacheUtils builds no entry, any existing entry under the key is removed rather than
        // left in place.
        if (cacheEntity == null) {
            CacheManager.getInstance().remove(request.getCacheKey());
        } else {
            CacheManager.getInstance().replace(request.getCacheKey(), cacheEntity);
        }
    }

    /**
     * posts the task to the main thread handler
     */
    protected void postToMain(Runnable runnable) {
        ThreadDispatcher.getInstance().getMainHandler().post(runnable);
    }

    /**
     * runs the task on the executor when available, otherwise on the current thread
     */
    protected void runAsync(Runnable runnable) {
        if (HttpManager.getInstance().isReady()) {
            ThreadDispatcher.getInstance().getExecutor().execute(runnable);
        } else if (runnable != null) {
            runnable.run();
        }
    }
}
