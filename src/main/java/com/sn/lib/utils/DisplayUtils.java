/*
 * Converts dp and sp to pixels and reports the screen width from DisplayMetrics chosen by
 * getMetrics: the given Context, else the global one, else system Resources. The remaining dp and
 * sp methods are aliases that delegate to dp2px or sp2px.
 */
package com.sn.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * <p>尺寸换算工具类:dp/sp 转 px,屏幕宽度。
 * 不带 Context 的方法使用 ContextUtils 的全局 Context,取不到时使用系统资源
 * </p>
 */

public final class DisplayUtils
{
    private DisplayUtils() {
    }

    private static DisplayMetrics getMetrics(Context context) {
        if (context == null) context = ContextUtils.getContext();
        // The system Resources fallback lets conversions still return a number before any Context
        // exists.
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    /**
     * dp 转 px,四舍五入
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest, e.g. 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * getMetrics(context).density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * sp 转 px,四舍五入
     */
    public static int sp2px(float sp) {
        // scaledDensity includes the user's font scale, so the result follows the system text-size
        // setting; always uses the global or system metrics.
        return (int) (sp * getMetrics(null).scaledDensity + 0.5f);
    }

    public static int spToPx(float sp) {
        return sp2px(sp);
    }

    /**
     * 屏幕宽度,px
     */
    public static int getDisplayWidth(Context context) {
        // Uses the same fallback chain, so a null Context gives the global or system metrics.
        return getMetrics(context).widthPixels;
    }
}
