package com.sina.snbaselib.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 后台任务。子类在 a(Params...) 中完成后台工作；c(Params...) 在默认的单线程执行器上依次执行，
 * a(Executor, Params...) 在指定的执行器上执行。每个实例只能执行一次，再次执行抛出 IllegalStateException。
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Tasks started with c run one after another on this thread.
     */
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 后台执行的任务
     */
    protected abstract Result a(Params... params);

    /**
     * Runs a(params) on the given executor. Exceptions thrown by a stay on the worker thread.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> a(Executor executor, final Params... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                a(params);
            }
        });
        return this;
    }

    /**
     * 在默认执行器上执行
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> c(Params... params) {
        return a(SERIAL_EXECUTOR, params);
    }
}
