/*
 * Keeps string key/value pairs for the JS runtime in one private SharedPreferences file, shared by
 * every caller through a lazily created singleton. Writes are queued with apply(), so they reach
 * disk asynchronously while reads see them at once.
 */
package cn.com.garmetra.lib.base.jscore.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * JS 运行环境的 key-value 存储，保存在 SharedPreferences 中
 */
public class JsStorage {

    private static final String PREF_FILE_NAME = "js_storage";

    private static volatile JsStorage instance;

    private final SharedPreferences prefs;

    private JsStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is used only by the call that creates the instance, and only its application
     * context is kept; later calls ignore their argument.
     */
    public static JsStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (JsStorage.class) {
                if (instance == null) {
                    instance = new JsStorage(context);
                }
            }
        }
        return instance;
    }

    public void setItem(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * 不存在时返回 null
     */
    public String getItem(String key) {
        return prefs.getString(key, null);
    }

    /**
     * 返回删除的条数，key 不存在时为 0
     */
    public int removeItem(String key) {
        if (!prefs.contains(key)) {
            return 0;
        }
        // The return value counts only keys that existed before the call, since the check above
        // runs first.
        prefs.edit().remove(key).apply();
        return 1;
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }
}
