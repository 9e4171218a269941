/*
 * Thread factory that names every thread "MESSAGECHANNEL_<prefix>-<n>", makes it non-daemon and
 * gives it normal priority. The counter starts at 1 and is shared by all threads from one factory.
 */
package com.sina.messagechannel.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    final AtomicInteger threadNumber = new AtomicInteger(1);

    final ThreadGroup group;

    final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        SecurityManager securityManager = System.getSecurityManager();
        // Threads join the security manager's group when one is installed, and otherwise the group
        // of the thread that built the factory.
        this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread()
                .getThreadGroup();
        this.namePrefix = "MESSAGECHANNEL_" + namePrefix + "-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // getAndIncrement keeps numbers unique under concurrent calls, so prefix "io" yields
        // MESSAGECHANNEL_io-1, then -2. A stack size of 0 leaves the stack size to the platform.
        Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if (thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }
        return thread;
    }

}
