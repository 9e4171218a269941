// Stand-in for the Weibo SDK entry point (com.sina.weibo.sdk.WbSdk).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Installing only keeps the AuthInfo; the Weibo client is reported present so the share flow runs
 * against the local stand-in.
 */
public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isWbInstall(Context context) {
        return true;
    }
}
