/*
 * EditText whose events go to an EventProxyHelper. Every constructor reads event attributes from
 * the layout and registers the view as its own event sender. Visibility changes are forwarded to
 * the helper. Clicks pass through the VdsAgent hook and reach the helper only when a listener
 * handled them. The helper is built lazily in getProxy.
 */
package com.sn.lib.widgets.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc    EditText 代理类
 */
@SuppressLint("AppCompatCustomView")
public class SNEditText extends EditText implements ProxyProvider {
    /**
     * Lazily created; access it through getProxy so it is never read as null.
     */
    private EventProxyHelper proxy;

    public SNEditText(Context context) {
        super(context);
        initProxy(null);
    }

    public SNEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SNEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProxy(attrs);
    }

    /**
     * Runs after the super constructor, where getContext() is valid; attrs is null for views made
     * in code.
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
        // The hook sees every click. The helper's onClick is skipped when super.performClick
        // returns false, as it does when no OnClickListener is set, for example when the field is
        // only tapped for focus.
        boolean performClick = super.performClick();
        if (performClick) {
            getProxy().onClick();
        }
        return performClick;
    }
}
