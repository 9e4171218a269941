/*
 * Runs requests for the HTTP layer on top of okhttp. The constructor hands the config's client
 * builder to HttpClientManager and initialises CacheManager with the config's application. Each
 * request, sync or async, first gets its unset cache mode, cache time and retry count from the
 * config and is marked as started with HttpMarker. It then runs through a CachePolicy picked by
 * its cache mode, which reads the cache entry and executes with it. The async path wraps the
 * callback so that the end is marked when a result arrives.
 */
package com.sina.okhttp;

import com.sina.http.HttpDelegate;
import com.sina.http.RequestBuilder;
import com.sina.http.cache.CacheMode;
import com.sina.http.callback.Callback;
import com.sina.http.dispatcher.Call;
import com.sina.http.dispatcher.HttpClientManager;
import com.sina.http.model.Response;
import com.sina.http.progress.marker.HttpMarker;
import com.sina.http.request.Request;
import com.sina.okhttp.cache.CacheEntity;
import com.sina.okhttp.cache.strategy.CacheFirstPolicy;
import com.sina.okhttp.cache.strategy.CachePolicy;
import com.sina.okhttp.cache.strategy.CacheThenNetworkPolicy;
import com.sina.okhttp.cache.strategy.DefaultCachePolicy;
import com.sina.okhttp.cache.strategy.NetworkErrorCachePolicy;
import com.sina.okhttp.cache.strategy.NetworkOnlyPolicy;
import com.sina.okhttp.store.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * HttpManager 的 okhttp 实现。每个请求按缓存模式选一个缓存策略执行
 */
public class OkHttpDelegate implements HttpDelegate {

    /**
     * Read again for every request's defaults, so later changes to its cache mode, cache time or
     * retry count do reach new requests, unlike its client settings.
     */
    private final OkHttpConfig config;

    /**
     * Builds the shared OkHttpClient from the config; settings changed on the config afterwards
     * do not reach the client.
     */
    public OkHttpDelegate(OkHttpConfig config) {
        this.config = config;
        HttpClientManager.getInstance().setClientBuilder(config.createClientBuilder());
        CacheManager.getInstance().init(config.getApplication());
    }

    @Override
    public Response execute(Request request) throws IOException {
        // Must run before createPolicy, because it makes the cache mode non-null and the switch
        // there needs that.
        applyDefaults(request);
        HttpMarker.getInstance().markStart(request);
        CachePolicy policy = createPolicy(request);
        // The entry read here is handed straight back to the same policy; an IOException from
        // execute propagates and skips markEnd.
        CacheEntity cacheEntity = policy.readCache();
        Response response = policy.execute(cacheEntity);
        HttpMarker.getInstance().markEnd(request, response);
        return response;
    }

    @Override
    public void execute(final Request request, final Callback callback) {
        applyDefaults(request);
        HttpMarker.getInstance().markStart(request);
        CachePolicy policy = createPolicy(request);
        CacheEntity cacheEntity = policy.readCache();
        // The end is marked by MarkedCallback rather than here, because the result only arrives
        // later through the callback.
        policy.executeAsync(cacheEntity, new MarkedCallback(request, callback));
    }

    /**
     * Cancels every waiting or running call whose request carries the tag.
     */
    @Override
    public void cancel(Object tag) {
        // Without this check tag.equals below would throw on a null tag.
        if (tag == null) {
            return;
        }
        // Running and queued calls of the shared client are gathered into one separate list before
        // any is cancelled; tags are matched with equals.
        List<Call> calls = new ArrayList<>();
        calls.addAll(HttpClientManager.getInstance().getClient(null).getDispatcher().runningCalls());
        calls.addAll(HttpClientManager.getInstance().getClient(null).getDispatcher().queuedCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    @Override
    public RequestBuilder getRequestConfig() {
        return config;
    }

    /**
     * Fills in what the request leaves unset: cache mode, cache time and retry count.
     */
    private void applyDefaults(Request request) {
        if (request.getCacheMode() == null) {
            // A config with no cache mode falls back to NO_CACHE, so the mode is never null after
            // this.
            request.cacheMode(config.getCacheMode() == null ? CacheMode.NO_CACHE : config.getCacheMode());
        }
        // A cache time of 0 counts as unset: with the config default of -1, a request left at 0
        // gets -1.
        if (request.getCacheTime() == 0) {
            request.cacheTime(config.getCacheTime());
        }
        if (request.getRetryCount() < 0) {
            // A negative retry count means unset; the config value is clamped at 0, e.g. config 3
            // gives 3 and a negative value gives 0.
            request.retryCount(Math.max(0, config.getRetryCount()));
        }
    }

    private CachePolicy createPolicy(Request request) {
        // Relies on applyDefaults, since switching on a null mode would throw; NO_CACHE and any
        // mode not listed run network only.
        switch (request.getCacheMode()) {
            case DEFAULT:
                return new DefaultCachePolicy(request);
            case REQUEST_FAILED_READ_CACHE:
                return new NetworkErrorCachePolicy(request);
            case IF_NONE_CACHE_REQUEST:
                return new CacheFirstPolicy(request);
            case FIRST_CACHE_THEN_REQUEST:
                return new CacheThenNetworkPolicy(request);
            case NO_CACHE:
            default:
                return new NetworkOnlyPolicy(request);
        }
    }

    /**
     * Passes every call through and marks the end when a result arrives.
     */
    private static class MarkedCallback implements Callback {
        /**
         * Kept so that markEnd is paired with the markStart made for the same request.
         */
        private final Request request;
        private final Callback callback;

        MarkedCallback(Request request, Callback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onRequest(Request request) {
            callback.onRequest(request);
        }

        @Override
        public void onSuccess(Response response) {
            // onSuccess, onError and onFinish may each mark the end; OkHttpMarkerListener logs
            // only the first end it sees.
            HttpMarker.getInstance().markEnd(request, response);
            callback.onSuccess(response);
        }

        @Override
        public void onError(Response response) {
            HttpMarker.getInstance().markEnd(request, response);
            callback.onError(response);
        }

        @Override
        public void onFinish(Response response) {
            HttpMarker.getInstance().markEnd(request, response);
            callback.onFinish(response);
        }

        @Override
        public boolean isCanceled() {
            // Cancellation is read from the wrapped callback, so the wrapper keeps no state of its
            // own.
            return callback.isCanceled();
        }
    }
}
