package com.sina.okhttp.cache.strategy;

import com.sina.http.callback.Callback;
import com.sina.http.model.Response;
import com.sina.okhttp.cache.CacheEntity;

/**
 * One strategy per request. The entry from readCache is what execute and executeAsync may fall
 * back on, and results reach the callback through onSuccess or onFailure.
 */
public interface CachePolicy {

    /**
     * reads the local cache for the request
     *
     * @return null if the cache is missing, expired or incomplete
     */
    CacheEntity readCache();

    /**
     * executes the request synchronously
     *
     * @param cacheEntity the local cache, not used by every policy
     * @return the network response, or a response built from the cache, depending on the policy
     */
    Response execute(CacheEntity cacheEntity);

    /**
     * executes the request asynchronously and reports to the callback
     *
     * @param cacheEntity the local cache, not used by every policy
     * @param callback    receives the results
     */
    void executeAsync(CacheEntity cacheEntity, Callback callback);

    /**
     * notify request success
     *
     * @param response return the result
     */
    void onSuccess(Response response);

    /**
     * notify request failure
     *
     * @param error return the error result
     */
    void onFailure(Response error);
}
