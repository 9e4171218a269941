/*
 * Contract for an HTTP backend: run a request blocking or with a callback, cancel requests by tag,
 * and expose its request configuration.
 */
package com.sina.http;

import com.sina.http.callback.Callback;
import com.sina.http.model.Response;
import com.sina.http.request.Request;

import java.io.IOException;

public interface HttpDelegate {
    Response execute(Request request) throws IOException;

    void execute(Request request, Callback callback);

    void cancel(Object tag);

    RequestBuilder getRequestConfig();
}
