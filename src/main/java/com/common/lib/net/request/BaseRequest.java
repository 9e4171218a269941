/*
 * Describes one HTTP request and builds its URL, form body and headers on demand from separate
 * parameter maps, so parameters added with addParam move between URL and body when the method
 * changes. getUrl and getParams both go through urlParams, which merges common, query and
 * method-dependent params in that order, so later maps win on duplicate keys. getPostParams merges
 * the body maps the same way. An Executor sends the request and records the outcome through
 * setSuccess and setStatusCode, which are volatile so that a thread other than the writer sees the
 * latest values.
 */
package com.common.lib.net.request;

import com.sina.http.dispatcher.Priority;
import com.sina.http.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 网络请求的描述：地址、请求方法、参数、请求头，以及执行后的结果状态。
 * <p>
 * 参数分三类：
 * <ul>
 * <li>addParam / addStringParam 添加的请求参数：GET 等无请求体的方法拼在 url 上，POST / PUT / PATCH / DELETE 放在表单请求体里；</li>
 * <li>addQueryParam 添加的参数，以及 applyCommonParams 设置的公共参数，总是拼在 url 上；</li>
 * <li>addBody / addBodyParam / addPostParam 添加的参数，总是放在表单请求体里。</li>
 * </ul>
 * 同名参数以请求自己添加的为准，公共参数不会覆盖它们。
 * 请求由 {@link Executor} 发出，执行器在得到结果后调用 setSuccess / setStatusCode。
 *
 * @param <T> 返回结果解析成的类型
 */
public abstract class BaseRequest<T> {

    /**
     * 请求方法，取值与 UserApiRequest、HBCommonPlugin 传入的 0 - 7 一致。
     */
    public interface Method {
        /**
         * These are plain int constants, so setMethod accepts any int, and a value outside 0 to 7
         * is treated as a method without a body.
         */
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    /**
     * 拼 url 时的处理器：process 可以改写拼好的 url，onParam 在每个 url 参数拼入时被调用。
     */
    public interface UrlProcessor {
        String process(String baseUrl, String url);

        void onParam(String key, String value);
    }

    /**
     * 请求结果回调。onSuccess 收到解析好的返回结果，onFailure 收到失败原因。
     */
    public interface Listener<T> {
        void onSuccess(T response, BaseRequest request);

        void onFailure(T response, BaseRequest request, Throwable e);
    }

    /**
     * 请求执行器：同步执行、按优先级异步执行、按 tag 取消。
     */
    public interface Executor {
        <T> Response<T> execute(BaseRequest<T> request);

        <T> void enqueue(BaseRequest<T> request, Listener<T> listener, Priority priority);

        void cancel(Object tag);
    }

    /**
     * 默认处理器：url 原样返回，参数不做额外处理。
     */
    private static final UrlProcessor DEFAULT_URL_PROCESSOR = new UrlProcessor() {
        @Override
        public String process(String baseUrl, String url) {
            return url;
        }

        @Override
        public void onParam(String key, String value) {
        }
    };

    protected String baseUrl;
    /**
     * 设置后直接请求这个地址，不再拼接 baseUrl、path 和 url 参数。
     */
    protected String fullUrl;
    /**
     * 最近一次基于全局 baseUrl 拼出的 url。
     */
    protected String globalUrl;
    /**
     * Subclasses can replace this because the field is protected; getUrl and buildParamString
     * always call whichever processor is set.
     */
    protected UrlProcessor urlProcessor = DEFAULT_URL_PROCESSOR;

    /**
     * 总是拼在 url 上的参数。
     */
    protected final Map<String, String> queryParams = new LinkedHashMap<>();
    /**
     * 总是放在请求体里的参数。
     */
    protected final Map<String, String> postParams = new LinkedHashMap<>();
    /**
     * 按请求方法决定位置的参数。
     */
    protected final Map<String, String> params = new LinkedHashMap<>();
    /**
     * 公共参数，每次 applyCommonParams 整体替换。
     */
    protected final Map<String, String> commonParams = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    protected int method = Method.GET;

    private final Class<T> responseClass;

    private volatile boolean success;
    private volatile int statusCode = -1;

    public BaseRequest(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    /**
     * 返回结果解析成的类型
     */
    public Class<T> getResponseClass() {
        return responseClass;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * 直接指定完整的请求地址
     */
    public void setUrl(String url) {
        this.fullUrl = url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setRequestMethod(int method) {
        setMethod(method);
    }

    public int getMethod() {
        return method;
    }

    /**
     * POST、PUT、PATCH、DELETE 带表单请求体
     */
    public boolean hasBody() {
        // GET, HEAD, OPTIONS and TRACE, and any unknown method value, have no body, so their
        // addParam values go on the URL instead.
        return method == Method.POST || method == Method.PUT || method == Method.PATCH
                || method == Method.DELETE;
    }

    public void addParam(String key, String value) {
        put(params, key, value);
    }

    public void addStringParam(String key, String value) {
        addParam(key, value);
    }

    public void addQueryParam(String key, String value) {
        put(queryParams, key, value);
    }

    public void addPostParam(String key, String value) {
        put(postParams, key, value);
    }

    public void addBodyParam(String key, String value) {
        addPostParam(key, value);
    }

    public void addBody(String key, String value) {
        addPostParam(key, value);
    }

    public void addHeader(String key, String value) {
        put(headers, key, value);
    }

    /**
     * 设置公共参数（拼在 url 上），替换上一次设置的公共参数。值为 null 的参数被忽略。
     */
    public void applyCommonParams(Map<String, String> common) {
        // The lock pairs with the one in urlParams so a reader never sees the map half replaced;
        // clearing first means a null map removes all common parameters.
        synchronized (commonParams) {
            commonParams.clear();
            if (common == null) {
                return;
            }
            for (Map.Entry<String, String> entry : common.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    commonParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * 拼在 url 上的全部参数：公共参数、addQueryParam 的参数，无请求体时再加上 addParam 的参数。
     * 返回的是副本，修改它不影响请求。
     */
    public ConcurrentMap<String, String> getParams() {
        // The copy goes into a ConcurrentHashMap, which rejects null keys and values; put and
        // applyCommonParams never store them, but the insertion order kept by urlParams is lost
        // here.
        return new ConcurrentHashMap<>(urlParams());
    }

    /**
     * 放在请求体里的全部参数：addBody / addBodyParam / addPostParam 的参数，有请求体时再加上 addParam 的参数。
     * 返回的是副本。
     */
    public Map<String, String> getPostParams() {
        // For example, a POST with addPostParam("a", "1") and addParam("a", "2") yields a=2,
        // because params is merged last.
        Map<String, String> result = new LinkedHashMap<>(postParams);
        if (hasBody()) {
            result.putAll(params);
        }
        return result;
    }

    /**
     * 请求头的副本
     */
    public Map<String, String> getHeaders() {
        return new LinkedHashMap<>(headers);
    }

    /**
     * 请求地址，含 url 参数。设置了 fullUrl 时直接返回它。
     */
    public String getUrl() {
        // An empty fullUrl counts as unset.
        if (fullUrl != null && fullUrl.length() > 0) {
            return fullUrl;
        }
        String url = baseUrl == null ? "" : baseUrl;
        String query = buildParamString(null);
        // For example, baseUrl "/p?x=1" with param k=v gives "/p?x=1&k=v", while baseUrl "/p"
        // gives "/p?k=v".
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        // The processor sees the raw baseUrl and the finished URL and may return something else
        // entirely; the fullUrl path above never reaches it.
        return urlProcessor.process(baseUrl, url);
    }

    public String getApiUrl() {
        return getUrl();
    }

    public String getUrlWithParams() {
        return getUrl();
    }

    /**
     * 请求地址去掉 url 参数的部分
     */
    public String getHost() {
        String url = getUrl();
        if (url == null) {
            return null;
        }
        // Everything from the first '?' is dropped, including a query that was already part of
        // baseUrl.
        int index = url.indexOf('?');
        return index >= 0 ? url.substring(0, index) : url;
    }

    /**
     * 不为空时，用它替换 url 中的全局 baseUrl；需要替换的请求重写此方法。
     */
    public String getReplaceUrl() {
        return null;
    }

    /**
     * 把 url 参数编码成 key1=value1&key2=value2，extra 不为空时放在最前面。没有参数时返回空字符串。
     */
    protected String buildParamString(String extra) {
        StringBuilder builder = new StringBuilder();
        if (extra != null && extra.length() > 0) {
            builder.append(extra);
        }
        for (Map.Entry<String, String> entry : urlParams().entrySet()) {
            String key = entry.getKey();
            // Empty keys are skipped so that no bare "=value" fragment is produced.
            if (key == null || key.length() == 0) {
                continue;
            }
            String value = encode(entry.getValue());
            // A separator goes before every pair except when nothing, not even extra, has been
            // written yet.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(key)).append('=').append(value);
            // onParam receives the raw key but the encoded value.
            urlProcessor.onParam(key, value);
        }
        return builder.toString();
    }

    /**
     * 取消请求时用的标记，即请求自己
     */
    public Object getTag() {
        // Using the request itself as the tag lets Executor.cancel target exactly this request
        // unless a subclass overrides getTag.
        return this;
    }

    /**
     * 请求是否成功：收到 2xx 响应并解析出了返回结果
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 响应的 http 状态码，没有收到响应时为 -1
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    private Map<String, String> urlParams() {
        Map<String, String> result = new LinkedHashMap<>();
        // Common params go in first, so query and method-dependent params with the same key
        // override them.
        synchronized (commonParams) {
            result.putAll(commonParams);
        }
        result.putAll(queryParams);
        // Methods with a body keep addParam values for getPostParams instead.
        if (!hasBody()) {
            result.putAll(params);
        }
        return result;
    }

    /**
     * key 为 null 时忽略，value 为 null 时按空字符串处理
     */
    private static void put(Map<String, String> map, String key, String value) {
        if (key == null) {
            return;
        }
        // Null values become empty strings, so encoding and the ConcurrentHashMap copy never meet
        // null.
        map.put(key, value == null ? "" : value);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // UTF-8 is a required charset in Java, so the catch only satisfies the checked
            // exception; URLEncoder encodes a space as '+'.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
