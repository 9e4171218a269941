package com.sina.simasdk.cache.manager;

/**
 * Upload state of a cache manager: no upload yet, an upload in flight, the last upload done.
 */
public enum Status {
    PENDING,
    RUNNING,
    FINISHED
}
