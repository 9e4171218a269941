package com.sina.http.request;

import com.sina.http.model.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * GET 请求，参数拼接在 url 上
 */
public class GetRequest<T> extends Request<T> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public okhttp3.Request generateRequest() {
        String fullUrl = createUrlFromParams(url, params.urlParamsMap);
        return appendHeaders(new okhttp3.Request.Builder()).get().url(fullUrl).build();
    }

    /**
     * Values are URL-encoded as UTF-8 and joined with "&"; "?" is added only when the url has no
     * query yet.
     */
    static String createUrlFromParams(String url, Map<String, List<String>> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        try {
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
