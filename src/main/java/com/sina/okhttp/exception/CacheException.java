package com.sina.okhttp.exception;

/**
 * 缓存的异常
 */
public class CacheException extends Exception {
    private static final long serialVersionUID = 845628123701073013L;

    public CacheException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The server answered 304 but no usable cache entry exists for the key.
     */
    public static CacheException NON_AND_304(String cacheKey) {
        return new CacheException("the http response code is 304, but the cache with cacheKey = " + cacheKey + " is null or expired!");
    }
}
