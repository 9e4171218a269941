/*
 * Builds a request URL by appending a map of multi-valued query parameters to a base URL, choosing
 * '?' or '&' as the joiner from what the base already contains.
 */
package com.sina.okhttp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * url 的拼接
 */
public class UrlUtils {

    /**
     * Appends every value of every key, URL-encoded as UTF-8. For example "u" with {a=[1,2]} gives
     * "u?a=1&a=2", and "u?x=1" with {a=[1]} gives "u?x=1&a=1".
     */
    public static String createUrl(String url, Map<String, List<String>> params) {
        // A null base is treated as empty, so the result can begin with '?'.
        if (url == null) {
            url = "";
        }
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                for (String value : entry.getValue()) {
                    sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Empty lists, or lists that are all null, append nothing, so the base comes back
        // unchanged.
        if (sb.length() == 0) {
            return url;
        }
        sb.deleteCharAt(sb.length() - 1);
        if (url.indexOf('?') < 0) {
            return url + "?" + sb;
        }
        // A base that already ends in a separator, such as "u?", takes the pairs directly and
        // gives "u?a=1".
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + sb;
        }
        return url + "&" + sb;
    }
}
