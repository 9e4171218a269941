/*
 * Plain View whose events go to an EventProxyHelper, as a base for custom drawn views. Every
 * constructor reads event attributes from the layout and registers the view as event sender.
 * Visibility changes are forwarded to the helper. Clicks pass through the VdsAgent hook and reach
 * the helper only when an OnClickListener handled them. getProxy creates the helper once on
 * demand.
 */
package com.sn.lib.widgets.base.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc    自定义 View
 */
public class SNView extends View implements ProxyProvider {
    /**
     * Null until getProxy first builds it; don't read it directly.
     */
    private EventProxyHelper proxy;

    public SNView(Context context) {
        super(context);
        initProxy(null);
    }

    public SNView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SNView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProxy(attrs);
    }

    /**
     * Must run after super so getContext() works; attrs is null for code-created views.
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
        // A bare View returns false when no OnClickListener is set, so the helper's onClick is
        // skipped while the VdsAgent hook still runs.
        boolean performClick = super.performClick();
        if (performClick) {
            getProxy().onClick();
        }
        return performClick;
    }
}
