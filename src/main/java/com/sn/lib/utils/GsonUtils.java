/*
 * Wraps one shared Gson instance for serialising objects and parsing JSON strings, JSON trees,
 * Type-described generic types and lists. Every parse method returns null for null input and turns
 * any parse exception into a logged null, so a caller cannot tell malformed JSON from a JSON
 * literal null.
 */
package com.sn.lib.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Gson 工具类,全局共用一个 Gson 实例。
 * 解析失败时记录日志并返回 null,不抛出异常
 * </p>
 */

public final class GsonUtils
{
    private static final String TAG = "GsonUtils";

    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * null 对象得到 "null"
     */
    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null input returns immediately without logging.
        if (json == null) return null;
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromJson failed: " + json, e);
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        if (json == null) return null;
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromJson failed: " + json, e);
            return null;
        }
    }

    /**
     * 按 Type 解析,可用于带泛型的类型
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        if (json == null) return null;
        try {
            // typeOfT carries generic arguments that a Class cannot, e.g. from a TypeToken
            // subclass.
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromJson failed: " + json, e);
            return null;
        }
    }

    /**
     * 解析 JSON 数组为 ArrayList;解析失败返回 null
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        if (json == null) return null;
        try {
            // Builds ArrayList<clazz> at runtime because a class literal alone loses the element
            // type to erasure; e.g. User.class gives ArrayList<User>.
            Type type = TypeToken.getParameterized(ArrayList.class, clazz).getType();
            // Input that is not a JSON array fails here and ends up logged and returned as null.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromJsonList failed: " + json, e);
            return null;
        }
    }
}
