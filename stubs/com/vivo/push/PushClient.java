// Stand-in for the vivo push SDK client (com.vivo.push.PushClient).
package com.vivo.push;

import android.content.Context;

/**
 * No vivo push service is reachable: turning push on or off succeeds locally (state 0) and no
 * regId exists until {@link #deliverRegId} hands one over the way the service would.
 */
public class PushClient {

    private static PushClient instance;

    private volatile String regId;
    private volatile boolean initialized;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    /** State 0 on success; 1 (not initialized) if initialize() was not called. */
    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(initialized ? 0 : 1);
        }
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(initialized ? 0 : 1);
        }
    }

    public String getRegId() {
        return regId;
    }

    public void deliverRegId(String regId) {
        this.regId = regId;
    }
}
