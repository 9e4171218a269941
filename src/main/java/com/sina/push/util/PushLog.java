/*
 * Thin wrapper over android.util.Log that puts every message under one fixed tag.
 */
package com.sina.push.util;

import android.util.Log;

/**
 * 推送 SDK 应用侧日志，统一使用 "SinaPush" 标签。
 */
public class PushLog {

    private static final String TAG = "SinaPush";

    private PushLog() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
