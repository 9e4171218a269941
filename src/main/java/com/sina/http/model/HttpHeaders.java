/*
 * Keeps request headers as an ordered map from name to a single value, plus constants for the
 * cache-related header names.
 */
package com.sina.http.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 请求头，按插入顺序保存；同名的头后写入的覆盖先写入的
 */
public class HttpHeaders implements Serializable {
    private static final long serialVersionUID = 8458647755751403873L;

    public static final String HEAD_KEY_CACHE_CONTROL = "Cache-Control";
    public static final String HEAD_KEY_EXPIRES = "Expires";
    public static final String HEAD_KEY_DATE = "Date";
    public static final String HEAD_KEY_E_TAG = "ETag";
    public static final String HEAD_KEY_LAST_MODIFIED = "Last-Modified";
    public static final String HEAD_KEY_IF_NONE_MATCH = "If-None-Match";
    public static final String HEAD_KEY_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String HEAD_KEY_PRAGMA = "Pragma";

    /**
     * The map is public, so code that writes to it directly skips the null checks in put.
     */
    public LinkedHashMap<String, String> headersMap;

    public HttpHeaders() {
        headersMap = new LinkedHashMap<>();
    }

    /**
     * A null key or value is ignored.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            // Names are exact map keys, so "ETag" and "Etag" are stored as two separate headers.
            headersMap.put(key, value);
        }
    }

    public void put(HttpHeaders headers) {
        // Unlike put(key, value), this copies entries without null checks, so a null value put
        // straight into the other map is kept.
        if (headers != null && headers.headersMap != null && !headers.headersMap.isEmpty()) {
            headersMap.putAll(headers.headersMap);
        }
    }

    public String get(String key) {
        return headersMap.get(key);
    }

    public String remove(String key) {
        return headersMap.remove(key);
    }

    /**
     * This is the map's live key view, so removing a name from it removes that header.
     */
    public Set<String> getNames() {
        return headersMap.keySet();
    }

    public boolean isEmpty() {
        return headersMap.isEmpty();
    }

    @Override
    public String toString() {
        return "HttpHeaders{" + "headersMap=" + headersMap + '}';
    }
}
