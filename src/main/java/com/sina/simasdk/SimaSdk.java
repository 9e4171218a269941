/*
 * Static facade for the SDK: track initializes and reports success, configure updates options, and
 * the session calls map to a tracker's resume and pause.
 */
package com.sina.simasdk;

import android.content.Context;

import com.sina.simasdk.core.session.SessionTracker;

public class SimaSdk {
    /**
     * 初始化sdk
     * @param options sdk config
     * @return true if initializing success
     */
    public static boolean track(Context context, Options options) {
        return com.sina.simasdk.core.SessionTracker.getInstance().init(context, options);
    }

    /**
     * set launch options
     */
    public static void configure(Options options) {
        com.sina.simasdk.core.SessionTracker.getInstance().updateConfig(options);
    }

    /**
     * Uses the SessionTracker from the core.session package, not the core one used by track and
     * configure.
     */
    public static void startSession() {
        SessionTracker.getInstance().resume();
    }


    public static void stopSession() {
        SessionTracker.getInstance().pause();
    }
}
