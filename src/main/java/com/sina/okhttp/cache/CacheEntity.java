package com.sina.okhttp.cache;

import com.sina.http.cache.CacheMode;
import com.sina.http.model.HttpHeaders;

import java.io.Serializable;

/**
 * 一条缓存：响应头、转换后的数据和过期时间
 */
public class CacheEntity<T> implements Serializable {
    private static final long serialVersionUID = -4337711009801627866L;

    public static final long CACHE_NEVER_EXPIRE = -1;        //缓存永不过期

    private String key;
    /**
     * For DEFAULT mode the expiry time taken from the response headers; for the other modes the
     * time the entry was written.
     */
    private long localExpire;
    private HttpHeaders responseHeaders;
    private T data;
    private boolean isExpire;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public HttpHeaders getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(HttpHeaders responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }

    public boolean isExpire() {
        return isExpire;
    }

    public void setExpire(boolean expire) {
        isExpire = expire;
    }

    /**
     * DEFAULT mode compares the header expiry with baseTime; the other modes add cacheTime to the
     * write time, and cacheTime -1 never expires.
     */
    public boolean checkExpire(CacheMode cacheMode, long cacheTime, long baseTime) {
        if (cacheMode == CacheMode.DEFAULT) return getLocalExpire() < baseTime;
        if (cacheTime == CACHE_NEVER_EXPIRE) return false;
        return getLocalExpire() + cacheTime < baseTime;
    }

    @Override
    public String toString() {
        return "CacheEntity{key='" + key + '\'' + ", responseHeaders=" + responseHeaders + ", data=" + data + ", localExpire=" + localExpire + '}';
    }
}
