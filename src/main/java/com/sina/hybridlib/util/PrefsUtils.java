/*
 * Stores and reads strings in one SharedPreferences file named by HybridFileManager, scoping each
 * entry by prefixing its key with a pool name and an underscore. Reads go through the
 * HybridFileManager context, while writes and removals take a context from the caller and return
 * silently if it is null.
 */
package com.sina.hybridlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.hybridlib.manager.HybridFileManager;

import java.util.Map;

public class PrefsUtils {

    /**
     * 直接从sp取值
     */
    private static String getStoredValue(String key) {
        // Without a context there is nothing to read, so null comes back; a present context with
        // an absent key yields "" instead.
        if (HybridFileManager.getInstance().getContext() == null) {
            return null;
        }
        return HybridFileManager.getInstance().getContext().getSharedPreferences(HybridFileManager.getSpName(), Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 尝试从sp取值
     */
    public static String get(String poolName, String key) {
        String spKey = poolName;
        if (TextUtils.isEmpty(poolName)) {
            // Only reads fall back to HybridFileManager for the pool when none is given; put and
            // remove concatenate poolName as passed.
            spKey = HybridFileManager.getInstance().getPoolName(key);
        }
        spKey = getLiteSpKey(spKey, key);
        return getStoredValue(spKey);
    }

    /**
     * Same as get: the value stored under poolName_key.
     */
    public static String getValue(String poolName, String key) {
        return get(poolName, key);
    }

    private static void putValue(Context context, String value, String key) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(HybridFileManager.getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply makes the value visible to readers of these preferences at once but writes it to
        // disk asynchronously.
        editor.apply();
    }

    public static void put(Context context, String value, String poolName, String key) {
        putValue(context, value, getLiteSpKey(poolName, key));
    }

    /**
     * Same as put.
     */
    public static void putScopedValue(Context context, String value, String poolName, String key) {
        put(context, value, poolName, key);
    }

    private static void removeValue(Context context, String key) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(HybridFileManager.getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void remove(Context context, String poolName, String key) {
        removeValue(context, getLiteSpKey(poolName, key));
    }

    /**
     * Same as remove.
     */
    public static void removeScopedValue(Context context, String poolName, String key) {
        remove(context, poolName, key);
    }

    private static String getLiteSpKey(String poolName, String key) {
        // For pool "news" and key "token" the stored key is "news_token"; a null pool becomes
        // "null_token".
        return poolName + "_" + key;
    }

    public static Map<String, String> getAll() {
        if (HybridFileManager.getInstance().getContext() == null) {
            return null;
        }
        // Returns every entry in the file, across all pools; the cast assumes all values are
        // strings.
        return (Map<String, String>) HybridFileManager.getInstance().getContext().getSharedPreferences(HybridFileManager.getSpName(), Context.MODE_PRIVATE).getAll();
    }

    public static void clearAll() {
        // commit clears synchronously, unlike the apply calls used elsewhere.
        HybridFileManager.getInstance().getContext().getSharedPreferences(HybridFileManager.getSpName(), Context.MODE_PRIVATE).edit().clear().commit();
    }
}
