/*
 * Persists the latest match results and their id lists as JSON strings in a private
 * SharedPreferences file, with one key for each kind of data. The file is opened lazily from
 * GkManager's context on first use, so GkManager must hold a context before any method here runs.
 * Saves use apply, which writes asynchronously. Null or empty strings are ignored, so these
 * methods never clear a stored value.
 */
package com.garlavio.gklibrary.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garlavio.gklibrary.manager.GkManager;

public class CacheStore {

    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(){
        if (prefs == null){
            prefs = GkManager.getInstance().getContext().getSharedPreferences("gk_qe_cache", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    /**
     * Keys for the two serialized hit maps and for the two JSON arrays of returned ids.
     */
    private static final String GK_DATA_KEY = "gk_data_key";
    private static final String QE_DATA_KEY = "qe_data_key";
    private static final String GK_IDS_KEY = "gk_ids_key";
    private static final String QE_IDS_KEY = "qe_ids_key";

    public static void saveGkData(String data){
        if (TextUtils.isEmpty(data))return;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(GK_DATA_KEY, data);
        editor.apply();
    }

    public static void saveQeData(String data){
        if (TextUtils.isEmpty(data))return;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(QE_DATA_KEY, data);
        editor.apply();
    }

    public static void saveGkIds(String ids){
        if (TextUtils.isEmpty(ids))return;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(GK_IDS_KEY, ids);
        editor.apply();
    }

    public static void saveQeIds(String ids){
        if (TextUtils.isEmpty(ids))return;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(QE_IDS_KEY, ids);
        editor.apply();
    }

    @Nullable
    public static String getGkIds(){
        // Returns null when nothing was saved under the key; the three getters below behave the
        // same way.
        return getPrefs().getString(GK_IDS_KEY, null);
    }

    @Nullable
    public static String getQeIds(){
        return getPrefs().getString(QE_IDS_KEY, null);
    }

    @Nullable
    public static String getGkData(){
        return getPrefs().getString(GK_DATA_KEY, null);
    }

    @Nullable
    public static String getQeData(){
        return getPrefs().getString(QE_DATA_KEY, null);
    }
}
