package com.sina.http.request;

import com.sina.http.model.HttpMethod;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

/**
 * POST 请求，参数以表单提交
 */
public class PostRequest<T> extends Request<T> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public okhttp3.Request generateRequest() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                body.add(entry.getKey(), value);
            }
        }
        return appendHeaders(new okhttp3.Request.Builder()).post(body.build()).url(url).build();
    }
}
