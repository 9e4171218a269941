/*
 * Creates pool threads named CONFIGCENTER_ plus the business name plus a counter from 1,
 * non-daemon and at normal priority, in the thread group chosen at construction.
 */
package com.sina.configcenter.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    final AtomicInteger counter = new AtomicInteger(1);
    final ThreadGroup group;
    final String prefix;

    /**
     * Constructs a NamedThreadFactory.
     */
    public NamedThreadFactory(String bizName) {
        SecurityManager securityManager = System.getSecurityManager();
        this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.prefix = "CONFIGCENTER_" + bizName + "-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // A stack size of 0 means the default stack; forcing non-daemon status and priority 5,
        // Thread.NORM_PRIORITY, overrides whatever the creating thread would pass on.
        Thread thread = new Thread(group, runnable, prefix + counter.getAndIncrement(), 0);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if (thread.getPriority() != 5) {
            thread.setPriority(5);
        }
        return thread;
    }
}
