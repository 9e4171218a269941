package com.sn.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * <p>应用包信息:是否可调试,版本是否更新过
 * </p>
 */

public final class PackageUtils
{
    private static final String PREFS_NAME = "sn_package_version";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_VERSION_CODE = "version_code";

    private PackageUtils() {
    }

    public static boolean isDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 当前版本与上次 updateVersion 记录的版本不同(包括从未记录)时返回 true
     */
    public static boolean isNewVersion(Context context) {
        PackageInfo pi = getPackageInfo(context);
        if (pi == null) return true;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return !String.valueOf(pi.versionName).equals(sp.getString(KEY_VERSION_NAME, null))
                || pi.versionCode != sp.getInt(KEY_VERSION_CODE, -1);
    }

    /**
     * 记录当前版本
     */
    public static void updateVersion(Context context) {
        PackageInfo pi = getPackageInfo(context);
        if (pi == null) return;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_VERSION_NAME, String.valueOf(pi.versionName))
                .putInt(KEY_VERSION_CODE, pi.versionCode)
                .apply();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
