/*
 * Single-thread executor shared by the hot-patch code for background saves and loads. Tasks run
 * one at a time in submission order, with at most 1000 waiting; extra tasks are dropped after a
 * log entry and a report.
 */
package com.sina.snhotpatch.util;

import com.sina.snbaselib.log.SinaLog;
import com.sina.snhotpatch.report.HotpatchStats;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HotpatchThreadPool {
    public static class ThreadPoolHolder {
        private static HotpatchThreadPool instance = new HotpatchThreadPool();
    }

    public static HotpatchThreadPool getInstance() {
        return ThreadPoolHolder.instance;
    }

    private final int coreSize = 1;
    /**
     * The maximum equals the core size, so the pool never grows beyond one thread.
     */
    private final int maxSize = coreSize;
    private final long keepAliveTime = 3000;
    private BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(1000);
    /**
     * Overrides DiscardPolicy without calling super, so a rejected task is never run.
     */
    private static final RejectedExecutionHandler rejectHandler = new ThreadPoolExecutor.DiscardPolicy() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            SinaLog.error("SNHotpatchThreadPool 线程池满");
            HotpatchStats.getInstance().reportThreadPool("", 1);

        }
    };
    public  ThreadPoolExecutor executor;

    public HotpatchThreadPool() {
        executor = new ThreadPoolExecutor(
                coreSize,
                maxSize,
                keepAliveTime, TimeUnit.MICROSECONDS,
                workQueue,
                rejectHandler);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
