/*
 * Describes one request for the single-thread runner that queues it: the path and parameter list
 * it feeds into request, an optional callback for errors, and header, query and form maps.
 */
package com.sina.user.sdk;

import java.util.List;
import java.util.Map;

/**
 * Describes one request; UserManager runs it on its worker thread.
 */
public interface ApiPerformer {
    interface Param {

    }

    interface ErrorCallback {
        void onError(String msg);

    }

    int getMethod();
    String getPath();
    Map<String, String> getHeaders();
    Map<String, String> getQueryParams();
    Map<String, String> getFormParams();
    List<Param> getParams();

    void request(String path, ParamBuilder builder);

    ErrorCallback getErrorCallback();
    Class<?> getResultType();

}
