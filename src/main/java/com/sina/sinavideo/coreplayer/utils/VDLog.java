/*
 * Wraps android.util.Log: each method forwards to the Log call of the same level only while
 * mEnableLog is set, and it puts the text "null" in place of a null message.
 */
package com.sina.sinavideo.coreplayer.utils;

import android.util.Log;

public class VDLog {

    /**
     * All methods share this flag. When it is false, every call skips logging and returns 0
     * instead of Log's return value.
     */
    private static boolean mEnableLog = true;

	public static int d(String tag, String s) {
		return (mEnableLog) ? Log.d(tag, s == null ? "null" : s) : 0;
	}

	public static int i(String tag, String s) {
        return (mEnableLog) ? Log.i(tag, s == null ? "null" : s) : 0;
    }

    public static int v(String tag, String s) {
        return (mEnableLog) ? Log.v(tag, s == null ? "null" : s) : 0;
    }

    public static int d(String tag, String s, Throwable tr) {
        return (mEnableLog) ? Log.d(tag, s == null ? "null" : s, tr) : 0;
	}

	public static int i(String tag, String s, Throwable tr) {
        return (mEnableLog) ? Log.i(tag, s == null ? "null" : s, tr) : 0;
	}

	public static int w(String tag, String s) {
        return (mEnableLog) ? Log.w(tag, s == null ? "null" : s) : 0;
	}

	public static int w(String tag, String s, Throwable tr) {
        return (mEnableLog) ? Log.w(tag, s == null ? "null" : s, tr) : 0;
	}

	public static int e(String tag, String s) {
        return (mEnableLog) ? Log.e(tag, s == null ? "null" : s) : 0;
	}

	public static int e(String tag, String s, Throwable tr) {
        return (mEnableLog) ? Log.e(tag, s == null ? "null" : s, tr) : 0;
	}
}
