/*
 * WebView whose events go to an EventProxyHelper. Each of its five constructors, including the one
 * taking privateBrowsing, reads event attributes from the layout and binds the view as its own
 * event sender. Visibility changes are forwarded to the helper. A click goes to the VdsAgent hook
 * on every call and to the helper only when a listener handled it. The helper is created lazily.
 */
package com.sn.lib.widgets.base.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc    WebView 的代理类
 */
public class SNWebView extends WebView implements ProxyProvider {

    /**
     * Filled on first getProxy call; use getProxy rather than the field.
     */
    private EventProxyHelper proxy;

    public SNWebView(Context context) {
        super(context);
        initProxy(null);
    }

    public SNWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SNWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProxy(attrs);
    }

    /**
     * Passes privateBrowsing straight to the WebView constructor; event setup is the same as in
     * the other constructors.
     */
    public SNWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initProxy(attrs);
    }

    /**
     * Runs after the super constructor so getContext() is valid; attrs is null from the
     * one-argument constructor.
     */
    private void initProxy(AttributeSet attrs) {
        EventProxyHelper.initFromAttributes(getContext(),attrs,this);
        EventProxyHelper.bindEventSender(this,this);
    }

    @Override
    public EventProxyHelper getProxy() {
        if (proxy == null){
            proxy = new EventProxyHelper(this);
        }
        return proxy;
    }

    @Override
    protected void onVisibilityChanged(
            @NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        getProxy().onVisibilityChanged(changedView,visibility);
    }

    @Override
    public boolean performClick() {
        VdsAgent.clickOn(this);
        // A WebView with no OnClickListener returns false, so only the hook sees the click. The
        // helper's onClick is called only when the result is true.
        boolean performClick = super.performClick();
        if (performClick) {
            getProxy().onClick();
        }
        return performClick;
    }
}
