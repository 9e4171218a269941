package com.sina.news.jsbridge;

/**
 * Result callback of a bridge call, used in both directions: the JS reply to a native
 * callHandler, and the native reply to a JS call of a registered handler.
 * <p>
 * Callers override whichever spelling they use. Delivery always enters at onCallBack and falls
 * through onCallback to onResult, so an override of any one of them receives the data; the
 * bridge's own reply callback overrides onResult, so a handler may answer through any of them.
 */
public abstract class JsBridgeCallback {

    public void onCallBack(String data) {
        onCallback(data);
    }

    public void onCallback(String data) {
        onResult(data);
    }

    public void onResult(String data) {
    }
}
