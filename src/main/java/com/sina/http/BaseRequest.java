/*
 * Abstract base holding the settings a request builder keeps: client, cache, retry, headers,
 * params, timeouts and TLS checks. The timeout and TLS setters store their arguments and return
 * this so calls chain, and the getters hand stored fields back as they are. Fields never set keep
 * Java defaults: null objects, zero numbers, false flags. setRetryCount, setCacheMode,
 * getConverter and cancel from RequestBuilder are not implemented here, so concrete subclasses
 * must supply them.
 */
package com.sina.http;

import com.sina.http.cache.CacheMode;
import com.sina.http.model.HttpHeaders;
import com.sina.http.model.HttpParams;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public abstract class BaseRequest<T> implements RequestBuilder<T> {
    /**
     * volatile, so a write to this flag from one thread is seen by a thread running the request;
     * nothing in this class sets it.
     */
    protected volatile boolean canceled = false;

    /**
     * 网络请求
     */
    protected OkHttpClient okHttpClient;


    /**
     * 缓存配置
     */
    protected CacheMode cacheMode;
    protected long cacheTime;

    /**
     * 重试配置
     */
    protected int retryCount;
    protected int[] statusCodes;

    /**
     * 请求配置
     */
    protected HttpHeaders headers;
    protected HttpParams params;

    /**
     * 超时配置
     */
    protected long connectTimeout;
    protected TimeUnit connectTimeUnit;
    protected long writeTimeout;
    protected TimeUnit writeTimeUnit;
    protected long readTimeout;
    protected TimeUnit readTimeUnit;

    /**
     * 加密校验
     */
    protected SSLSocketFactory sslSocketFactory;
    protected X509TrustManager trustManager;
    protected HostnameVerifier hostnameVerifier;

    /**
     * Each timeout is kept as a value plus its unit, and both are overwritten together, so a later
     * call fully replaces an earlier one.
     */
    @Override
    public RequestBuilder setConnectTimeout(long timeout, TimeUnit unit) {
        this.connectTimeout = timeout;
        this.connectTimeUnit = unit;
        return this;
    }

    @Override
    public RequestBuilder setWriteTimeout(long timeout, TimeUnit unit) {
        this.writeTimeout = timeout;
        this.writeTimeUnit = unit;
        return this;
    }

    @Override
    public RequestBuilder setReadTimeout(long timeout, TimeUnit unit) {
        this.readTimeout = timeout;
        this.readTimeUnit = unit;
        return this;
    }

    /**
     * The socket factory and trust manager are replaced together, so a new factory is never left
     * beside an older trust manager.
     */
    @Override
    public RequestBuilder setSslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
        this.sslSocketFactory = sslSocketFactory;
        this.trustManager = trustManager;
        return this;
    }

    @Override
    public RequestBuilder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    @Override
    public CacheMode getCacheMode() {
        return cacheMode;
    }

    @Override
    public long getCacheTime() {
        return cacheTime;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public HttpHeaders getHeaders() {
        return headers;
    }

    @Override
    public HttpParams getParams() {
        return params;
    }
}
