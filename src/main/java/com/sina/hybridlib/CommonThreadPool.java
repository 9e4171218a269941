/*
 * Provides one process-wide, lazily built executor that runs Runnables on a ThreadPoolExecutor
 * sized from the processor count. Tasks wait in a bounded queue of 1000 slots, and threads beyond
 * the core size start only once that queue is full.
 */
package com.sina.hybridlib;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonThreadPool {

    private static final int coreCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is clamped to 2..4. With 8 processors, min(7, 4) gives 4. With 2 processors,
     * min(1, 4) gives 1, which is raised to 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(coreCount - 1, 4));
    /**
     * 2 processors give 5 threads, and 5 or more processors give 10.
     */
    private static final int maxPoolSize = Math.min(10, coreCount * 2 + 1);
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(1000);

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "CommonThreadPool #" + counter.getAndIncrement());
        }
    };

    private Executor executor;

    private volatile static CommonThreadPool instance;

    private CommonThreadPool() {
        // Threads above the core size exit after 30 idle seconds. When the queue is full and
        // maxPoolSize threads are busy, the executor's default policy makes execute throw
        // RejectedExecutionException.
        this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    /**
     * Double-checked locking: the volatile instance field makes the fully built pool visible to
     * threads that skip the lock.
     */
    public static CommonThreadPool getInstance() {
        if (null == instance) {
            synchronized (CommonThreadPool.class) {
                if (null == instance) {
                    instance = new CommonThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(final Runnable task) {
        executor.execute(task);
    }

}
