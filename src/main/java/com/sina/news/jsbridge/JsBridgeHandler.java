package com.sina.news.jsbridge;

/**
 * A native handler that JS calls by name, registered with {@link BridgeWebView#registerHandler}.
 */
public interface JsBridgeHandler {

    /**
     * @param data     the data JS sent, as text (JSON text for objects), may be null
     * @param callback answers the JS caller; calling it is optional
     */
    void handler(String data, JsBridgeCallback callback);
}
