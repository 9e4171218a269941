/*
 * Base for bridge handlers: attach stores a delegate and then has the subclass register its JS
 * handlers on the web view, and detach drops both references.
 */
package com.sina.hybridlib.handler;

import com.sina.hybridlib.hybridmarker.HybridMarker;
import com.sina.news.jsbridge.BridgeWebView;

public abstract class BaseHandler<T extends HybridMarker> {

    protected T                delegate;

    protected BridgeWebView    webView;

    public BaseHandler(BridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * 传入代理对象
     *
     * @param delegate
     * @throws IllegalArgumentException
     */
    public void attach(T delegate) throws IllegalArgumentException {
        this.delegate = delegate;
        // Runs after the assignment, so handlers registered here can already reach delegate.
        registerHandlers();
    }

    /**
     * 抽象函数，实现者在其中实现 webView js bridge 的注册
     */
    public abstract void registerHandlers();

    public void detach() {
        try {
            delegate = null;
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
