// Stand-in for the Weibo SDK entry point (com.sina.weibo.sdk.WbSdk, obfuscated as com.sina.weibo.sdk.b).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * a(context, authInfo) = install, a(context) = isWbInstall. Installing only keeps the AuthInfo;
 * the Weibo client is reported present so the share flow runs against the local stand-in.
 */
public class b {
    private static AuthInfo authInfo;

    public static void a(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean a(Context context) {
        return true;
    }
}
