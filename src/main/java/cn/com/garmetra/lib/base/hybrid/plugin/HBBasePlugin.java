/*
 * Base class for bridge plugins: it keeps the web view given at construction and the marker view
 * set by onAttach, and onDetach clears both references.
 */
package cn.com.garmetra.lib.base.hybrid.plugin;

import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;

import com.sina.hybridlib.hybridmarker.HybridMarker;

public class HBBasePlugin<T extends HybridMarker> {
    protected T mView;
    protected HybridWebView mWebView;

    public HBBasePlugin(HybridWebView webView) {
        this.mWebView = webView;
    }

    public void onAttach(T view) {
        mView = view;
    }

    public void onDetach() {
        try {
            mView = null;
            mWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
