/*
 * Reports network state from the ConnectivityManager's active NetworkInfo. The Context-taking pair
 * query the system service directly. The no-argument checks go through a private helper that uses
 * ContextUtils' shared Context and turns a missing Context or any exception into null, which each
 * check reads as no network. getNetworkType maps the active network to a NetworkType, splitting
 * mobile links into 2G, 3G and 4G by subtype.
 */
package com.sn.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * <p>网络工具类
 * </p>
 */

public class NetworkUtils
{
    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // Unlike the no-argument helper, this lets exceptions from the system service through, and
        // it yields null when no network is active.
        return getConnectivityManager(context).getActiveNetworkInfo();
    }

    /**
     * 网络类型,getType 为上报用的数值,toString 为名称
     */
    public enum NetworkType {
        NETWORK_NO(0, "none"),
        NETWORK_WIFI(1, "wifi"),
        NETWORK_2G(2, "2g"),
        NETWORK_3G(3, "3g"),
        NETWORK_4G(4, "4g"),
        NETWORK_UNKNOWN(5, "unknown");

        private final int type;
        private final String typeName;

        NetworkType(int type, String typeName) {
            this.type = type;
            this.typeName = typeName;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return typeName;
        }
    }

    /**
     * 以下无参方法使用 ContextUtils 持有的全局 Context;取不到 Context 或没有活动网络时视为无网络
     */
    private static NetworkInfo getActiveNetworkInfo() {
        Context context = ContextUtils.getContext();
        if (context == null) return null;
        // Exceptions are logged and treated as no network, so the public checks below do not throw
        // from this lookup.
        try {
            return getActiveNetworkInfo(context);
        } catch (Exception e) {
            LogUtils.e("NetworkUtils", e);
            return null;
        }
    }

    /**
     * 是否有已连接的网络
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkConnected();
    }

    /**
     * 是否有可用网络(可用但不一定已连接)
     */
    public static boolean isNetworkAvailable() {
        // isAvailable can be true while the link is still connecting, so this may return true
        // where isNetworkConnected returns false.
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * 当前活动网络是否为已连接的 WiFi
     */
    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前活动网络是否为可用的 WiFi
     */
    public static boolean isWifiNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Checks run in order. No connected network gives NETWORK_NO, and WiFi comes next. Any other
     * non-mobile type, such as ethernet, is NETWORK_UNKNOWN before the subtype is looked at.
     */
    public static NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NetworkType.NETWORK_NO;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetworkType.NETWORK_WIFI;
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NetworkType.NETWORK_UNKNOWN;
        // The mobile subtype picks the generation, for example HSPAP gives NETWORK_3G and LTE
        // gives NETWORK_4G. Any subtype not listed falls through to NETWORK_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
