/*
 * Builds the SDK's worker threads. Each is named "SIMA_" plus the given name and a counter
 * starting at 1, is non-daemon, runs at normal priority, and joins the security manager's group or
 * else the creating thread's group.
 */
package com.sina.simasdk.cache.manager;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SimaThreadFactory implements ThreadFactory {
    final String namePrefix;
    final ThreadGroup group;
    final AtomicInteger threadCount;

    public SimaThreadFactory(String name) {
        this.threadCount = new AtomicInteger(1);
        SecurityManager s = System.getSecurityManager();
        this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = "SIMA_" + name + "-";
    }

    public Thread newThread(Runnable r) {
        // A stack size of 0 lets the platform choose its default.
        Thread t = new Thread(this.group, r, this.namePrefix + this.threadCount.getAndIncrement(), 0L);
        // New threads inherit daemon status and priority from the creating thread, so both are
        // reset here.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }

        if (t.getPriority() != 5) {
            t.setPriority(5);
        }

        return t;
    }
}
