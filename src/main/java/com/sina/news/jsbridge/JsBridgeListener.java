package com.sina.news.jsbridge;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * Page and bridge events of a BridgeWebView.
 */
public interface JsBridgeListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String url, String description);

    /**
     * The bridge script is in the page and calls queued before it are delivered. A page host
     * hears it as onPageReady.
     */
    default void onJsBridgeReady() {
        onPageReady();
    }

    default void onPageReady() {
    }

    /**
     * @return a response to serve instead of loading the url, or null to load it normally
     */
    WebResourceResponse shouldInterceptRequest(WebView view, String url);
}
