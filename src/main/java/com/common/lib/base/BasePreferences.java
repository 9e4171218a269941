/*
 * Base for typed access to one named preferences file through PreferenceUtils. Getters pass the
 * caller's default through, every put and remove uses the synchronous variants, and BaseModel
 * subclasses are stored as JSON strings through GsonUtils. Subclasses build named accessors on top
 * of these protected methods.
 */
package com.common.lib.base;

import android.content.Context;

import com.common.lib.model.BaseModel;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.PreferenceUtils;

/**
 * 本地化Preference的操作封装类，基础类，避免重复的耦合代码
 */
public abstract class BasePreferences {

    private PreferenceUtils prefs;

    private String prefsName;

    /**
     * @param prefsName Preference的名称
     */
    public BasePreferences(Context context, String prefsName){
        this.prefsName = prefsName;
        prefs = new PreferenceUtils(context, this.prefsName);

    }

    protected String getString(String key, String defValue){
        return prefs.getString(key, defValue);
    }

    protected boolean getBoolean(String key, boolean defValue){
        return prefs.getBoolean(key, defValue);
    }

    protected float getFloat(String key, float defValue){
        return prefs.getFloat(key, defValue);
    }

    protected int getInt(String key, int defValue){
        return prefs.getInt(key, defValue);
    }

    protected long getLong(String key, long defValue){
        return prefs.getLong(key, defValue);
    }

    protected boolean putBoolean(String key, boolean value){
        // Each put returns the boolean from PreferenceUtils' Sync call unchanged.
        return prefs.putBooleanSync(key, value);
    }

    protected boolean putString(String key, String value){
        return prefs.putStringSync(key, value);
    }

    protected boolean putFloat(String key, float value){
        return prefs.putFloatSync(key, value);
    }

    protected boolean putLong(String key, long value){
        return prefs.putLongSync(key, value);
    }

    protected boolean putInt(String key, int value){
        return prefs.putIntSync(key, value);
    }

    /**
     * 泛型封装 model的存储
     */
    protected <T extends BaseModel> boolean putModel(String key, T model){
        // A null model is written as a null string instead of being serialized; what that does to
        // the stored key depends on putStringSync.
        String json = model == null ? null : GsonUtils.toJson(model);
        return putString(key, json);
    }

    /**
     * 泛型封装 model的读取
     */
    protected <T extends BaseModel> T getModel(String key, Class<T> clz){
        String json = getString(key, null);
        // With a null default, a key that was never written yields null here, so the method
        // returns null without calling Gson.
        if (json == null) return null;
        return (T) GsonUtils.fromJson(json, clz);
    }

    public String getPrefsName() {
        return prefsName;
    }

    protected void removeKey(String key){
        prefs.removeSync(key);
    }
}
