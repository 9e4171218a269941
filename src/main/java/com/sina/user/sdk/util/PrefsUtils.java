/*
 * Static access to private SharedPreferences files by name. init must run first, or getPrefs fails
 * on the null context.
 */
package com.sina.user.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static SharedPreferences getPrefs(String name) {
        // MODE_PRIVATE keeps the file readable only by this app's uid.
        return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String fn, String key, String def) {
        return getPrefs(fn).getString(key, def);
    }
}
