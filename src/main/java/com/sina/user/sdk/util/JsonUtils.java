/*
 * Shared Gson wrapper that returns null for null input or for JSON it cannot parse, printing the
 * stack trace in the parse case.
 */
package com.sina.user.sdk.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        T obj = null;
        if (json != null) {
            try {
                obj = gson.fromJson(json, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
