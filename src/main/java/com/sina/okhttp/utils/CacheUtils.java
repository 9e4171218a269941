package com.sina.okhttp.utils;

import com.sina.http.cache.CacheMode;
import com.sina.http.model.HttpHeaders;
import com.sina.http.request.Request;
import com.sina.okhttp.cache.CacheEntity;

import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import okhttp3.Headers;
import okhttp3.internal.http.HttpDate;

/**
 * 缓存相关的响应头处理
 */
public class CacheUtils {

    /**
     * In DEFAULT mode a cached entry's ETag and Last-Modified become If-None-Match and
     * If-Modified-Since, so the server can answer 304. Other modes and a null entry add nothing.
     */
    public static <T> void applyCacheHeaders(Request request, CacheEntity<T> cacheEntity, CacheMode cacheMode) {
        if (cacheEntity == null || cacheMode != CacheMode.DEFAULT) {
            return;
        }
        HttpHeaders responseHeaders = cacheEntity.getResponseHeaders();
        if (responseHeaders == null) {
            return;
        }
        String eTag = responseHeaders.get(HttpHeaders.HEAD_KEY_E_TAG);
        if (eTag != null) {
            request.headers(HttpHeaders.HEAD_KEY_IF_NONE_MATCH, eTag);
        }
        String lastModified = responseHeaders.get(HttpHeaders.HEAD_KEY_LAST_MODIFIED);
        if (lastModified != null) {
            request.headers(HttpHeaders.HEAD_KEY_IF_MODIFIED_SINCE, lastModified);
        }
    }

    /**
     * Returns null when nothing should be cached. In DEFAULT mode that is a response marked
     * no-cache or no-store, or one with neither a max-age nor an Expires time; the expiry is
     * taken from those headers. Other modes always cache and record the write time, to which
     * the request's cache time is added when checking.
     */
    public static <T> CacheEntity<T> createCacheEntity(Headers headers, T data, CacheMode cacheMode, String cacheKey) {
        long localExpire;
        if (cacheMode == CacheMode.DEFAULT) {
            if (headers == null) {
                return null;
            }
            long date = parseDate(headers.get(HttpHeaders.HEAD_KEY_DATE));
            long expires = parseDate(headers.get(HttpHeaders.HEAD_KEY_EXPIRES));
            String cacheControl = headers.get(HttpHeaders.HEAD_KEY_CACHE_CONTROL);
            if (cacheControl == null) {
                cacheControl = headers.get(HttpHeaders.HEAD_KEY_PRAGMA);
            }
            long maxAge = 0;
            if (cacheControl != null) {
                StringTokenizer tokens = new StringTokenizer(cacheControl, ",");
                while (tokens.hasMoreTokens()) {
                    String token = tokens.nextToken().trim().toLowerCase(Locale.getDefault());
                    if (token.equals("no-cache") || token.equals("no-store")) {
                        return null;
                    } else if (token.startsWith("max-age=")) {
                        try {
                            maxAge = Long.parseLong(token.substring(8));
                            if (maxAge <= 0) return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            long now = System.currentTimeMillis();
            if (maxAge > 0) {
                localExpire = now + maxAge * 1000;
            } else if (expires > 0) {
                // Expires is relative to the server's Date; without Date the local clock is used.
                long base = date > 0 ? date : now;
                long expiresTime = expires - base;
                if (expiresTime <= 0) return null;
                localExpire = now + expiresTime;
            } else {
                return null;
            }
        } else {
            localExpire = System.currentTimeMillis();
        }

        CacheEntity<T> cacheEntity = new CacheEntity<>();
        cacheEntity.setKey(cacheKey);
        cacheEntity.setData(data);
        cacheEntity.setLocalExpire(localExpire);
        cacheEntity.setResponseHeaders(HttpUtils.toHttpHeaders(headers));
        return cacheEntity;
    }

    private static long parseDate(String value) {
        if (value == null) {
            return 0;
        }
        Date date = HttpDate.parse(value);
        return date == null ? 0 : date.getTime();
    }
}
