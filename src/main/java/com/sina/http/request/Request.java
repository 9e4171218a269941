package com.sina.http.request;

import com.sina.http.HttpManager;
import com.sina.http.cache.CacheMode;
import com.sina.http.convert.Converter;
import com.sina.http.dispatcher.Priority;
import com.sina.http.model.HttpHeaders;
import com.sina.http.model.HttpMethod;
import com.sina.http.model.HttpParams;

import java.util.List;

/**
 * 一个请求的全部配置。未设置的缓存模式、缓存时间和重试次数由执行方用全局配置补齐
 */
public abstract class Request<T> {

    protected String url;
    protected String baseUrl;
    protected Object tag;
    protected String cacheKey;
    protected CacheMode cacheMode;
    /**
     * -1 means never expire once cached; 0 means unset.
     */
    protected long cacheTime;
    /**
     * -1 means unset.
     */
    protected int retryCount = -1;
    protected Priority priority;
    protected Class<T> responseClass;
    protected Converter<T, okhttp3.Response> converter;
    protected HttpHeaders headers = new HttpHeaders();
    protected HttpParams params = new HttpParams();

    public Request(String url) {
        this.url = url;
        this.baseUrl = url;
    }

    public abstract HttpMethod getMethod();

    /**
     * 根据当前的参数生成 okhttp 的请求
     */
    public abstract okhttp3.Request generateRequest();

    public String getUrl() {
        return url;
    }

    /**
     * Replaces the url that is sent; the base url used for the default cache key stays as given
     * to the constructor.
     */
    public Request<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Request<T> cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public Request<T> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public Request<T> cacheTime(long cacheTime) {
        if (cacheTime <= -1) cacheTime = -1;
        this.cacheTime = cacheTime;
        return this;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public Request<T> retryCount(int retryCount) {
        if (retryCount < 0) throw new IllegalArgumentException("retryCount must > 0");
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public Request<T> priority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public Priority getPriority() {
        return priority;
    }

    public Request<T> setResponseClass(Class<T> responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }

    public Request<T> converter(Converter<T, okhttp3.Response> converter) {
        this.converter = converter;
        return this;
    }

    /**
     * Without a converter of its own, the request uses the global one from HttpManager.
     */
    public Converter<T, okhttp3.Response> getConverter() {
        if (converter == null && HttpManager.getInstance().getRequestConfig() != null) {
            converter = HttpManager.getInstance().getRequestConfig().getConverter();
        }
        return converter;
    }

    public Request<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public Request<T> headers(HttpHeaders headers) {
        this.headers.put(headers);
        return this;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public Request<T> params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return this;
    }

    public Request<T> params(HttpParams params) {
        this.params.put(params);
        return this;
    }

    public Request<T> addUrlParams(String key, List<String> values) {
        params.putUrlParams(key, values);
        return this;
    }

    public HttpParams getParams() {
        return params;
    }

    /**
     * Copies the request-level headers onto the okhttp builder.
     */
    protected okhttp3.Request.Builder appendHeaders(okhttp3.Request.Builder builder) {
        for (String name : headers.getNames()) {
            builder.header(name, headers.get(name));
        }
        return builder.tag(tag);
    }
}
