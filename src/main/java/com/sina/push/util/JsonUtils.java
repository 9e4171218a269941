/*
 * Copies JSON values into objects by reflection and turns JSON arrays and objects into string
 * lists and maps. fillPrimaryFields pairs each field name of the target's class with the JSON key
 * of the same name. The two collection helpers add into the caller's container when one is given,
 * so the caller gets back the same instance it passed in.
 */
package com.sina.push.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 简单的 JSON 到对象的填充工具，只处理基本类型和 String 字段。
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * 按字段名从 jsonObject 读取同名键，填充 target 的 int/long/boolean/float/double/String 字段；
     * 缺少的键和其他类型的字段保持不变，static/final 字段跳过。
     */
    public static void fillPrimaryFields(Object target, JSONObject jsonObject) {
        if (target == null || jsonObject == null) {
            return;
        }
        // getDeclaredFields returns only the fields declared on the target's own class, so fields
        // inherited from a superclass are never filled.
        for (Field field : target.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            String name = field.getName();
            // Keys that are absent or JSON null are skipped, so whatever value the field already
            // holds stays in place.
            if (!jsonObject.has(name) || jsonObject.isNull(name)) {
                continue;
            }
            Class<?> type = field.getType();
            try {
                // Lets private fields be written.
                field.setAccessible(true);
                if (type == int.class || type == Integer.class) {
                    // The org.json getters convert where they can: a string "12" reads as the int
                    // 12, and 12.7 reads as 12.
                    field.set(target, jsonObject.getInt(name));
                } else if (type == long.class || type == Long.class) {
                    field.set(target, jsonObject.getLong(name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(target, jsonObject.getBoolean(name));
                } else if (type == float.class || type == Float.class) {
                    // The value is read as a double and narrowed, so it may lose precision.
                    field.set(target, (float) jsonObject.getDouble(name));
                } else if (type == double.class || type == Double.class) {
                    field.set(target, jsonObject.getDouble(name));
                } else if (type == String.class) {
                    field.set(target, jsonObject.getString(name));
                }
            } catch (JSONException e) {
                PushLog.e("fillPrimaryFields " + name + ": " + e.getMessage());
            } catch (IllegalAccessException e) {
                PushLog.e("fillPrimaryFields " + name + ": " + e.getMessage());
            }
        }
    }

    /**
     * 把 name 对应的 JSON 数组转成字符串列表（追加到 defaultValue 上）；没有该键时返回 defaultValue。
     */
    public static List<String> toStringList(JSONObject jsonObject, String name, List<String> defaultValue) throws JSONException {
        if (jsonObject == null || !jsonObject.has(name) || jsonObject.isNull(name)) {
            return defaultValue;
        }
        // When defaultValue is given, it is that same list that gets the elements appended and is
        // returned, not a copy.
        List<String> result = defaultValue == null ? new ArrayList<String>() : defaultValue;
        // Throws a JSONException to the caller if the value is not an array.
        JSONArray array = jsonObject.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            // Null elements are dropped, so ["a", null, "b"] yields [a, b].
            if (!array.isNull(i)) {
                result.add(array.getString(i));
            }
        }
        return result;
    }

    /**
     * 把 name 对应的 JSON 对象转成字符串键值表（放入 defaultValue）；没有该键时返回 defaultValue。
     */
    public static Map<String, String> toStringMap(JSONObject jsonObject, String name, Map<String, String> defaultValue) throws JSONException {
        if (jsonObject == null || !jsonObject.has(name) || jsonObject.isNull(name)) {
            return defaultValue;
        }
        Map<String, String> result = defaultValue == null ? new HashMap<String, String>() : defaultValue;
        // Throws a JSONException to the caller if the value is not an object.
        JSONObject object = jsonObject.getJSONObject(name);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON nulls are stored as null entries. Other values go through getString, so a
            // number 5 becomes "5".
            result.put(key, object.isNull(key) ? null : object.getString(key));
        }
        return result;
    }
}
