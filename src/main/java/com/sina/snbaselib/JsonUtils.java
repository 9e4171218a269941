/*
 * Wraps one shared Gson instance for converting objects to and from JSON.
 */
package com.sina.snbaselib;

import com.google.gson.Gson;

public class JsonUtils {

    private static Gson gson = new Gson();

    /**
     * Returns null for null input or when Gson throws on malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            if (json != null)
                return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(Object target) {
        return gson.toJson(target);
    }
}
