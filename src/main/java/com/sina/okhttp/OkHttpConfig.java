package com.sina.okhttp;

import android.app.Application;

import com.sina.http.BaseRequest;
import com.sina.http.RequestBuilder;
import com.sina.http.cache.CacheMode;
import com.sina.http.convert.Converter;
import com.sina.http.dispatcher.Call;
import com.sina.http.dispatcher.HttpClientManager;
import com.sina.http.model.HttpHeaders;
import com.sina.http.model.HttpParams;
import com.sina.okhttp.handler.DefaultRequestHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * 全局网络配置。OkHttpDelegate 用它构建 OkHttpClient，请求没有设置的缓存、重试、公共头和公共参数取这里的值。
 * 子类可以覆盖 onInit 向 OkHttpClient.Builder 添加拦截器等。
 */
public class OkHttpConfig extends BaseRequest<Object> {

    private Application application;
    private CookieJar cookieJar;
    private Converter converter;

    public OkHttpConfig() {
        cacheMode = CacheMode.NO_CACHE;
        cacheTime = -1;
        retryCount = 3;
        headers = new HttpHeaders();
        params = new HttpParams();
    }

    /**
     * Called once with the builder after timeouts, SSL and cookies are applied and before the
     * client is built. The default adds nothing.
     */
    public void onInit(OkHttpClient.Builder okHttpBuilder) {
    }

    /**
     * Applies the stored settings to the builder, then lets onInit add more.
     */
    OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (connectTimeUnit != null) builder.connectTimeout(connectTimeout, connectTimeUnit);
        if (readTimeUnit != null) builder.readTimeout(readTimeout, readTimeUnit);
        if (writeTimeUnit != null) builder.writeTimeout(writeTimeout, writeTimeUnit);
        if (sslSocketFactory != null && trustManager != null) builder.sslSocketFactory(sslSocketFactory, trustManager);
        if (hostnameVerifier != null) builder.hostnameVerifier(hostnameVerifier);
        if (cookieJar != null) builder.cookieJar(cookieJar);
        onInit(builder);
        return builder;
    }

    public OkHttpConfig setApplication(Application application) {
        this.application = application;
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public OkHttpConfig setCookieJar(CookieJar cookieJar) {
        this.cookieJar = cookieJar;
        return this;
    }

    /**
     * -1 keeps a cached entry forever; any other negative value is treated as -1.
     */
    public OkHttpConfig setCacheTime(long cacheTime) {
        if (cacheTime <= -1) cacheTime = -1;
        this.cacheTime = cacheTime;
        return this;
    }

    public OkHttpConfig setCommonHeaders(HttpHeaders headers) {
        if (headers != null) this.headers.put(headers);
        return this;
    }

    public OkHttpConfig setCommonParams(HttpParams params) {
        if (params != null) this.params.put(params);
        return this;
    }

    /**
     * The handler converts every response whose request has no converter of its own.
     */
    public OkHttpConfig setRequestHandler(Converter handler) {
        this.converter = handler;
        return this;
    }

    @Override
    public RequestBuilder setRetryCount(int retryCount) {
        if (retryCount < 0) throw new IllegalArgumentException("retryCount must > 0");
        this.retryCount = retryCount;
        return this;
    }

    @Override
    public RequestBuilder setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /**
     * Falls back to a DefaultRequestHandler when no handler was set.
     */
    @Override
    public Converter getConverter() {
        if (converter == null) {
            converter = new DefaultRequestHandler();
        }
        return converter;
    }

    /**
     * Cancels every call that is waiting or running in the shared client.
     */
    @Override
    public void cancel() {
        canceled = true;
        List<Call> calls = new ArrayList<>();
        calls.addAll(HttpClientManager.getInstance().getClient(null).getDispatcher().runningCalls());
        calls.addAll(HttpClientManager.getInstance().getClient(null).getDispatcher().queuedCalls());
        for (Call call : calls) {
            call.cancel();
        }
    }
}
