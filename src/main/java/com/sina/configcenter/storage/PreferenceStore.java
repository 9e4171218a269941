/*
 * Wraps one app-private SharedPreferences file, chosen by name at construction, to read and write
 * string values by key.
 */
package com.sina.configcenter.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于 SharedPreferences 的存储工具类
 */
public class PreferenceStore {

    private SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key yields an empty string, not null.
        return prefs.getString(key, "");
    }

    public boolean putString(String key, String value) {
        // commit writes synchronously and returns true only if the new value reached storage.
        return prefs.edit().putString(key, value).commit();
    }

}
