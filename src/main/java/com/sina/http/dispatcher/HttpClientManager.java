/*
 * Holds one process-wide HttpClient. It is created on the first getClient call with a fresh cached
 * thread pool, a Dispatcher capped by the CPU count, and an OkHttpClient built from the stored or
 * a default builder.
 */
package com.sina.http.dispatcher;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import com.sina.http.dispatcher.util.ThreadFactories;

public class HttpClientManager {
    private volatile HttpClient client;
    private OkHttpClient.Builder clientBuilder;

    private HttpClientManager() {

    }

    public static HttpClientManager getInstance() {
        // The holder class is initialized on first access, which the JVM does once and
        // thread-safely.
        return HttpClientManager.InstanceHolder.INSTANCE;
    }

    public void setClientBuilder(OkHttpClient.Builder builder) {
        this.clientBuilder = builder;
    }

    /**
     * After the first call the stored client is returned, and both the weights argument and any
     * later setClientBuilder are ignored.
     */
    public synchronized HttpClient getClient(int[] priorityWeight) {
        if (client == null) {
            // Two cores give min(8, 5) = 5; four cores give 9, capped to 8.
            int maxRequests = Math.min(8, Runtime.getRuntime().availableProcessors() * 2 + 1);
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    ThreadFactories.newThreadFactory("SN SNDispatcher", false));
            if (clientBuilder == null) {
                clientBuilder = new OkHttpClient.Builder();
            }
            Dispatcher dispatcher;
            if (priorityWeight == null) {
                dispatcher = new Dispatcher(executor);
            } else {
                dispatcher = new Dispatcher(executor, priorityWeight);
            }
            dispatcher.setMaxRequests(maxRequests);

            this.client = new HttpClient.Builder().setDispatcher(dispatcher).setOkHttpClient(clientBuilder.build()).build();
        }
        return client;
    }

    private static class InstanceHolder {
        public static final HttpClientManager INSTANCE = new HttpClientManager();
    }
}
