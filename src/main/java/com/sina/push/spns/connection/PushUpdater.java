/*
 * Keeps a single per-process instance bound to the first service passed to getInstance, and uses
 * that service's config to record a new aid.
 */
package com.sina.push.spns.connection;

import android.text.TextUtils;

import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.storage.PushConfig;
import com.sina.push.spns.storage.PushLogger;

public class PushUpdater {

    private static PushUpdater instance;
    private Thread updateThread = null;
    private volatile boolean updating = false;
    private SinaPushService service;
    private PushConfig config;
    private PushLogger info;
    private String updateUrl = "http://api.pushservice.example/2/push/update.php";
    private final int maxRetries = 3;
    private final long retryIntervalMs = 20000;
    private final long timeoutMs = 600000;

    private PushUpdater(SinaPushService service) {
        this.service = service;
        config = service.getConfig();
        info = service.getPushLogger();
    }

    public static synchronized PushUpdater getInstance(SinaPushService service) {
        if (instance == null) {
            instance = new PushUpdater(service);
        }
        return instance;
    }

    /**
     * Returns true only when aid is non-empty and differs from the stored one; in that case the
     * changed flag is set to "1" before the new aid is saved. Null or empty input returns false
     * and leaves config untouched.
     */
    public boolean updateAid(String aid) {
        boolean aidIsChange = false;

        if (TextUtils.isEmpty(aid)) return aidIsChange;

        if (!config.getAid().equals(aid)) {
            config.setAidChanged("1");
            config.setAid(aid);
            aidIsChange = true;
        }

        return aidIsChange;
    }
}
