package com.sina.http.dispatcher.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂
 */
public class ThreadFactories {

    /**
     * Threads are named "name-1", "name-2", ... in creation order; daemon decides whether a
     * running thread keeps the process alive.
     */
    public static ThreadFactory newThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + counter.getAndIncrement());
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
