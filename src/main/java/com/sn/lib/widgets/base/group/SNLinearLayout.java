/*
 * LinearLayout that passes its visibility changes and successful clicks on to an EventProxyHelper.
 * Once super() returns, each constructor hands the XML attributes (null when built in code) to
 * EventProxyHelper.initFromAttributes and registers the view as its own event sender. getProxy
 * builds the helper on first request, whoever makes it, and onVisibilityChanged and performClick
 * forward through it.
 */
package com.sn.lib.widgets.base.group;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc   LinearLayout 点击、曝光事件代理类
 */
public class SNLinearLayout extends LinearLayout implements ProxyProvider {
    /**
     * No initializer: one would run after super() and discard a proxy already created by
     * getProxy() from a superclass-constructor callback.
     */
    private EventProxyHelper proxy;

    public SNLinearLayout(Context context) {
        super(context);
        initProxy(null);
    }

    public SNLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SNLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Available only from API 21.
        super(context, attrs, defStyleAttr, defStyleRes);
        initProxy(attrs);
    }

    private void initProxy(AttributeSet attrs) {
        // Called last in every constructor, after super(), so the context is available.
        EventProxyHelper.initFromAttributes(getContext(), attrs, this);
        EventProxyHelper.bindEventSender(this, this);
    }

    @Override
    public EventProxyHelper getProxy() {
        // Always non-null on return; created on first use, which may be before the constructor
        // body runs.
        if (proxy == null) {
            proxy = new EventProxyHelper(this);
        }
        return proxy;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Fires for this view or any ancestor whose visibility changed; the superclass handles it
        // first, then the proxy gets the same changedView and visibility.
        getProxy().onVisibilityChanged(changedView, visibility);
    }

    @Override
    public boolean performClick() {
        VdsAgent.clickOn(this);
        // The proxy hears about a click only when super.performClick reports that an
        // OnClickListener ran; VdsAgent.clickOn is invoked before that, for every call.
        boolean performClick = super.performClick();
        if (performClick) {
            getProxy().onClick();
        }
        return performClick;
    }
}
