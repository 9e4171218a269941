/*
 * Schedules asynchronous calls under a concurrency cap and tracks running synchronous calls.
 * enqueue starts a call on the executor while fewer than maxRequests are running; otherwise it
 * files the call in one of three waiting queues chosen by its priority. When an async call
 * finishes, finish removes it and promoteCalls pulls waiting calls until the cap is reached again,
 * picking a queue at random by the three weights. The dispatcher's own monitor guards all queues
 * and counters, and the idle callback runs outside it.
 */
package com.sina.http.dispatcher;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.sina.http.dispatcher.util.ThreadFactories;

public class Dispatcher {
    /**
     * 最大并发请求数
     */
    private int maxRequests = 64;
    /**
     * 每个主机最大请求数
     */
    private int maxRequestsPerHost = 5;

    /**
     * 高、中、低优先级队列的权重
     * 默认权重，代表比例 10 : 20 : 70
     */
    private volatile int[] priorityWeights;

    /**
     * Draws the 1 to 100 number that nextQueue compares against the cumulative weights.
     */
    private Random random = new Random();

    private Runnable idleCallback;

    /**
     * 低优先级待执行的异步调用
     */
    private final Queue<RealCall.AsyncCall> lowPriorityQueue;

    /**
     * 中优先级待执行的异步调用
     */
    private final Queue<RealCall.AsyncCall> normalPriorityQueue;

    /**
     * 高优先级待执行的异步调用
     */
    private final Queue<RealCall.AsyncCall> highPriorityQueue;

    /**
     * 正在运行的异步调用
     */
    private final Queue<RealCall.AsyncCall> runningAsyncCalls;

    /**
     * 正在执行的同步调用
     */
    private final Queue<RealCall> runningSyncCalls;

    /**
     * Created lazily by getExecutorService when no executor was passed in.
     */
    private ExecutorService executorService;

    public Dispatcher() {
        // Within each waiting queue, PriorityComparator puts the call with the larger priority
        // value at the head, so poll takes that call first.
        this.lowPriorityQueue = new PriorityQueue<>(8, new PriorityComparator<RealCall.AsyncCall>());
        this.normalPriorityQueue = new PriorityQueue<>(8, new PriorityComparator<RealCall.AsyncCall>());
        this.highPriorityQueue = new PriorityQueue<>(8, new PriorityComparator<RealCall.AsyncCall>());
        this.runningAsyncCalls = new ArrayDeque<>();
        this.runningSyncCalls = new ArrayDeque<>();
    }

    public Dispatcher(ExecutorService executorService) {
        this();
        this.executorService = executorService;
    }

    public Dispatcher(ExecutorService executorService, int[] priorityWeights) {
        this(executorService);
        this.priorityWeights = priorityWeights;
        // Null or invalid weights are replaced by the 10/20/70 default. The one-argument
        // constructor leaves the weights null, which makes nextQueue drain low, then normal, then
        // high.
        validateWeights();
    }

    public synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            // The pool has no core threads and hands off through a SynchronousQueue: each execute
            // reuses an idle thread or starts a new one, and idle threads end after 60 seconds.
            // The only bound on async concurrency is therefore maxRequests.
            executorService = new ThreadPoolExecutor(
                    0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    ThreadFactories.newThreadFactory("SNDispatcher", false));
        }
        return executorService;
    }

    private void validateWeights() {
        if (priorityWeights != null) {
            boolean valid = true;
            // Requires exactly three entries, each in 0..100, summing to 100; for example {50, 50,
            // 50} sums to 150 and falls back to the default.
            if (priorityWeights.length != 3 ||
                    priorityWeights[0] < 0 || priorityWeights[0] > 100 ||
                    priorityWeights[1] < 0 || priorityWeights[1] > 100 ||
                    priorityWeights[2] < 0 || priorityWeights[2] > 100 ||
                    (priorityWeights[0] + priorityWeights[1] + priorityWeights[2] != 100)) {
                valid = false;
            }
            if (valid == false) {
                priorityWeights = new int[]{10, 20, 70};
            }
        } else {
            priorityWeights = new int[]{10, 20, 70};
        }
    }

    public synchronized void setMaxRequests(int maxRequests) {
        if (maxRequests < 1) {
            throw new IllegalArgumentException("max < 1: " + maxRequests);
        }
        this.maxRequests = maxRequests;
        // Promoting right away lets a raised limit start waiting calls at once; lowering the limit
        // stops no running call and only delays new ones.
        promoteCalls();
    }

    /**
     * 将一个异步请求加入执行队列
     * 如果任务并发度小于MaxRequests，则执行任务，否则将任务存入等待队列
     *
     * @param realCall 异步调用
     */
    synchronized void enqueue(RealCall.AsyncCall realCall) {
        // This runs under the lock, so the size check and the add cannot interleave with finish or
        // another enqueue.
        if (runningAsyncCalls.size() < maxRequests) {
            runningAsyncCalls.add(realCall);
            getExecutorService().execute(realCall);
        } else {
            enqueueByPriority(realCall);
        }
    }

    /**
     * 按优先级将任务加入等待队列
     *
     * @param realCall 异步调用
     */
    private void enqueueByPriority(RealCall.AsyncCall realCall) {
        long startTime = System.currentTimeMillis();
        // A call without a priority is treated as NORMAL.
        Priority priority = realCall.getPriority();
        if (priority == null) {
            priority = Priority.NORMAL;
        }
        // Calls are banded by value against the HIGH and NORMAL thresholds: any value up to HIGH's
        // goes to the high queue, and anything above NORMAL's goes to the low queue.
        if (priority.getValue() <= Priority.HIGH.getValue()) {
            highPriorityQueue.add(realCall);
        } else if (priority.getValue() <= Priority.NORMAL.getValue()) {
            normalPriorityQueue.add(realCall);
        } else {
            lowPriorityQueue.add(realCall);
        }
    }

    /**
     * 如果任务数未达到最大值，则将queue头的任务加入执行队列
     */
    private void promoteCalls() {
        ExecutorService executorService = this.executorService;
        long startTime = System.currentTimeMillis();
        // Only called while holding the lock, from setMaxRequests and from finish.
        if (runningAsyncCalls.size() >= maxRequests) {
            return; // Already running max capacity.
        }

        if (highPriorityQueue.isEmpty() && normalPriorityQueue.isEmpty() && lowPriorityQueue.isEmpty()) {
            return; // No ready async calls to promote.
        }
        while (runningAsyncCalls.size() < maxRequests) {
            // nextQueue returns an empty queue only when all three are empty, so a null poll means
            // nothing is left to start.
            RealCall.AsyncCall call = nextQueue().poll();
            if (call == null) {
                return;
            }
            runningAsyncCalls.add(call);
            long execTime = System.currentTimeMillis();
            getExecutorService().execute(call);
        }
        long endTime = System.currentTimeMillis();
    }

    /**
     * 按权重随机选出下一个要取任务的等待队列，选中的队列为空时取其他非空队列
     * <p>
     * 未设置权重时依次取 低、中、高 队列
     *
     * @return 要取任务的等待队列
     */
    private Queue<RealCall.AsyncCall> nextQueue() {
        // Without weights the low queue is drained first, then normal, then high.
        if (priorityWeights == null) {
            if (!lowPriorityQueue.isEmpty()) {
                return lowPriorityQueue;
            } else if (!normalPriorityQueue.isEmpty()) {
                return normalPriorityQueue;
            } else {
                return highPriorityQueue;
            }
        } else {
            int highWeight = priorityWeights[0];
            int normalWeight = highWeight + priorityWeights[1];
            // With weights {10, 20, 70}, highWeight is 10 and normalWeight is 30, so draws 1 to 10
            // pick high, 11 to 30 pick normal and 31 to 100 pick low.
            int randomNum = random.nextInt(100) + 1;
            if (randomNum <= highWeight) {
                // 高
                if (highPriorityQueue.isEmpty()) {
                    // When the drawn queue is empty, the fallback order differs per branch: high
                    // falls to low then normal, normal falls to low then high, and low falls to
                    // normal then high.
                    if (lowPriorityQueue.isEmpty()) {
                        return normalPriorityQueue;
                    } else {
                        return lowPriorityQueue;
                    }
                } else {
                    return highPriorityQueue;
                }
            } else if (randomNum <= normalWeight) {
                // 中
                if (normalPriorityQueue.isEmpty()) {
                    if (lowPriorityQueue.isEmpty()) {
                        return highPriorityQueue;
                    } else {
                        return lowPriorityQueue;
                    }
                } else {
                    return normalPriorityQueue;
                }
            } else {
                // 低
                if (lowPriorityQueue.isEmpty()) {
                    if (normalPriorityQueue.isEmpty()) {
                        return highPriorityQueue;
                    } else {
                        return normalPriorityQueue;
                    }
                } else {
                    return lowPriorityQueue;
                }
            }
        }
    }

    /**
     * Registers a running synchronous call.
     */
    synchronized void executed(RealCall call) {
        runningSyncCalls.add(call);
    }

    /**
     * Marks an asynchronous call as finished and promotes waiting calls.
     */
    void finishedAsync(RealCall.AsyncCall call) {
        finish(runningAsyncCalls, call, true);
    }

    /**
     * Marks a synchronous call as finished.
     */
    void finishedSync(RealCall call) {
        finish(runningSyncCalls, call, false);
    }

    /**
     * Shared by both finish paths. The promote flag is true only for async calls, because only
     * they are counted against maxRequests.
     */
    private <T> void finish(Queue<T> calls, T call, boolean promoteCalls) {
        int runningCallsCount;
        Runnable idleCallback;
        synchronized (this) {
            // A call finished twice, or never registered, fails here.
            if (!calls.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
            if (promoteCalls) {
                promoteCalls();
            }
            // The count and callback are read inside the lock, so they describe the moment the
            // call was removed.
            runningCallsCount = runningCallsCount();
            idleCallback = this.idleCallback;
        }

        // The idle callback runs after the lock is released, so it can call back into the
        // dispatcher without holding its monitor.
        if (runningCallsCount == 0 && idleCallback != null) {
            idleCallback.run();
        }
    }

    /**
     * Returns a snapshot of the calls waiting in the priority queues.
     */
    public synchronized List<Call> runningCalls() {
        // The list is built under the lock and wrapped as unmodifiable. Iterating a PriorityQueue
        // does not follow priority order, so the order within each band is arbitrary.
        List<Call> runningCalls = new ArrayList<>();
        for (RealCall.AsyncCall c : highPriorityQueue) {
            runningCalls.add(c.request());
        }
        for (RealCall.AsyncCall c : normalPriorityQueue) {
            runningCalls.add(c.request());
        }
        for (RealCall.AsyncCall c : lowPriorityQueue) {
            runningCalls.add(c.request());
        }
        return Collections.unmodifiableList(runningCalls);
    }

    /**
     * Returns a snapshot of the running synchronous and asynchronous calls.
     */
    public synchronized List<Call> queuedCalls() {
        List<Call> queuedCalls = new ArrayList<>();
        // Synchronous calls come first, followed by the running async calls.
        queuedCalls.addAll(runningSyncCalls);
        for (RealCall.AsyncCall asyncCall : runningAsyncCalls) {
            queuedCalls.add(asyncCall.request());
        }
        return Collections.unmodifiableList(queuedCalls);
    }

    /**
     * Waiting calls are not counted; finish compares this count to zero to decide when to fire the
     * idle callback.
     */
    public synchronized int runningCallsCount() {
        return runningAsyncCalls.size() + runningSyncCalls.size();
    }
}
