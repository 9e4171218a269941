package com.sn.lib.utils;

import android.util.Log;

import java.util.Map;

/**
 * <p>日志工具类,输出到 android.util.Log;低于 setLogLevel 设置等级的日志不输出。
 * 多参数的方法第一个参数为 tag,其余参数依次拼接为消息;Throwable 参数输出其堆栈。
 * report 系列方法额外通过 SentryUtils 上报。
 * </p>
 */

public final class LogUtils
{
    private static final String TAG = "LogUtils";

    /**
     * 最低输出等级,取 android.util.Log 的等级值;-1 表示全部输出
     */
    private static volatile int sLogLevel = -1;

    private LogUtils() {
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    // ---------------------------------------------------------------- verbose / debug

    public static void d(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    public static void debug(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    public static void debugMessage(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void debugTag(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    public static void debugTagged(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    public static void debugWithTag(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    public static void log(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    public static void logWithTag(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    public static void logMessage(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void logValues(String tag, Object... values) {
        print(Log.DEBUG, tag, values);
    }

    public static void print(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    // ---------------------------------------------------------------- info

    public static void i(Object msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void i(String tag, Object... msgs) {
        print(Log.INFO, tag, msgs);
    }

    /**
     * 首个参数不是 tag 时,与其余参数一同作为消息
     */
    public static void i(Object msg, Object... msgs) {
        print(Log.INFO, TAG, msg, msgs);
    }

    public static void info(Object msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void info(String tag, Object... msgs) {
        print(Log.INFO, tag, msgs);
    }

    // ---------------------------------------------------------------- warn

    public static void w(Object msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void w(String tag, Object... msgs) {
        print(Log.WARN, tag, msgs);
    }

    public static void warn(Object msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void warn(String tag, Object... msgs) {
        print(Log.WARN, tag, msgs);
    }

    // ---------------------------------------------------------------- error

    public static void e(Object msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, Object... msgs) {
        print(Log.ERROR, tag, msgs);
    }

    public static void error(Object msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, Object... msgs) {
        print(Log.ERROR, tag, msgs);
    }

    /**
     * 异常在前、说明在后
     */
    public static void error(Throwable throwable, Object... msgs) {
        print(Log.ERROR, TAG, concat(msgs) + '\n' + Log.getStackTraceString(throwable));
    }

    public static void logError(Object msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void logError(String tag, Object... msgs) {
        print(Log.ERROR, tag, msgs);
    }

    public static void logException(Throwable throwable) {
        print(Log.ERROR, TAG, throwable);
    }

    public static void logException(Throwable throwable, Object... msgs) {
        error(throwable, msgs);
    }

    public static void logThrowable(Throwable throwable) {
        print(Log.ERROR, TAG, throwable);
    }

    public static void printException(Throwable throwable) {
        print(Log.ERROR, TAG, throwable);
    }

    public static void printStackTrace(Throwable throwable) {
        print(Log.ERROR, TAG, throwable);
    }

    // ---------------------------------------------------------------- report

    /**
     * 上报一条事件/错误:写入错误日志,并交给 SentryUtils 上报
     */
    public static void report(String msg, Map<String, ?> extra) {
        print(Log.ERROR, TAG, msg, extra);
        SentryUtils.capture(msg, extra);
    }

    public static void reportError(String msg) {
        report(msg, null);
    }

    public static void reportError(String msg, Map<String, ?> extra) {
        report(msg, extra);
    }

    public static void capture(String msg, Map<String, ?> extra) {
        report(msg, extra);
    }

    public static void reportEvent(String event, Map<String, ?> extra) {
        report(event, extra);
    }

    /**
     * 长连接通道事件,只写日志
     */
    public static void logEvent(String event, Map<String, ?> data) {
        print(Log.INFO, TAG, event, data);
    }

    public static void logEventAck(String event, Map<String, ?> data) {
        print(Log.INFO, TAG, event + " ack", data);
    }

    // ---------------------------------------------------------------- output

    private static void print(int priority, String tag, Object... msgs) {
        if (priority < sLogLevel) return;
        try {
            Log.println(priority, tag == null || tag.length() == 0 ? TAG : tag, concat(msgs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 依次拼接各参数,以空格分隔;Throwable 取堆栈,数组展开
     */
    private static String concat(Object... msgs) {
        if (msgs == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            if (sb.length() > 0) sb.append(' ');
            if (msg instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) msg));
            } else if (msg instanceof Object[]) {
                sb.append(concat((Object[]) msg));
            } else {
                sb.append(msg);
            }
        }
        return sb.toString();
    }
}
