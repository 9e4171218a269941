/*
 * A HorizontalScrollView that carries an EventProxyHelper for event tracking. Each constructor
 * hands its attributes to initEventProxy, or null in the case of the one-argument constructor, and
 * initEventProxy registers the view as its own event view. Visibility changes and handled clicks
 * are then forwarded to the proxy, so callers need no extra wiring.
 */
package com.sn.lib.widgets.base.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

public class SNHorizontalScrollView extends HorizontalScrollView implements ProxyProvider {
    private EventProxyHelper eventProxy;

    public SNHorizontalScrollView(Context context) {
        super(context);
        initEventProxy(null);
    }

    public SNHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEventProxy(attrs);
    }

    public SNHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEventProxy(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SNHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initEventProxy(attrs);
    }

    private void initEventProxy(AttributeSet attrs) {
        // Attributes are read before the view is registered as its own event view; this runs at
        // the end of every constructor.
        EventProxyHelper.initFromAttributes(getContext(), attrs, this);
        EventProxyHelper.setEventView(this, this);
    }

    @Override
    public EventProxyHelper getProxy() {
        // The helper is created on the first call and kept, so every later call and callback
        // shares it.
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
        // VdsAgent is told of every click first, but the proxy hears of one only when
        // super.performClick returned true, which means a click listener ran.
        if (handled) {
            getProxy().onClick();
        }

        return handled;
    }
}
