package com.sina.http.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数。一个键可以有多个值；GET 请求拼在 url 上，POST 请求作为表单提交
 */
public class HttpParams implements Serializable {
    private static final long serialVersionUID = 7369819159227055048L;

    /**
     * 普通的键值对参数
     */
    public LinkedHashMap<String, List<String>> urlParamsMap;

    public HttpParams() {
        urlParamsMap = new LinkedHashMap<>();
    }

    public void put(HttpParams params) {
        if (params != null && params.urlParamsMap != null && !params.urlParamsMap.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                putUrlParams(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * isReplace defaults to true: the new value replaces every earlier value of the key. With
     * false the value is appended, so the key is sent several times.
     */
    public void put(String key, String value, boolean... isReplace) {
        if (key == null || value == null) {
            return;
        }
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = urlParamsMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        if (replace) {
            values.clear();
        }
        values.add(value);
    }

    /**
     * Appends every value to the key, keeping values already there.
     */
    public void putUrlParams(String key, List<String> values) {
        if (key == null || values == null || values.isEmpty()) {
            return;
        }
        for (String value : values) {
            put(key, value, false);
        }
    }

    public void remove(String key) {
        urlParamsMap.remove(key);
    }

    public boolean isEmpty() {
        return urlParamsMap.isEmpty();
    }

    @Override
    public String toString() {
        return "HttpParams{" + "urlParamsMap=" + urlParamsMap + '}';
    }
}
