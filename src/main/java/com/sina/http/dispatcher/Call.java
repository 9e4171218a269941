/*
 * Describes a request that can run synchronously or be queued with a callback, cancelled, and
 * report its priority.
 */
package com.sina.http.dispatcher;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Call extends Cloneable {


    Request request();

    void enqueue(Callback responseCallback);

    Response execute() throws IOException;

    void cancel();

    boolean isCanceled();

    interface Prioritized{
        Priority getPriority();
    }
}
