/*
 * Detects an app upgrade by comparing the installed version name and code with those cached in the
 * SP_FLUX_CACHE preferences. When the version differs, both check methods record it in static
 * fields, and neither writes to the cache. saveVersionInfo persists those fields later, so a check
 * must run first in the same process.
 */
package com.sn.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * <p>App版本检查工具类
 * </p>
 */

public class AppVersionChecker
{
    private static int lastVersionCode;
    private static String lastVersionName;

    /**
     * 通过app包名从描述信息清单文件中获取app版本信息
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers read null as a failed lookup: isVersionChanged treats it as unchanged, and
            // isVersionChangedOrUnknown treats it as changed.
            return null;
        }
    }

    /**
     * 判断缓存的构建类型是否不是RELEASE
     */
    public static boolean isNonReleaseBuild(Context context) {
        // A missing LAST_BUILD_TYPE also counts as non-release, because null never equals
        // "RELEASE".
        return !"RELEASE".equals(context.getSharedPreferences("SP_FLUX_CACHE", Context.MODE_PRIVATE).getString("LAST_BUILD_TYPE", null));
    }

    /**
     * 核对版本是否改变
     */
    public static boolean isVersionChanged(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) return false;

        String versionName = info.versionName;
        int versionCode = info.versionCode;
        SharedPreferences sp = context.getSharedPreferences("SP_FLUX_CACHE", Context.MODE_PRIVATE);
        // Both values must match. For example, a cached "1.2"/12 against an installed "1.2"/13
        // returns true. On first run the defaults null and -1 never match, so the result is true.
        if (versionName.equals(sp.getString("LAST_VERSION_NAME", null))
                && versionCode == sp.getInt("LAST_VERSION_CODE", -1)) return false;

        lastVersionName = versionName;
        lastVersionCode = versionCode;
        return true;
    }

    /**
     * 核对版本是否改变或未知(此时info对象可能为空)
     */
    public static boolean isVersionChangedOrUnknown(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) return true;

        String versionName = info.versionName;
        int versionCode = info.versionCode;
        SharedPreferences sp = context.getSharedPreferences("SP_FLUX_CACHE", Context.MODE_PRIVATE);
        if (versionName.equals(sp.getString("LAST_VERSION_NAME", null))
                && versionCode == sp.getInt("LAST_VERSION_CODE", -1)) return false;

        lastVersionName = versionName;
        lastVersionCode = versionCode;
        return true;
    }

    /**
     * 在{@link #isVersionChangedOrUnknown(Context)}或{@link #isVersionChanged(Context)}之后进行本地存储版本信息
     */
    public static void saveVersionInfo(Context context) {
        // The static fields start as null and 0, so nothing is written until a check has recorded
        // a version; a real version code of 0 is never saved either.
        if (TextUtils.isEmpty(lastVersionName) || lastVersionCode == 0) return;
        context.getSharedPreferences("SP_FLUX_CACHE", Context.MODE_PRIVATE)
                .edit()
                .putString("LAST_VERSION_NAME", lastVersionName)
                .putInt("LAST_VERSION_CODE", lastVersionCode)
                .apply();
    }
}
