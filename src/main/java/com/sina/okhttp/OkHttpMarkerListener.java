/*
 * Stores each request's start time in milliseconds in a map; on end it removes that entry and logs
 * url, status code, success and elapsed time at debug level.
 */
package com.sina.okhttp;

import android.util.Log;

import com.sina.http.model.Response;
import com.sina.http.progress.marker.HttpMarker;
import com.sina.http.request.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录每个请求的耗时，结束时打印 url、状态码和毫秒数
 */
public class OkHttpMarkerListener implements HttpMarker.MarkerListener {

    private static final String TAG = "OkHttpMarker";

    /**
     * ConcurrentHashMap rejects null keys, which is why both methods skip a null request.
     */
    private final Map<Request, Long> startTimes = new ConcurrentHashMap<>();

    @Override
    public void onRequestStart(Request request) {
        if (request != null) {
            startTimes.put(request, System.currentTimeMillis());
        }
    }

    /**
     * A request that ends twice (cache then network) logs only the first end.
     */
    @Override
    public void onRequestEnd(Request request, Response response) {
        if (request == null) {
            return;
        }
        Long start = startTimes.remove(request);
        if (start == null) {
            return;
        }
        // For example, a start at 1000 and an end at 1250 logs cost=250ms; a null response logs
        // code=-1 success=false.
        long cost = System.currentTimeMillis() - start;
        Log.d(TAG, request.getUrl() + " code=" + (response == null ? -1 : response.code())
                + " success=" + (response != null && response.isSuccessful()) + " cost=" + cost + "ms");
    }
}
