/*
 * Makes each request a single-use call: execute and enqueue both set the executed flag under the
 * call's lock, so any second start throws. execute tells the Dispatcher it is running and always
 * reports finishedSync afterwards. enqueue wraps the callback in an AsyncCall, which gives the
 * Dispatcher its priority and reports finishedAsync once it has run.
 */
package com.sina.http.dispatcher;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A Call backed by one okhttp3.Call. Synchronous calls run on the caller's thread; asynchronous
 * ones are handed to the Dispatcher, which runs them by priority.
 */
public final class RealCall implements Call {
    private final HttpClient client;
    private final Request originalRequest;
    private final Priority priority;
    private final okhttp3.Call rawCall;
    private boolean executed;

    private RealCall(HttpClient client, Request originalRequest, Priority priority) {
        this.client = client;
        this.originalRequest = originalRequest;
        this.priority = priority;
        // The okhttp call is created in the constructor, so cancel and isCanceled work even before
        // the call starts.
        this.rawCall = client.getOkHttpClient().newCall(originalRequest);
    }

    static RealCall newRealCall(HttpClient client, Request originalRequest, Priority priority) {
        return new RealCall(client, originalRequest, priority);
    }

    @Override
    public Request request() {
        return originalRequest;
    }

    @Override
    public Response execute() throws IOException {
        // The check and the set happen under one lock, so two threads cannot both start the same
        // call.
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        client.getDispatcher().executed(this);
        try {
            return rawCall.execute();
        } finally {
            // This runs even when execute throws, so the Dispatcher never keeps this call listed
            // as running.
            client.getDispatcher().finishedSync(this);
        }
    }

    @Override
    public void enqueue(Callback responseCallback) {
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        client.getDispatcher().enqueue(new AsyncCall(responseCallback));
    }

    @Override
    public void cancel() {
        rawCall.cancel();
    }

    @Override
    public boolean isCanceled() {
        return rawCall.isCanceled();
    }

    /**
     * The unit the Dispatcher queues and runs. A canceled call still runs, and okhttp reports the
     * cancellation through onFailure.
     */
    final class AsyncCall implements Runnable, Call.Prioritized {
        private final Callback responseCallback;

        AsyncCall(Callback responseCallback) {
            this.responseCallback = responseCallback;
        }

        RealCall request() {
            return RealCall.this;
        }

        @Override
        public Priority getPriority() {
            // A call created without a priority is queued as NORMAL (1000).
            return priority == null ? Priority.NORMAL : priority;
        }

        @Override
        public void run() {
            try {
                Response response;
                try {
                    response = rawCall.execute();
                } catch (IOException e) {
                    // A network error or a cancellation ends the run here, and onResponse is never
                    // called.
                    responseCallback.onFailure(RealCall.this, e);
                    return;
                }
                try {
                    responseCallback.onResponse(RealCall.this, response);
                } catch (IOException e) {
                    // An IOException thrown while the callback handles the response is passed to
                    // the same callback's onFailure.
                    responseCallback.onFailure(RealCall.this, e);
                }
            } finally {
                // This is always reached, even when a callback throws an unchecked exception, so
                // the Dispatcher can release the call.
                client.getDispatcher().finishedAsync(this);
            }
        }
    }
}
