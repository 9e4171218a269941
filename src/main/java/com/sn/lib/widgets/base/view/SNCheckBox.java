/*
 * CheckBox whose events go to an EventProxyHelper. Constructors bind the view as event sender and
 * read layout attributes, visibility changes reach the helper, and handled clicks go to the
 * VdsAgent hook and then to the helper.
 */
package com.sn.lib.widgets.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc    CheckBox 代理类
 */
@SuppressLint("AppCompatCustomView")
public class SNCheckBox extends CheckBox implements ProxyProvider {

    private EventProxyHelper proxy;

    public SNCheckBox(Context context) {
        super(context);
        initProxy(null);
    }

    public SNCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    /**
     * Needs getContext(), so it runs only after the super constructor; from code attrs is null.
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
        // The checkbox toggles its checked state inside super.performClick even when no listener
        // is set. In that case the result is false, so the state changes but the helper's onClick
        // is not called.
        boolean performClick = super.performClick();
        if (performClick) {
            getProxy().onClick();
        }
        return performClick;
    }
}
