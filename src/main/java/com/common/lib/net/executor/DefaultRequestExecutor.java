/*
 * Runs BaseRequest objects over okhttp. The outcome is recorded on the request itself, as its
 * success flag and status code, and is also returned as a Response or reported to a listener. Both
 * execute and enqueue follow the same steps. First reset clears the request's state, then
 * buildRequest turns it into an okhttp Request, then parseResponse checks the status and decodes
 * the body. A failure while building is reported the same way as a network failure. cancel matches
 * calls by the tag that buildRequest puts on each okhttp request, which is the request's getTag().
 */
package com.common.lib.net.executor;

import android.os.Handler;
import android.os.Looper;

import com.common.lib.net.request.BaseRequest;
import com.google.gson.Gson;
import com.sina.http.dispatcher.Call;
import com.sina.http.dispatcher.Callback;
import com.sina.http.dispatcher.Dispatcher;
import com.sina.http.dispatcher.HttpClient;
import com.sina.http.dispatcher.HttpClientManager;
import com.sina.http.dispatcher.Priority;
import com.sina.http.model.HttpHeaders;
import com.sina.http.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 默认的请求执行器。
 * <p>
 * 请求经 HttpClientManager 的共享 HttpClient 发出（即 OkHttpDelegate 按全局配置构建的 OkHttpClient，
 * 异步请求由它的 Dispatcher 按优先级在后台线程执行）。GET 等方法把参数拼在 url 上，POST 等方法以表单提交
 * 请求体参数。收到 2xx 响应后用 Gson 把 json 解析成请求的返回类型，解析成功即标记请求成功。
 * 异步请求的回调在主线程执行；已取消的请求不再回调。
 */
public class DefaultRequestExecutor implements BaseRequest.Executor {

    /**
     * Gson instances are thread-safe, so one is shared by calls parsed on the dispatcher's
     * background threads.
     */
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so deliverSuccess and deliverFailure run listeners on the main
     * thread whatever thread the response came from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在当前线程同步执行。失败时返回的 Response 带有异常，不会返回 null。
     */
    @Override
    public <T> Response<T> execute(BaseRequest<T> request) {
        // Clears a reused request's old success flag and status code before anything can fail.
        reset(request);
        Request okRequest;
        try {
            okRequest = buildRequest(request);
        } catch (Exception e) {
            // Status -1 and no headers: no response exists when the request cannot be built, for
            // example because okhttp rejects an invalid url.
            return Response.error(false, null, e, -1);
        }
        okhttp3.Response okResponse = null;
        try {
            okResponse = getClient().newCall(okRequest, null).execute();
            T body = parseResponse(request, okResponse);
            // Headers and code are still read from the response after parseResponse closes it;
            // only the body is released by close.
            return Response.success(false, body, toHttpHeaders(okResponse.headers()), okResponse.code());
        } catch (Exception e) {
            // A null response means the call itself failed, so there is nothing to report but -1.
            // Otherwise parsing failed, and the real HTTP status is reported, for example 404.
            if (okResponse == null) {
                return Response.error(false, null, e, -1);
            }
            return Response.error(false, toHttpHeaders(okResponse.headers()), e, okResponse.code());
        }
    }

    /**
     * 按优先级在后台线程执行，结果回调到主线程。
     */
    @Override
    public <T> void enqueue(final BaseRequest<T> request, final BaseRequest.Listener<T> listener, Priority priority) {
        reset(request);
        Request okRequest;
        try {
            okRequest = buildRequest(request);
        } catch (Exception e) {
            // The call is never enqueued, but the listener still hears about the failure on the
            // main thread.
            deliverFailure(request, listener, e);
            return;
        }
        getClient().newCall(okRequest, priority).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call gets no callback at all, not even a failure.
                if (call.isCanceled()) {
                    return;
                }
                deliverFailure(request, listener, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T body;
                try {
                    // Parsing runs on the dispatcher's background thread, so the request's status
                    // code and success flag change there before any callback is posted.
                    body = parseResponse(request, response);
                } catch (Exception e) {
                    // The cancel check is repeated after parsing, because a call can be cancelled
                    // while its body is being read.
                    if (!call.isCanceled()) {
                        deliverFailure(request, listener, e);
                    }
                    return;
                }
                if (!call.isCanceled()) {
                    deliverSuccess(request, listener, body);
                }
            }
        });
    }

    /**
     * 取消 tag 相同的请求，包括等待中和执行中的
     */
    @Override
    public void cancel(Object tag) {
        // A null tag returns at once instead of being compared with call tags.
        if (tag == null) {
            return;
        }
        Dispatcher dispatcher = getClient().getDispatcher();
        if (dispatcher == null) {
            return;
        }
        // Running and queued calls are copied into one list first, so the loop works on a fixed
        // snapshot while calls are cancelled.
        List<Call> calls = new ArrayList<>();
        calls.addAll(dispatcher.runningCalls());
        calls.addAll(dispatcher.queuedCalls());
        for (Call call : calls) {
            // Tags are compared with equals, so a different object that is equal in value also
            // matches.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private HttpClient getClient() {
        return HttpClientManager.getInstance().getClient(null);
    }

    private void reset(BaseRequest<?> request) {
        request.setSuccess(false);
        request.setStatusCode(-1);
    }

    /**
     * 组装 okhttp 请求：地址（含 url 参数）、请求头、请求方法和表单请求体，tag 为请求的 getTag()
     */
    private Request buildRequest(BaseRequest<?> request) {
        Request.Builder builder = new Request.Builder()
                .url(request.getUrl())
                .tag(request.getTag());
        // header() replaces any earlier value for the same name, so each header name is sent once.
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        RequestBody body = null;
        // hasBody must agree with the method: okhttp's method() rejects a POST-like method without
        // a body and a GET or HEAD with one. That exception lands in the build-failure path of
        // execute or enqueue.
        if (request.hasBody()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : request.getPostParams().entrySet()) {
                // 与 url 参数一致，跳过空的参数名
                if (entry.getKey().length() > 0) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            body = form.build();
        }
        builder.method(methodName(request.getMethod()), body);
        return builder.build();
    }

    private static String methodName(int method) {
        // Any unknown method value falls through to GET.
        switch (method) {
            case BaseRequest.Method.POST:
                return "POST";
            case BaseRequest.Method.PUT:
                return "PUT";
            case BaseRequest.Method.DELETE:
                return "DELETE";
            case BaseRequest.Method.HEAD:
                return "HEAD";
            case BaseRequest.Method.OPTIONS:
                return "OPTIONS";
            case BaseRequest.Method.TRACE:
                return "TRACE";
            case BaseRequest.Method.PATCH:
                return "PATCH";
            case BaseRequest.Method.GET:
            default:
                return "GET";
        }
    }

    /**
     * 记录状态码；非 2xx、空响应体或解析不出结果时抛出异常，否则标记请求成功并返回解析结果
     */
    private <T> T parseResponse(BaseRequest<T> request, okhttp3.Response response) throws IOException {
        try {
            request.setStatusCode(response.code());
            // isSuccessful accepts only 200 to 299; for example 304 throws "HTTP 304 ..." even
            // though the server answered.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message()
                        + " for " + response.request().url());
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("empty response body for " + response.request().url());
            }
            // string() reads the whole body into memory in one go.
            String json = responseBody.string();
            // Gson returns null for an empty body, which the next check turns into an "empty
            // response" failure.
            T result = gson.fromJson(json, request.getResponseClass());
            if (result == null) {
                throw new IOException("empty response for " + response.request().url());
            }
            // Success is marked only here, after a non-null result, so every failure path leaves
            // the flag false from reset.
            request.setSuccess(true);
            return result;
        } finally {
            // Closing in finally frees the connection on every path, including the thrown errors
            // above.
            response.close();
        }
    }

    private <T> void deliverSuccess(final BaseRequest<T> request, final BaseRequest.Listener<T> listener, final T body) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(body, request);
            }
        });
    }

    private <T> void deliverFailure(final BaseRequest<T> request, final BaseRequest.Listener<T> listener, final Throwable e) {
        // The flag is cleared even when there is no listener to tell.
        request.setSuccess(false);
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(null, request, e);
            }
        });
    }

    private static HttpHeaders toHttpHeaders(Headers headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                // Headers are copied one name and value at a time, in the order okhttp holds them.
                httpHeaders.put(headers.name(i), headers.value(i));
            }
        }
        return httpHeaders;
    }
}
