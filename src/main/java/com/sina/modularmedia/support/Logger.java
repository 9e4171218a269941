/*
 * Static pass-throughs from info, debug, verbose and warn to the matching android.util.Log calls,
 * with the same tag and message.
 */
package com.sina.modularmedia.support;

import android.util.Log;

public class Logger {

    public static void info(String logTag, String message) {
        Log.i(logTag, message);
    }

    public static void debug(String logTag, String message) {
        Log.d(logTag, message);
    }

    public static void verbose(String logTag, String message) {
        Log.v(logTag, message);
    }

    public static void warn(String logTag, String message) {
        Log.w(logTag, message);
    }
}
