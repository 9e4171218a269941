/*
 * Runs submitted tasks one at a time, in submission order, on a single daemon thread owned by each
 * instance.
 */
package com.common.async.worker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务执行器: 每个实例有一个后台线程, 提交的任务按顺序执行
 */
public class TaskWorker {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskWorker");
            // A daemon thread does not keep the process alive, so queued tasks may never run if
            // the process exits first.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * 在后台线程执行任务, null被忽略
     */
    public void execute(Runnable task) {
        if (task == null) {
            return;
        }
        executor.execute(task);
    }
}
