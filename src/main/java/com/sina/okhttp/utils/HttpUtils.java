/*
 * Turns library Request objects into okhttp requests and calls, and wraps results into Response
 * objects. generateRequest merges global defaults from HttpManager into the request before
 * building it, and createCall builds every call through it. The success and error overloads
 * convert okhttp Headers to HttpHeaders and supply a default code before handing off to Response.
 */
package com.sina.okhttp.utils;

import com.sina.http.HttpManager;
import com.sina.http.RequestBuilder;
import com.sina.http.dispatcher.Call;
import com.sina.http.dispatcher.HttpClientManager;
import com.sina.http.model.HttpHeaders;
import com.sina.http.model.HttpParams;
import com.sina.http.model.Response;
import com.sina.http.request.Request;

import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Builds calls for requests and wraps results into Responses.
 */
public class HttpUtils {

    /**
     * Adds the global headers and params that the request does not set itself, then builds the
     * okhttp request. HttpManager must have its delegate set.
     */
    public static okhttp3.Request generateRequest(Request request) {
        RequestBuilder config = HttpManager.getInstance().getRequestConfig();
        if (config != null) {
            HttpHeaders commonHeaders = config.getHeaders();
            if (commonHeaders != null) {
                for (String name : commonHeaders.getNames()) {
                    // A header the request already has wins. Only names it lacks are copied, so
                    // per-request values override the global ones.
                    if (request.getHeaders().get(name) == null) {
                        request.headers(name, commonHeaders.get(name));
                    }
                }
            }
            HttpParams commonParams = config.getParams();
            if (commonParams != null) {
                // Params are compared by name only. If the request has any value for a name, no
                // global value for that name is added. Example: a global page=1 with a request
                // page=2 leaves page=2 alone.
                Map<String, List<String>> own = request.getParams().urlParamsMap;
                for (Map.Entry<String, List<String>> entry : commonParams.urlParamsMap.entrySet()) {
                    if (!own.containsKey(entry.getKey())) {
                        request.addUrlParams(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        // Headers and params are added to the request itself, so a second call on the same request
        // adds nothing, since every global name is already present.
        return request.generateRequest();
    }

    /**
     * The call runs through the shared dispatcher with the request's priority.
     */
    public static Call createCall(Request request) {
        return HttpClientManager.getInstance().getClient(null).newCall(generateRequest(request), request.getPriority());
    }

    public static HttpHeaders toHttpHeaders(Headers headers) {
        if (headers == null) {
            return null;
        }
        HttpHeaders httpHeaders = new HttpHeaders();
        // Copies every name/value pair by index, including repeated names, in header order.
        for (int i = 0; i < headers.size(); i++) {
            httpHeaders.put(headers.name(i), headers.value(i));
        }
        return httpHeaders;
    }

    public static <T> Response<T> success(boolean isFromCache, T body, Request request, HttpHeaders headers) {
        // Supplies 200 as the status code when the caller gives none.
        return success(isFromCache, body, request, headers, 200);
    }

    public static <T> Response<T> success(boolean isFromCache, T body, Request request, Headers headers, int code) {
        return success(isFromCache, body, request, toHttpHeaders(headers), code);
    }

    public static <T> Response<T> success(boolean isFromCache, T body, Request request, HttpHeaders headers, int code) {
        return Response.success(isFromCache, body, headers, code);
    }

    public static <T> Response<T> error(boolean isFromCache, Request request, HttpHeaders headers, Throwable throwable) {
        // Supplies -1 as the code when the caller has no status to report.
        return error(isFromCache, request, headers, throwable, -1);
    }

    public static <T> Response<T> error(boolean isFromCache, Request request, Headers headers, Throwable throwable, int code) {
        return error(isFromCache, request, toHttpHeaders(headers), throwable, code);
    }

    public static <T> Response<T> error(boolean isFromCache, Request request, HttpHeaders headers, Throwable throwable, int code) {
        return Response.error(isFromCache, headers, throwable, code);
    }
}
