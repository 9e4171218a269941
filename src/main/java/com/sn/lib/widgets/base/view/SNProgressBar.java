/*
 * ProgressBar whose events go to an EventProxyHelper. Its three constructors bind the view as
 * event sender after reading layout attributes. Visibility changes reach the helper, and handled
 * clicks go to the VdsAgent hook and then to the helper.
 */
package com.sn.lib.widgets.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc    ProgressBar  的代理类
 */
public class SNProgressBar extends ProgressBar implements ProxyProvider {

    /**
     * Created lazily by getProxy; don't read it directly.
     */
    private EventProxyHelper proxy;

    public SNProgressBar(Context context) {
        super(context);
        initProxy(null);
    }

    public SNProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    /**
     * Runs after super so getContext() is valid; attrs is null from the one-argument constructor.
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
        // The helper's onClick runs only when a listener was invoked and the result is true; the
        // hook runs either way.
        boolean performClick = super.performClick();
        if (performClick) {
            getProxy().onClick();
        }
        return performClick;
    }
}
