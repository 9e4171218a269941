/*
 * Reports whether the running app is debuggable and reads its version name, version code and a
 * channel string, using the global Context from ContextUtils. getAppInfo builds an AppInfo from
 * PackageManager plus readChannel and caches it in a volatile static with double-checked locking,
 * so later calls skip both the lock and the lookups. A failed lookup leaves the cache empty, so
 * the next call tries again.
 */
package com.sn.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.InputStream;
import java.util.Properties;

/**
 * <p>应用信息工具类,使用 ContextUtils 的全局 Context
 * </p>
 */

public final class AppUtils
{
    /**
     * Written only under the class lock; volatile lets the unlocked first check in getAppInfo see
     * a fully built AppInfo.
     */
    private static volatile AppInfo sAppInfo;

    private AppUtils() {
    }

    public static Context getContext() {
        return ContextUtils.getContext();
    }

    /**
     * 是否为可调试(debug)包
     */
    public static boolean isDebug() {
        Context context = getContext();
        // With no Context (no init and no fallback), debug is reported as false rather than
        // throwing.
        if (context == null) return false;
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 当前应用的版本与渠道信息,首次读取后缓存;取不到 Context 或包信息时返回 null
     */
    public static AppInfo getAppInfo() {
        if (sAppInfo == null) {
            synchronized (AppUtils.class) {
                if (sAppInfo == null) {
                    Context context = getContext();
                    // Returning here leaves sAppInfo null, so a later call made once a Context
                    // exists will retry.
                    if (context == null) return null;
                    try {
                        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        AppInfo info = new AppInfo();
                        info.versionName = pi.versionName;
                        info.versionCode = pi.versionCode;
                        info.channel = readChannel(context);
                        // Published only after all three fields are set, so other threads never
                        // observe a half-filled object.
                        sAppInfo = info;
                    } catch (Exception e) {
                        // Logged and swallowed; the method then returns the still-null cache.
                        LogUtils.e("AppUtils", e);
                    }
                }
            }
        }
        return sAppInfo;
    }

    /**
     * 渠道号取自 assets/config.properties 的 CHWM 项,没有时为 null
     */
    private static String readChannel(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open("config.properties");
            Properties properties = new Properties();
            properties.load(in);
            String channel = properties.getProperty("CHWM");
            // A missing key gives null and a present value loses its surrounding whitespace; a
            // missing asset or a load error also ends in null through the catch below.
            return channel == null ? null : channel.trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 应用版本信息
     */
    public static class AppInfo {
        private String versionName;
        private int versionCode;
        private String channel;

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getChannel() {
            return channel;
        }
    }
}
