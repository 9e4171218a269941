package com.sina.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.sina.http.dispatcher.util.ThreadFactories;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The main-thread handler and the worker pool that the cache policies and download tasks post to.
 */
public class ThreadDispatcher {

    private final Handler mainHandler;
    private final ExecutorService executor;

    private ThreadDispatcher() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Idle threads are dropped after 60 s, so an idle app holds no worker threads.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                ThreadFactories.newThreadFactory("SNOkHttp", false));
    }

    public static ThreadDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    private static class InstanceHolder {
        static final ThreadDispatcher INSTANCE = new ThreadDispatcher();
    }
}
