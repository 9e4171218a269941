/*
 * Parses one URL with android.net.Uri; scheme, host and path are read straight from it, while the
 * query map is built on the first getParams call and reused after that.
 */
package com.sn.lib.utils.url;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>URL 解析:scheme、host、path 及查询参数(已解码,按出现顺序,同名取第一个)
 * </p>
 */

public class UrlParser
{
    private final Uri uri;
    private Map<String, String> params;

    /**
     * @throws IllegalArgumentException url 为 null 时
     */
    public UrlParser(String url) {
        if (url == null) throw new IllegalArgumentException("url is null");
        uri = Uri.parse(url);
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public String getHost() {
        return uri.getHost();
    }

    public String getPath() {
        return uri.getPath();
    }

    /**
     * 查询参数;没有参数时为空 Map
     */
    public Map<String, String> getParams() {
        if (params == null) {
            Map<String, String> result = new LinkedHashMap<>();
            // Opaque URIs such as "mailto:x" have no readable query, so the map stays empty
            // instead of getQueryParameterNames throwing.
            if (uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    result.put(name, uri.getQueryParameter(name));
                }
            }
            // The cached map itself is returned, so changes made by a caller show in later calls.
            params = result;
        }
        return params;
    }

    public String getParam(String name) {
        return getParams().get(name);
    }
}
