/*
 * Null-tolerant helpers for string-keyed maps.
 */
package com.sina.news.event.center.util;

import java.util.Map;
import java.util.Set;

public class MapUtil {
    private MapUtil() {

    }

    public static boolean isEmpty(Map<String, Object> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Copies every entry of add into map, so a key present in both ends up with the value from
     * add; a null map, a null add or an empty add leaves map untouched.
     */
    public static void addAll(Map<String, Object> map, Map<String, Object> add) {
        if (map == null || add == null || add.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, Object>> entries = add.entrySet();
        for (Map.Entry<String, Object> e : entries) {
            map.put(e.getKey(), e.getValue());
        }
    }
}
