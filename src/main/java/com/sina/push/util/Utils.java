/*
 * Stores the current push client id and its channel type in a private SharedPreferences file,
 * reached through SinaPush's application context; that context has to be available before these
 * calls. Also detects vendor ROMs by reading Android system properties through reflection, and
 * runs background work.
 */
package com.sina.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.sina.push.SinaPush;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送 SDK 应用侧工具：保存当前 client id 及其通道、判断机型支持的厂商通道、后台执行任务。
 */
public class Utils {

    private static final String PREFS_NAME = "sina_push_client";
    private static final String KEY_CLIENT_ID = "key.client.id";
    private static final String KEY_CLIENT_ID_TYPE = "key.client.id.type";

    /**
     * One thread for the whole process, so tasks passed to asyncExecute run one after another in
     * the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Utils() {
    }

    private static SharedPreferences getPreferences() {
        return SinaPush.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 从未保存过时返回空串（不会返回 null），调用方直接拿来 equals。
     */
    public static String getSavedClientId() {
        return getPreferences().getString(KEY_CLIENT_ID, "");
    }

    /**
     * 从未保存过时返回 NONE。
     */
    public static SinaPush.PushSystemType getSavedClientIdType() {
        // The type is stored as an int through convertToInt and turned back with
        // convertToPushSystemType.
        int type = getPreferences().getInt(KEY_CLIENT_ID_TYPE, SinaPush.PushSystemType.convertToInt(SinaPush.PushSystemType.NONE));
        return SinaPush.PushSystemType.convertToPushSystemType(type);
    }

    /**
     * null 的 id 按空串保存。
     */
    public static void saveClientId(String clientId, SinaPush.PushSystemType type) {
        // The id and its type are written in one editor, so a reader never sees a new id paired
        // with the old type. A null type is stored as NONE.
        getPreferences().edit()
                .putString(KEY_CLIENT_ID, clientId == null ? "" : clientId)
                .putInt(KEY_CLIENT_ID_TYPE, SinaPush.PushSystemType.convertToInt(type == null ? SinaPush.PushSystemType.NONE : type))
                .apply();
    }

    /**
     * 在 SDK 的单个后台线程上依次执行。
     */
    public static void asyncExecute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    public static String getPackageName() {
        return SinaPush.getApplicationContext().getPackageName();
    }

    /**
     * 所有参数都不为 null 时返回 true；不传参数或传入 null 数组返回 false。
     */
    public static boolean assertNotNull(Object... objects) {
        if (objects == null || objects.length == 0) {
            return false;
        }
        for (Object object : objects) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * MIUI 系统会设置 ro.miui.ui.version.name。
     */
    public static boolean isMIUI() {
        // getSystemProperty returns an empty string when the property is unset, so non-MIUI
        // devices give false.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * 华为/荣耀设备且为 EMUI 系统（ro.build.version.emui 有值）时支持华为系统推送。
     */
    public static boolean isSupportHwSysPush() {
        // Lower-casing makes "HUAWEI" and "Honor" both match, and contains() also accepts longer
        // manufacturer names. EMUI still has to be confirmed by the property.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (!manufacturer.contains("huawei") && !manufacturer.contains("honor")) {
            return false;
        }
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isSupportVivoPush() {
        // Either the manufacturer or the brand being "vivo", in any case, is enough.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 读取系统属性，读不到时返回空串。
     */
    private static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection. Any failure, including a missing class or method, yields an empty
            // string.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The null receiver works because get is static; the second argument is the default
            // returned for unset keys.
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
