/*
 * Keeps key/value pairs and substitutes them into ${KEY} placeholders.
 */
package com.sina.push.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 把字符串里的 ${KEY} 占位符替换成 put 进来的值；未登记的占位符原样保留，null 值替换成空串。
 */
public class Interpolator {

    private final Map<String, String> values = new HashMap<String, String>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String interpolate(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        String result = source;
        // Keys are replaced one at a time in HashMap order. A value that itself contains ${OTHER}
        // may or may not be expanded, depending on whether OTHER comes later in that order.
        // Example: after put("A","x"), "${A}-${B}" becomes "x-${B}".
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            result = result.replace("${" + entry.getKey() + "}", value);
        }
        return result;
    }
}
