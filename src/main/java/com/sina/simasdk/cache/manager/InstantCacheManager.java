/*
 * Periodically uploads the instant log queue in batches, with one upload in flight at a time.
 * start schedules flushCache on a single named thread, and SessionTracker also calls flushCache
 * after each recorded event. A flush first checks the network policy and then claims uploadStatus.
 * It sends logs from earlier failed uploads before new ones through SessionTracker.dispatchEvents.
 * The upload callback deletes or retry-marks the batch and releases the status.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.Config;
import com.sina.simasdk.cache.queue.InstantLog;
import com.sina.simasdk.core.SdkSettings;
import com.sina.simasdk.core.SessionTracker;
import com.sina.simasdk.event.Trackable;
import com.sina.simasdk.logging.LogUploadTask;
import com.sina.simasdk.utils.DataUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InstantCacheManager {
    /**
     * RUNNING blocks new flushes. It returns to FINISHED only when the queue is empty or when a
     * callback with a matching data type arrives.
     */
    private static volatile Status uploadStatus = Status.PENDING;
    private static int batchSize = 10;
    private static long flushIntervalMillis = 5 * 1000L;
    private static Future scheduledTask;
    private static volatile boolean paused;
    private static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new SimaThreadFactory("sendInstantCache"));
    private static final Runnable flushTask =
            new Runnable() {
                public void run() {
                    InstantCacheManager.flushCache();
                }
            };

    public static void start() {
        // A second call keeps the existing schedule instead of adding another periodic task.
        if (scheduledTask != null) return;
        scheduledTask =
                scheduler.scheduleAtFixedRate(
                        flushTask, 0L, flushIntervalMillis, TimeUnit.MILLISECONDS);
    }

    public static void flushCache() {
        if (paused) return;
        Config policy = SdkSettings.getInstance().networkPolicy;
        // With no policy the interval is 0, so the branches that call policy methods run only when
        // a policy exists. For example, interval 2 with the network up but the policy disabled
        // gives false.
        int interval = policy == null ? 0 : policy.getInterval();
        // 0: network state only, 1: policy only, otherwise both must allow the upload
        boolean canUpload = interval == 0
                ? DataUtils.isNetworkConnected()
                : interval == 1
                        ? policy.isEnabled()
                        : DataUtils.isNetworkConnected() && policy.isEnabled();
        // The check and the claim share one lock because the scheduler thread and event-recording
        // threads can call this at the same time. Without the lock, two batches could go out
        // together.
        synchronized (InstantCacheManager.class) {
            if (!canUpload || uploadStatus == Status.RUNNING) return;
            uploadStatus = Status.RUNNING;
        }
        // Logs from earlier failed uploads go first. New logs are read, up to batchSize (10), only
        // when none are waiting.
        List<Trackable> pending = InstantLog.getInstance().queryFailed();
        if (pending.size() == 0) pending = InstantLog.getInstance().queryLogs(batchSize);
        if (pending.size() == 0) {
            uploadStatus = Status.FINISHED;
            return;
        }
        if (pending != null && pending.size() > 0) {
            final List<Trackable> sentLogs = pending;
            SessionTracker.getInstance()
                    .dispatchEvents(
                            pending,
                            new LogUploadTask.UploadCallback() {
                                public void onResult(boolean success, int dataType) {
                                    // Callbacks for other data types are ignored and leave the
                                    // status RUNNING.
                                    if (LogUploadTask.matchesMode(dataType)) {
                                        if (success)
                                            InstantLog.getInstance().deleteLogs(sentLogs);
                                        else
                                            InstantLog.getInstance().updateRetries(sentLogs);
                                        uploadStatus = Status.FINISHED;
                                    }
                                }
                            });
        }
    }
}
