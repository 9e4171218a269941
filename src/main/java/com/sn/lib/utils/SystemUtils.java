package com.sn.lib.utils;

import android.os.Build;

/**
 * <p>系统信息
 * </p>
 */

public final class SystemUtils
{
    private SystemUtils() {
    }

    /**
     * 系统描述,如 "Android 9 (API 28) Xiaomi MI 8"
     */
    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ") "
                + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
