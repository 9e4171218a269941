/*
 * Camera-facing direction, beauty level and type, filter, and per-type body values are kept in one
 * private SharedPreferences file, behind a lazily created singleton. Each getter opens the file
 * again and returns the caller's default when a key was never written. Each save commits through
 * apply, so readers see the new value at once while the disk write happens in the background.
 */
package cn.com.garmetra.service.record.store.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.garmetra.lib.base.app.AppContext;

/**
 * 拍摄配置：镜头方向、美颜、滤镜和美体参数，保存在 SharedPreferences 中。
 */
public class RecordConfigStore {

    private static final String PREF_FILE_NAME = "record_config";
    private static final String KEY_CAMERA_FACING = "camera_facing";
    private static final String KEY_FACE_LEVEL = "face_level";
    private static final String KEY_BEAUTY_FACE_TYPE = "beauty_face_type";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_BODY_ENABLED = "body_enabled";
    /**
     * Joined with a type name, so each type gets its own key: type T is stored under
     * beauty_value_T.
     */
    private static final String KEY_BEAUTY_VALUE_PREFIX = "beauty_value_";

    private static volatile RecordConfigStore instance;

    private RecordConfigStore() {
    }

    public static RecordConfigStore getInstance() {
        if (instance == null) {
            synchronized (RecordConfigStore.class) {
                if (instance == null) {
                    instance = new RecordConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached, so it needs AppContext to be ready before the
     * first read or save.
     */
    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public int getCameraFacing(int defValue) {
        return prefs().getInt(KEY_CAMERA_FACING, defValue);
    }

    public void saveCameraFacing(int cameraFacing) {
        // apply returns without waiting for the disk write and reports no failure to the caller.
        prefs().edit().putInt(KEY_CAMERA_FACING, cameraFacing).apply();
    }

    public int getFaceLevel(int defValue) {
        return prefs().getInt(KEY_FACE_LEVEL, defValue);
    }

    public void saveFaceLevel(int faceLevel) {
        prefs().edit().putInt(KEY_FACE_LEVEL, faceLevel).apply();
    }

    public int getBeautyFaceType(int defValue) {
        return prefs().getInt(KEY_BEAUTY_FACE_TYPE, defValue);
    }

    public String getFilter(String defValue) {
        return prefs().getString(KEY_FILTER, defValue);
    }

    public void saveFilter(String filter) {
        prefs().edit().putString(KEY_FILTER, filter).apply();
    }

    /**
     * 美体参数，按类型名保存
     */
    public float getBeautyValue(String type, float defValue) {
        return prefs().getFloat(KEY_BEAUTY_VALUE_PREFIX + type, defValue);
    }

    public void saveBeautyValue(String type, float value) {
        prefs().edit().putFloat(KEY_BEAUTY_VALUE_PREFIX + type, value).apply();
    }

    /**
     * 是否显示美体 tab
     */
    public boolean isBodyEnabled() {
        // Returns true when the key has never been stored.
        return prefs().getBoolean(KEY_BODY_ENABLED, true);
    }

    /**
     * 是否加载大眼、瘦身等美体参数
     */
    public boolean isBodyBeautyEnabled() {
        // Delegates to isBodyEnabled, the same as isBeautyBodyEnabled, so all three methods always
        // give the same answer.
        return isBodyEnabled();
    }

    /**
     * 是否开启人脸变形（美体）
     */
    public boolean isBeautyBodyEnabled() {
        return isBodyEnabled();
    }
}
