/*
 * Bridges download-manager broadcasts to a single callback. register builds a receiver through
 * create, sets the callback and registers it with the context, and onReceive then passes on the
 * download id of each completion broadcast. The caller keeps the returned receiver so it can hand
 * it to unregister later.
 */
package com.common.lib.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sn.lib.utils.LogUtils;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * May be null, in which case completion broadcasts still arrive but are dropped.
     */
    private DownloadCallback listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the id extra reports -1 to the callback.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        String action = intent.getAction();
        // Only the completion action reaches the callback; any other action leaves the switch with
        // no effect.
        switch (action) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                if (listener != null) {
                    listener.onDownloadComplete(downloadId);
                }
                break;
        }
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    public interface DownloadCallback {
        void onDownloadComplete(long id);
    }

    public static DownloadReceiver create(DownloadCallback listener) {
        DownloadReceiver receiver = new DownloadReceiver();
        receiver.setListener(listener);
        return receiver;
    }

    public static DownloadReceiver register(Context context, DownloadCallback listener) {
        DownloadReceiver receiver = create(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    /**
     * Null arguments are logged and ignored. An exception from unregisterReceiver, such as for a
     * receiver that is no longer registered, is logged instead of thrown.
     */
    public static void unregister(Context context, final BroadcastReceiver broadcastReceiver) {
        if (context == null || broadcastReceiver == null) {
            LogUtils.log("unRegister DownloadReceiver error !!! context = " + context + "\nreceiver = " + broadcastReceiver);
            return;
        }
        try {
            context.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
