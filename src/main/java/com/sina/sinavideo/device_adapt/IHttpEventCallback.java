package com.sina.sinavideo.device_adapt;

/**
 * Result of an IHttpHelper request: the response body, or the HTTP code (-1 on exception) and a
 * message.
 */
public interface IHttpEventCallback {
    void onSuccess(String response);

    void onFailed(int code, String msg);
}
