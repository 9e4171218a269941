package com.sina.log.core;

import android.util.Log;

import com.sina.snbaselib.AppContext;
import com.sina.snbaselib.log.SinaLog;

/**
 * 各基础库共用的静态log门面。
 * 控制台输出写logcat；文件输出交给SinaLog（是否真正落盘由snbaselib的Options决定）。
 * 两个开关默认关闭，由app按调试开关设置。
 */
public final class Logger {

    private static final String TAG = "SinaLogger";

    private static volatile boolean consoleEnabled = false;
    private static volatile boolean fileEnabled = false;

    private Logger() {
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setFileEnabled(boolean enabled) {
        fileEnabled = enabled;
    }

    /**
     * 任一输出打开时为true，调用方据此跳过拼接日志内容的开销
     */
    public static boolean isEnabled() {
        return consoleEnabled || fileEnabled;
    }

    public static boolean isLoggable() {
        return isEnabled();
    }

    public static boolean isDebugEnabled() {
        return isEnabled();
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void verbose(String msg) {
        if (consoleEnabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (consoleEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
        if (fileEnabled && fileReady()) {
            SinaLog.debug(msg);
        }
    }

    public static void debug(String msg, Throwable tr) {
        if (consoleEnabled) {
            Log.d(TAG, String.valueOf(msg), tr);
        }
        if (fileEnabled && fileReady()) {
            SinaLog.debug(msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    public static void info(String msg) {
        if (consoleEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
        if (fileEnabled && fileReady()) {
            SinaLog.debug(msg);
        }
    }

    public static void warn(String msg) {
        if (consoleEnabled) {
            Log.w(TAG, String.valueOf(msg));
        }
        if (fileEnabled && fileReady()) {
            SinaLog.warn(msg);
        }
    }

    public static void error(String msg) {
        error(msg, null);
    }

    public static void error(String msg, Throwable tr) {
        if (consoleEnabled) {
            Log.e(TAG, String.valueOf(msg), tr);
        }
        if (fileEnabled && fileReady()) {
            SinaLog.error(tr, msg);
        }
    }

    /**
     * 异常总是按error级别记录
     */
    public static void logException(String msg, Throwable tr) {
        error(msg, tr);
    }

    /**
     * SinaLog在snbaselib设置Options之前无法判断输出方式
     */
    private static boolean fileReady() {
        return AppContext.getInstance().getConfig() != null;
    }
}
