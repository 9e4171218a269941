/*
 * A Toolbar with the same tracking wiring as SNHorizontalScrollView. Each constructor hands its
 * attributes, or null for the plain one, to initEventProxy, which reads tracking settings and
 * registers the toolbar as its own event view. Visibility changes and handled clicks are passed on
 * to a proxy that is created on first use.
 */
package com.sn.lib.widgets.base.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

public class SNToolbar extends Toolbar implements ProxyProvider {
    private EventProxyHelper eventProxy;

    public SNToolbar(Context context) {
        super(context);
        initEventProxy(null);
    }

    public SNToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initEventProxy(attrs);
    }

    public SNToolbar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEventProxy(attrs);
    }

    private void initEventProxy(AttributeSet attrs) {
        EventProxyHelper.initFromAttributes(getContext(), attrs, this);
        EventProxyHelper.setEventView(this, this);
    }

    @Override
    public EventProxyHelper getProxy() {
        // Because creation is lazy, no proxy exists until a callback or caller first asks for one.
        if (eventProxy == null) {
            eventProxy = new EventProxyHelper(this);
        }
        return eventProxy;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        getProxy().onVisibilityChanged(changedView, visibility);
    }

    @Override
    public boolean performClick() {
        VdsAgent.clickOn(this);
        final boolean handled = super.performClick();
        // This is skipped when super.performClick returns false, so clicks with no listener are
        // never reported to the proxy.
        if (handled) {
            getProxy().onClick();
        }

        return handled;
    }
}
