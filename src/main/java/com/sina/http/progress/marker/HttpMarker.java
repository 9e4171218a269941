package com.sina.http.progress.marker;

import com.sina.http.marker.Marker;
import com.sina.http.model.Response;
import com.sina.http.request.Request;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 请求打点。执行方在请求开始和结束时调用 markStart/markEnd，所有注册的监听依次收到
 */
public class HttpMarker {

    /**
     * 打点监听
     */
    public interface MarkerListener extends Marker {
        void onRequestStart(Request request);

        void onRequestEnd(Request request, Response response);
    }

    private final List<MarkerListener> listeners = new CopyOnWriteArrayList<>();

    private HttpMarker() {
    }

    public static HttpMarker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The same listener registered twice is kept once.
     */
    public void register(MarkerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(MarkerListener listener) {
        listeners.remove(listener);
    }

    public void markStart(Request request) {
        for (MarkerListener listener : listeners) {
            listener.onRequestStart(request);
        }
    }

    public void markEnd(Request request, Response response) {
        for (MarkerListener listener : listeners) {
            listener.onRequestEnd(request, response);
        }
    }

    private static class InstanceHolder {
        static final HttpMarker INSTANCE = new HttpMarker();
    }
}
