package com.common.lib.model;

/**
 * 包装一个待执行的任务, 例如登录后才执行的操作; 在 {@link #execute()} 时在调用线程上执行
 */
public class WorkRunnable {

    private final Runnable runnable;

    public WorkRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * 执行任务, 没有任务时什么也不做
     */
    public void execute() {
        if (runnable != null) {
            runnable.run();
        }
    }
}
