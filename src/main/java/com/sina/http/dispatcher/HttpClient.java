/*
 * Pairs a Dispatcher with an OkHttpClient, both supplied through the nested Builder, and creates
 * prioritized calls through RealCall. Fields not set on the Builder stay null in the built client.
 */
package com.sina.http.dispatcher;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClient {
    private Dispatcher dispatcher;
    private OkHttpClient okHttpClient;

    private HttpClient(Builder builder) {
        this.dispatcher = builder.dispatcher;
        this.okHttpClient = builder.okHttpClient;
    }

    public Call newCall(Request request, Priority priority) {
        // Passes this client so the created call can reach its dispatcher and OkHttpClient.
        return RealCall.newRealCall(this, request, priority);
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public final static class Builder {
        private Dispatcher dispatcher;
        private OkHttpClient okHttpClient;

        public Builder setDispatcher(Dispatcher dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }

        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
