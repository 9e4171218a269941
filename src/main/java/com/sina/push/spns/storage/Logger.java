/*
 * Writes messages to Android's log at each level under one tag.
 */
package com.sina.push.spns.storage;

import android.util.Log;

/**
 * SPNS 服务侧日志，统一使用 "SPNS" 标签。
 */
public class Logger {

    private static final String TAG = "SPNS";

    private Logger() {
    }

    public static void verbose(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    /**
     * Short alias for error(String), with identical output.
     */
    public static void e(String msg) {
        error(msg);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
