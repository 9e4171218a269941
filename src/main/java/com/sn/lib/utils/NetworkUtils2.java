package com.sn.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <p>网络工具类
 * </p>
 */

public class NetworkUtils2
{
    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkInfo getActiveNetworkInfo3(Context context) {
        // Null when no network is active, so callers must check before reading it.
        return getConnectivityManager(context).getActiveNetworkInfo();
    }
}
