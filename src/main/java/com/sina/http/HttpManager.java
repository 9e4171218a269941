/*
 * Process-wide singleton that forwards every HttpDelegate call unchanged to the delegate installed
 * with setDelegate. delegate starts null, so any forwarding call made before setDelegate throws
 * NullPointerException.
 */
package com.sina.http;

import com.sina.http.callback.Callback;
import com.sina.http.model.Response;
import com.sina.http.request.Request;

import java.io.IOException;

public class HttpManager implements HttpDelegate {
    private static volatile HttpManager instance;
    private volatile boolean ready = true;
    private HttpDelegate delegate;


    private HttpManager() {
    }

    /**
     * Double-checked locking: the volatile field publishes a fully built instance, and the second
     * null check inside the lock stops two threads from creating separate instances.
     */
    public static HttpManager getInstance(){
        if(instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public void setDelegate(HttpDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public RequestBuilder getRequestConfig() {
        return delegate.getRequestConfig();
    }

    @Override
    public Response execute(Request request) throws IOException {
        return delegate.execute(request);
    }

    @Override
    public void execute(Request request, Callback callback) {
        delegate.execute(request,callback);
    }

    @Override
    public void cancel(Object tag) {
        delegate.cancel(tag);
    }

    public boolean isReady() {
        return ready;
    }
}
