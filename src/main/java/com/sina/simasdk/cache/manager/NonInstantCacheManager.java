/*
 * Periodically uploads the Wi-Fi-preferred log queue, choosing what to do by connection type.
 * start schedules flushCache every five seconds on its own named thread. flushCache applies the
 * same network-policy gate as the instant manager. It then sends at once on "wifi", and on
 * "mobile" only when the queue is nearly full. sendBatch claims uploadStatus and sends failed logs
 * before new ones through SessionTracker.dispatchEvents. Its callback deletes or retry-marks the
 * batch and releases the status.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.Config;
import com.sina.simasdk.cache.queue.WifiBestLog;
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

public class NonInstantCacheManager {
    private static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new SimaThreadFactory("sendNonInstantCache"));
    private static volatile boolean paused;
    private static volatile Status uploadStatus = Status.PENDING;
    private static int batchSize = 10;
    private static long flushIntervalMillis = 5 * 1000L;
    private static Future scheduledTask;
    private static final Runnable flushTask =
            new Runnable() {
                public void run() {
                    NonInstantCacheManager.flushCache();
                }
            };

    public static void start() {
        // Repeated calls keep the single existing periodic task.
        if (scheduledTask != null) return;
        scheduledTask =
                scheduler.scheduleAtFixedRate(
                        flushTask, 0L, flushIntervalMillis, TimeUnit.MILLISECONDS);
    }

    public static void flushCache() {
        if (paused) return;
        Config policy = SdkSettings.getInstance().networkPolicy;
        // A null policy means interval 0, so policy is dereferenced only when it exists. For
        // example, interval 1 ignores the network state and uses only policy.isEnabled().
        int interval = policy == null ? 0 : policy.getInterval();
        // 0: network state only, 1: policy only, otherwise both must allow the upload
        boolean canUpload = interval == 0
                ? DataUtils.isNetworkConnected()
                : interval == 1
                        ? policy.isEnabled()
                        : DataUtils.isNetworkConnected() && policy.isEnabled();
        // While an upload is still waiting for its callback, each later tick returns here and
        // leaves the queue untouched.
        if (!canUpload || uploadStatus == Status.RUNNING) return;
        String type = DataUtils.getNetworkType();
        // Any other type string skips this tick, and the logs stay queued for the next one.
        if ("wifi".equals(type)) sendBatch();
        else if ("mobile".equals(type)) sendWhenNearFull();
    }

    private static void sendBatch() {
        uploadStatus = Status.RUNNING;
        List<Trackable> pending = WifiBestLog.getInstance().queryFailed();
        // At most batchSize (10) new logs go in one upload, and only when no failed logs are
        // waiting.
        if (pending.size() == 0) pending = WifiBestLog.getInstance().queryLogs(batchSize);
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
                                    // Only a callback whose data type matches releases the status.
                                    // Other callbacks leave it RUNNING, so later ticks keep
                                    // skipping.
                                    if (LogUploadTask.matchesMode(dataType)) {
                                        if (success)
                                            WifiBestLog.getInstance().deleteLogs(sentLogs);
                                        else
                                            WifiBestLog.getInstance().updateRetries(sentLogs);
                                        uploadStatus = Status.FINISHED;
                                    }
                                }
                            });
        }
    }

    // On mobile networks, upload only once the cache exceeds 80% of the threshold
    private static void sendWhenNearFull() {
        // Compares the number of queued logs with 80% of cacheThresholdBytes. With the default of
        // 1000 the limit is 800.0, so 801 logs trigger a send and 800 do not.
        if (WifiBestLog.getInstance().getLogCount()
                > (float) SdkSettings.getInstance().cacheThresholdBytes * 0.8F) sendBatch();
    }
}
