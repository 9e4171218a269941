/*
 * Holds event attributes in a map and renders them as JSON; putChecked drops entries with a null
 * key or value, while putRaw stores anything.
 */
package com.sina.simasdk.event;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventAttributes {
    Map<String, Object> values = new HashMap<>();

    void putChecked(String key, Object value) {
        if (isNull(key, "key") || isNull(value, "value")) return;
        putRaw(key, value);
    }

    void putRaw(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }

    /**
     * Builds a new JSONObject from the map on each call.
     */
    public JSONObject toJson() {
        return new JSONObject(values);
    }

    public boolean isNull(Object obj, String key) {
        return obj == null;
    }
}
