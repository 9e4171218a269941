/*
 * Central entry point that wires the SDK together and turns session changes and events into
 * stored, uploaded logs. After a successful init, later calls do nothing. Setup runs in order:
 * settings, the upload listener, databases, both cache schedulers, then session callbacks.
 * recordEvent writes an event to the instant log and triggers a flush, moving the work off the
 * main thread. dispatchEvents hands batches from the cache managers to every registered sender,
 * and session start and end callbacks toggle the senders and record system events.
 */
package com.sina.simasdk.core;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.sina.simasdk.EventSender;
import com.sina.simasdk.Options;
import com.sina.simasdk.ThreadPoolManager;
import com.sina.simasdk.cache.db.DatabaseHelper;
import com.sina.simasdk.cache.queue.InstantLog;
import com.sina.simasdk.cache.manager.InstantCacheManager;
import com.sina.simasdk.cache.manager.NonInstantCacheManager;
import com.sina.simasdk.cache.manager.SimaThreadFactory;
import com.sina.simasdk.event.BasicEvent;
import com.sina.simasdk.event.Trackable;
import com.sina.simasdk.logging.InteractionLogManager;
import com.sina.simasdk.logging.LogUploadTask;
import com.sina.simasdk.utils.DeviceInfoCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SessionTracker implements com.sina.simasdk.core.session.SessionTracker.SessionListener {
    /**
     * A non-empty list means init has already succeeded, and init removes its entry again on
     * failure.
     */
    private List<EventSender> listeners = new ArrayList();
    /**
     * Used only for events recorded on the main thread.
     */
    private ExecutorService asyncExecutor =
            Executors.newFixedThreadPool(3, new SimaThreadFactory("sendAsync"));
    private static SessionTracker instance = new SessionTracker();

    private SessionTracker() {}

    public static SessionTracker getInstance() {
        return instance;
    }

    public boolean init(Context context, Options options) {
        // A second call after success returns true without running setup again.
        if (!this.listeners.isEmpty()) return true;
        try {
            // Settings come first because the cache managers read the network policy and
            // thresholds from them.
            SdkSettings.getInstance().init(context, options);
            if (!addListener(InteractionLogManager.getInstance())) return false;
            DatabaseHelper.getInstance(context).initDatabases();
            InstantCacheManager.start();
            NonInstantCacheManager.start();
            // Registered last, so session callbacks arrive only after the databases and schedulers
            // are ready.
            com.sina.simasdk.core.session.SessionTracker.getInstance()
                    .setListener(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removing the listener empties the list again, so the next init call retries the
            // whole setup.
            this.listeners.remove(InteractionLogManager.getInstance());
            return false;
        }
    }

    public void updateConfig(Options options) {
        SdkSettings.getInstance().applyConfig(options);
    }

    public boolean addListener(EventSender listener) {
        if (this.listeners == null) return false;
        for (EventSender l : this.listeners) {
            // Uses an identity comparison: an object already present returns true without another
            // flush.
            if (l == listener) return true;
        }
        // A new listener is flushed before it is added.
        listener.flush();
        return this.listeners.add(listener);
    }

    public void recordEvent(final Trackable event) {
        // Events are dropped until the database helper exists with both a readable and a writable
        // database.
        if (this.listeners == null
                || event == null
                || DatabaseHelper.getCachedInstance() == null
                || DatabaseHelper.getCachedInstance().getReadableDb() == null
                || DatabaseHelper.getCachedInstance().getWritableDb() == null) return;
        // On the main thread the write moves to the 3-thread pool. Otherwise the caller's thread
        // does the insert and flush.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            asyncExecutor
                    .execute(
                            new Runnable() {
                                public void run() {
                                    InstantLog
                                            .getInstance()
                                            .insertLog(event);
                                    InstantCacheManager.flushCache();
                                }
                            });
            return;
        }
        InstantLog.getInstance().insertLog(event);
        InstantCacheManager.flushCache();
    }

    public void dispatchEvents(
            List<Trackable> records, LogUploadTask.UploadCallback callback) {
        if (records != null && records.size() > 0) {
            // Each registered sender gets the same list and the same callback.
            for (EventSender l : this.listeners) l.send(records, callback);
        }
    }

    @Override
    public void onSessionStart() {
        // Before init succeeds there are no senders, so session changes are ignored.
        if (this.listeners.isEmpty()) return;
        for (EventSender l : this.listeners) l.setEnabled(true);
        SdkSettings.getInstance().lastSessionId =
                com.sina.simasdk.core.session.SessionTracker.getInstance().getSessionId();
        SdkSettings.getInstance().ssId = SdkSettings.getInstance().lastSessionId;
        SdkSettings.getInstance().sessionStartWallTime = System.currentTimeMillis();
        // elapsedRealtime counts from boot and is not affected by wall-clock changes, unlike the
        // time stored above.
        SdkSettings.getInstance().sessionStartElapsedTime = SystemClock.elapsedRealtime();
        recordSession(true);
        recordDeviceInfo();
    }

    @Override
    public void onSessionEnd() {
        if (this.listeners.isEmpty()) return;
        // The end event is recorded while the senders are still enabled, and they are disabled
        // only afterwards.
        recordSession(false);
        for (EventSender l : this.listeners) l.setEnabled(false);
    }

    private void recordSession(boolean start) {
        String sess = start ? "_SessionStart" : "_SessionEnd";
        BasicEvent event = new BasicEvent(sess, "sys");
        event.setMethod("sys");
        recordEvent(event);
    }

    private void recordDeviceInfo() {
        // Device info is gathered on another pool thread, so this event is recorded asynchronously
        // after the session-start event was submitted.
        ThreadPoolManager.getInstance()
                .execute(
                        new Runnable() {
                            public void run() {
                                BasicEvent event =
                                        new BasicEvent("_DeviceInfo", "sys");
                                event.setMethod("sys");
                                event.addAttributes(DeviceInfoCollector.getDeviceInfo());
                                SessionTracker.this.recordEvent(event);
                            }
                        });
    }
}
