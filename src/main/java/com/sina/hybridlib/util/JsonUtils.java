/*
 * Wraps one shared Gson instance for conversion to and from JSON, turning null input or any parse
 * exception into a null result.
 */
package com.sina.hybridlib.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
  private static Gson gson = new Gson();
  
  public static <T> T fromJson(String string, Class<T> clazz) {
    // Null input skips Gson entirely; malformed JSON is logged and also yields null, so callers
    // cannot tell the two apart.
    if (string != null) {
      try {
        return gson.fromJson(string, clazz);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

    public static <T> T fromJson(String string, Type type) {
        if (string != null) {
            try {
                return gson.fromJson(string, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

  public static String toJson(Object object) {
    return gson.toJson(object);
  }
}
