// Stand-in for the OPPO (ColorOS) push SDK manager (com.coloros.mcssdk.PushManager).
package com.coloros.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.coloros.mcssdk.callback.PushCallback;

/**
 * No OPPO push service is reachable: register only keeps the callback, and
 * {@link #deliverRegisterResult} hands a register result to it the way the service would.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    private volatile PushCallback callback;

    public static PushManager getInstance() {
        return instance;
    }

    /** Supported when the ColorOS push service package is installed. */
    public static boolean isSupportPush(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.coloros.mcs", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
    }

    public void unRegister() {
        callback = null;
    }

    public void deliverRegisterResult(int responseCode, String registerID) {
        PushCallback current = callback;
        if (current != null) {
            current.onRegister(responseCode, registerID);
        }
    }
}
