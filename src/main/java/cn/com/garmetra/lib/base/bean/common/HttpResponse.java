package cn.com.garmetra.lib.base.bean.common;

import cn.com.garmetra.lib.base.net.BaseBean;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 接口统一返回结构：status、msg 和 data（原始 json）。
 * data 按每个请求的 dataClass 解析后放在 dataObj 中；
 * host、api、headers、params、postParams 记录发出该请求的信息，不参与 json 序列化。
 */
public class HttpResponse<T> extends BaseBean<JsonObject> {

    /** data 解析后的对象 */
    private transient T dataObj;
    /** 请求的 host */
    private transient String host;
    /** 请求的接口 path */
    private transient String api;
    private transient Map<String, String> headers;
    private transient Map<String, String> params;
    private transient Map<String, String> postParams;

    /**
     * Declared here so that callers using the raw HttpResponse type still get a JsonObject.
     */
    @Override
    public JsonObject getData() {
        return data;
    }

    public T getDataObj() {
        return dataObj;
    }

    public void setDataObj(T dataObj) {
        this.dataObj = dataObj;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getPostParams() {
        return postParams;
    }

    public void setPostParams(Map<String, String> postParams) {
        this.postParams = postParams;
    }
}
