/*
 * Runs tasks on a singleton ThreadPoolExecutor with no core threads, a SynchronousQueue and an
 * Integer.MAX_VALUE thread limit, so each task starts at once on an idle or new thread, and idle
 * threads exit after 60 seconds. A static counter, changed only under the class lock, caps how
 * many wrapped tasks count as running. tryExecute raises the counter before submitting, and the
 * wrapper lowers it after the task returns. isAvailable reads it without the lock as a lighter
 * check.
 */
package com.sina.hybridlib;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LimitedThreadPool {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "CommonThreadPool #" + counter.getAndIncrement());
        }
    };

    private volatile static LimitedThreadPool instance;

    private Executor executor;

    /**
     * Counts tasks accepted by tryExecute whose run has not yet returned.
     */
    private volatile static int activeCount = 0;

    private LimitedThreadPool() {
        this.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
    }

    public static LimitedThreadPool getInstance() {
        if (null == instance) {
            synchronized (LimitedThreadPool.class) {
                if (null == instance) {
                    instance = new LimitedThreadPool();
                }
            }
        }
        return instance;
    }

    public boolean isAvailable() {
        if (executor == null) {
            return false;
        }
        // Reports room only up to 5 counted tasks, below the tryExecute limit: with 6 running it
        // returns false, while tryExecute still accepts.
        return activeCount <= 5;
    }

    public boolean tryExecute(final Runnable task) {
        synchronized (LimitedThreadPool.class) {
            // The check comes before the increment, so counts 0 through 10 are accepted and up to
            // 11 tasks are counted at once. The next call then returns false without submitting.
            if (activeCount > 10) {
                return false;
            }
            activeCount++;
        }

        Runnable _task = new Runnable() {
            @Override
            public void run() {
                task.run();

                synchronized (LimitedThreadPool.class) {
                    activeCount--;
                    // Clamping keeps the count from going below zero.
                    if (activeCount < 0) {
                        activeCount = 0;
                    }
                }
            }
        };
        executor.execute(_task);
        return true;
    }

}
