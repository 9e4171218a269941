/*
 * Fluent configuration contract for one request: setters for timeouts, TLS checks, retry count and
 * cache mode return a builder so calls chain, getters read back cache, retry, header, parameter
 * and converter settings, and cancel ends the request.
 */
package com.sina.http;

import com.sina.http.cache.CacheMode;
import com.sina.http.model.HttpHeaders;
import com.sina.http.model.HttpParams;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import com.sina.http.convert.Converter;

/**
 * The setters return raw RequestBuilder, so a chained call drops the T type argument.
 */
public interface RequestBuilder<T> {
    /**
     * 设置连接超时时间
     */
    RequestBuilder setConnectTimeout(long timeout, TimeUnit unit);

    /**
     * 设置读取超时时间
     */
    RequestBuilder setReadTimeout(long timeout, TimeUnit unit);

    /**
     * 设置写入超时时间
     */
    RequestBuilder setWriteTimeout(long timeout, TimeUnit unit);

    /**
     * 设置 HOST 地址校验
     */
    RequestBuilder setHostnameVerifier(HostnameVerifier hostnameVerifier);

    /**
     * 设置 HTTPS 的证书校验
     */
    RequestBuilder setSslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager);

    /**
     * 设置错误重试次数
     */
    RequestBuilder setRetryCount(int retryCount);

    /**
     * 设置缓存方式
     */
    RequestBuilder setCacheMode(CacheMode cacheMode);

    /**
     * 获取设置的缓存方式
     */
    CacheMode getCacheMode();

    /**
     * 获取设置的缓存时间
     */
    long getCacheTime();

    /**
     * 获取设置的错误重试次数
     */
    int getRetryCount();

    /**
     * 获取请求头信息
     */
    HttpHeaders getHeaders();

    /**
     * 获取请求参数信息
     */
    HttpParams getParams();

    /**
     * 获取请求转换器
     */
    Converter getConverter();

    /**
     * 取消请求
     */
    void cancel();



}
