/*
 * Button whose events go to an EventProxyHelper. Each constructor reads event attributes from the
 * layout and binds the view as its own event sender. Visibility changes are forwarded to the
 * helper. A click is passed first to the VdsAgent hook, and then to the helper only when a
 * listener handled it. The helper is created lazily by getProxy.
 */
package com.sn.lib.widgets.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc    Button 代理类
 */
@SuppressLint("AppCompatCustomView")
public class SNButton extends Button implements ProxyProvider {

    /**
     * Read only through getProxy, which creates the helper on first use.
     */
    private EventProxyHelper proxy;

    public SNButton(Context context) {
        super(context);
        initProxy(null);
    }

    public SNButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SNButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProxy(attrs);
    }

    /**
     * Called after the super constructor so that getContext() is set; attrs is null when the view
     * is built from code, and that null is passed on unchanged.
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
        // VdsAgent.clickOn runs on every call. The helper's onClick runs only when
        // super.performClick returns true, which means a click listener was invoked; with no
        // listener set, only the hook sees the click.
        boolean performClick = super.performClick();
        if (performClick) {
            getProxy().onClick();
        }
        return performClick;
    }
}
