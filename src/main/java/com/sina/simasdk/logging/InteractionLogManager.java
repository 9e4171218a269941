/*
 * Singleton sender that owns two event caches, one for real-time and one for batched events, and
 * hands event lists to LogUploadTask. flush() must run before the other methods, since it creates
 * the caches that sendLogs serializes with and that setEnabled saves and reloads. send() always
 * takes the real-time path. sendLogs turns the list into JSON and starts an upload task with a
 * type tag, the JSON and a page-url flag. It reports failure to the callback when nothing can be
 * sent.
 */
package com.sina.simasdk.logging;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.sina.simasdk.EventSender;
import com.sina.simasdk.event.BaseEvent;
import com.sina.simasdk.event.Trackable;
import com.sina.simasdk.core.SdkSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MBA 日志管理类
 */
public class InteractionLogManager implements EventSender {
    private static InteractionLogManager INSTANCE = new InteractionLogManager();
    /**
     * Tracks the enabled state, so setEnabled only saves or loads when the state really changes.
     */
    private boolean paused = false;

    private InteractionLogCache jitLog = null;
    private InteractionLogCache interactionLog = null;

    private InteractionLogManager() {
        paused = false;
    }

    /**
     * 单例
     */
    public static InteractionLogManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化实时和攒批上报存储文件
     */
    @Override
    public void flush() {
        String cacheFilePath = SdkSettings.cacheDirPath;
        // Each cache loads and deletes its file in its constructor, so calling flush again
        // rebuilds both caches from whatever is on disk.
        jitLog = new InteractionLogCache(cacheFilePath + File.separator + "jit_interaction.log", 1);
        interactionLog = new InteractionLogCache(cacheFilePath + File.separator + "interaction.log", 5);
    }

    /**
     * 实时上报事件
     */
    @Override
    public void send(List<Trackable> of, final LogUploadTask.UploadCallback callback) {
        sendLogs(of, callback,true);
    }

    /**
     * 上报事件
     */
    private boolean sendLogs(List<Trackable> of, final LogUploadTask.UploadCallback callback, boolean jitLogFlag) {
        if (of != null && of.size() > 0) {
            List<BaseEvent> eventList = new ArrayList<>();
            // Becomes true once any BaseEvent has a page URL that is neither empty nor "0"; it
            // travels as the third task parameter, which LogUploadTask reads only in mode 2.
            boolean hasPageUrl = false;
            for (int i = 0, len = of.size(); i < len; i++) {
                Trackable event = of.get(i);
                // Items that are not BaseEvent are dropped; if none remain, toJson returns null
                // and the callback is told of failure.
                if (event instanceof BaseEvent) {
                    if (!hasPageUrl) {
                        hasPageUrl = !TextUtils.isEmpty(((BaseEvent) event).getPageUrl()) && !"0".equals(((BaseEvent) event).getPageUrl());
                    }
                    eventList.add(((BaseEvent) event));
                }
            }

            String logString;
            if (jitLogFlag) {
                logString = jitLog.toJson(eventList);
            } else {
                logString = interactionLog.toJson(eventList);
            }

            if (logString != null) {
                final LogUploadTask uploadTask = new LogUploadTask();
                if (callback != null) {
                    uploadTask.setCallback(callback);
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The three strings are "jit" or an empty string, the JSON array text, and
                        // "true" or "false"; they match what LogUploadTask.a reads as params[0],
                        // params[1] and params[2].
                        uploadTask.a(AsyncTask.THREAD_POOL_EXECUTOR, jitLogFlag ? "jit" : "", logString, String.valueOf(hasPageUrl));
                    } else {
                        uploadTask.c(jitLogFlag ? "jit" : "", logString, String.valueOf(hasPageUrl));
                    }
                } catch (Exception e) {
                    // A new task is built for the retry instead of reusing the first one; only if
                    // this attempt also throws is the callback told of failure.
                    final LogUploadTask retryTask = new LogUploadTask();
                    if (callback != null) {
                        retryTask.setCallback(callback);
                    }
                    try {
                        retryTask.c(jitLogFlag ? "jit" : "", logString, String.valueOf(hasPageUrl));
                    } catch (Exception ee) {
                        if (callback != null) {
                            callback.onResult(false, LogUploadTask.currentMode());
                        }
                        ee.printStackTrace();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(false, LogUploadTask.currentMode());
                }
            }
            // True only means the list was non-empty, not that an upload started or succeeded.
            return true;
        }
        return false;

    }

    @Override
    public void setEnabled(boolean enable) {
        try {
            // flush() must have created the caches first; otherwise the resulting exception is
            // caught and printed after paused has already been changed.
            if (enable && paused) {
                paused = false;
                jitLog.load();
                interactionLog.load();
            } else if (!enable && !paused) {
                paused = true;
                jitLog.save();
                interactionLog.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
