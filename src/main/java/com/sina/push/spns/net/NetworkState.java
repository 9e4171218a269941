/*
 * Keeps the last observed network type in static fields and reports the access point name, reading
 * both from ConnectivityManager's active network. The fields change only when refresh runs, and
 * they stay NONE until the first call.
 */
package com.sina.push.spns.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型。refresh 在每次请求前更新，三个字段保存同一个值
 * （networkType 用于上报，current/currentType 用于日志和取 IP）。
 */
public class NetworkState {

    public enum NetworkType {
        NONE, WIFI, MOBILE
    }

    public static volatile NetworkType networkType = NetworkType.NONE;
    public static volatile NetworkType current = NetworkType.NONE;
    public static volatile NetworkType currentType = NetworkType.NONE;

    private NetworkState() {
    }

    @SuppressWarnings("deprecation")
    public static NetworkType refresh(Context context) {
        NetworkType type = NetworkType.NONE;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected counts as NONE, and any connected type
            // other than Wi-Fi, including non-cellular types, is reported as MOBILE.
            if (info != null && info.isConnected()) {
                type = info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
            }
        } catch (Exception e) {
            type = NetworkType.NONE;
        }
        // All three fields are written, one after another, from the same local value.
        networkType = type;
        current = type;
        currentType = type;
        return type;
    }

    /**
     * 移动网络返回接入点名称（小写），Wi-Fi 返回 "wifi"，无网络返回空串。
     */
    @SuppressWarnings("deprecation")
    public static String getApn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            String extra = info.getExtraInfo();
            // A mobile network with no extra info gives an empty string, the same result as having
            // no network.
            return extra == null ? "" : extra.toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}
