package com.sina.http.cache;

/**
 * Enum of "cache mode".
 * Different cache mode stands for different network and cache policy.
 */
public enum CacheMode {
    /**
     * Constants carry no data; declaration order fixes their ordinal values.
     */
    DEFAULT,
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE,
    IF_NONE_CACHE_REQUEST,
    FIRST_CACHE_THEN_REQUEST
}
