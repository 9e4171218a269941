/*
 * Holds one process-wide Context so other utilities can run without a caller-supplied one. init
 * stores the application context, and getContext falls back to reflectively asking ActivityThread
 * for the current Application, caching what it finds.
 */
package com.sn.lib.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * <p>全局上下文持有类,Application.onCreate 中调用 init 后,
 * 其他工具类即可不传 Context 使用
 * </p>
 */

public final class ContextUtils
{
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    private ContextUtils() {
    }

    /**
     * 只保存 application context,不持有 Activity
     */
    public static void init(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        // If getApplicationContext returns null, the given context itself is kept.
        sContext = app != null ? app : context;
    }

    /**
     * 未 init 时通过 ActivityThread 取当前 Application;都取不到时返回 null
     */
    public static Context getContext() {
        if (sContext == null) {
            try {
                // Reflective call on a framework class; any failure leaves sContext null and the
                // method returns null.
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) sContext = app;
            } catch (Exception e) {
                // ignored
            }
        }
        return sContext;
    }
}
