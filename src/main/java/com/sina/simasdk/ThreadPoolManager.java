/*
 * Lazily created singleton wrapping one shared thread pool sized from the CPU count, to which
 * execute hands tasks.
 */
package com.sina.simasdk;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {

    private static volatile ThreadPoolManager instance;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Between 2 and 4 core threads: with 8 CPUs min(7, 4) gives 4, and with 1 CPU min(0, 4) is
     * raised to 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * With 8 CPUs this is min(10, 17) = 10, and with 1 CPU it is 3.
     */
    private static final int maxPoolSize = Math.min(10, cpuCount * 2 + 1);
    /**
     * Bounded at 1000 tasks, and threads beyond the core count start only once this queue is full;
     * after that, further tasks are rejected by the executor's default policy with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(1000);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "CommonThreadPool #" + counter.getAndIncrement());
        }
    };

    //线程池全局执行者
    private Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L,
            TimeUnit.SECONDS, workQueue, threadFactory);

    private ThreadPoolManager(){

    }
    public static ThreadPoolManager getInstance(){
        // Double-checked locking, where the volatile field makes the constructed instance visible
        // to other threads.
        if (instance==null) {
            synchronized (ThreadPoolManager.class) {
                if (instance==null) {
                    instance = new ThreadPoolManager();
                }
            }
        }

        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
