/*
 * Runs submitted Runnables one at a time, in submission order, on a single background thread.
 * execute queues a wrapper around each task. The wrapper's finally calls scheduleNext, which polls
 * the next wrapper and hands it to the thread, so tasks chain without overlapping. Both methods
 * synchronize on the executor, which guards the shared queue and the active field.
 */
package cn.com.garmetra.lib.base.jscore;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 串行器
 */
public class SerialExecutor implements Executor {

    public static ChangeQuickRedirect changeQuickRedirect;

    public static SerialExecutor instance = new SerialExecutor();

    private Executor executor = Executors.newSingleThreadExecutor();
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    /**
     * Holds the wrapper last handed to the thread and goes back to null once the queue drains;
     * execute reads null as the signal that the chain is idle and must be started.
     */
    Runnable active;

    @Override
    public synchronized void execute(final Runnable runnable) {
        if (PatchProxy.proxy(new Object[]{runnable}, this, changeQuickRedirect, false, 383, new Class[]{Runnable.class}, void.class).isSupported) {
            return;
        }
        tasks.offer(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 385, new Class[0], void.class).isSupported) {
                    return;
                }
                try {
                    runnable.run();
                } finally {
                    // This runs in finally, so a task that throws still starts the next one.
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 384, new Class[0], void.class).isSupported) {
            return;
        }
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }


}
