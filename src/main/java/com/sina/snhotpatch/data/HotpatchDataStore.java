/*
 * Keeps one process-wide SNHotpatchData and persists it as a JSON string under key "patch" in the
 * "snhotpatch" preferences. Async saves and loads both run on the single-thread
 * HotpatchThreadPool, so they execute in call order. loadSync fills the existing data object in
 * place rather than replacing it.
 */
package com.sina.snhotpatch.data;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.snbaselib.PrefsUtils;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snhotpatch.report.HotpatchStats;
import com.sina.snhotpatch.util.HotpatchThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

public class HotpatchDataStore {
    private static class DataStoreHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization rules make this thread-safe.
         */
        private static HotpatchDataStore instance = new HotpatchDataStore();
    }

    public static HotpatchDataStore getInstance() {
        return DataStoreHolder.instance;
    }

    /**
     * Until a queued load has run, getData returns these defaults: status -1 and empty paths.
     */
    private SNHotpatchData data = new SNHotpatchData();

    public SNHotpatchData getData() {
        return data;
    }

    public void setData(SNHotpatchData data) {
        this.data = data;
    }

    /**
     * Only queues the read and returns before the stored data is applied.
     */
    public void load() {
        loadAsync();
    }

    public void saveAsync() {
        HotpatchThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveSync();
            }
        });
    }

    public void saveSync() {
        SharedPreferences sp = PrefsUtils.getPreferences("snhotpatch");
        if (sp == null) {
            HotpatchStats.getInstance().reportStatus("", 1);
            SinaLog.error("sp is null,name:snhotpatch");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // With no bean set, toJson gives "{}", which is still written; a later loadSync then fails
        // on the missing keys and leaves data unchanged.
        JSONObject json = data.toJson();
        if (json != null) {
            editor.putString("patch", json.toString());
            editor.apply();
        }
    }

    public void loadAsync() {
        HotpatchThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadSync();
            }
        });
    }

    public void loadSync() {
        SharedPreferences sp = PrefsUtils.getPreferences("snhotpatch");
        if (sp == null) {
            HotpatchStats.getInstance().reportStatus("", 1);
            SinaLog.error("sp is null,name:snhotpatch");
            return;
        }
        String value = sp.getString("patch", "");
        if (TextUtils.isEmpty(value)) {
            SinaLog.error("value is empty,name:snhotpatch");
            return;
        }
        try {
            JSONObject json = new JSONObject(value);
            data.fromJson(json);
        } catch (JSONException e) {
            SinaLog.error(e.getMessage());
        }
    }
}
