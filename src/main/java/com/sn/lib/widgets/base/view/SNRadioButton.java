/*
 * RadioButton whose events go to an EventProxyHelper. Each constructor reads event attributes from
 * the layout and binds the view as its own event sender. onVisibilityChanged forwards every change
 * to the helper. performClick notifies the VdsAgent hook on every call and the helper only for
 * clicks that a listener handled. The helper is created lazily and reused.
 */
package com.sn.lib.widgets.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc    RadioButton 代理类
 */
@SuppressLint("AppCompatCustomView")
public class SNRadioButton extends RadioButton implements ProxyProvider {

    /**
     * Accessed only via getProxy, which fills it on first use.
     */
    private EventProxyHelper proxy;

    public SNRadioButton(Context context) {
        super(context);
        initProxy(null);
    }

    public SNRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SNRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProxy(attrs);
    }

    /**
     * Runs after the super constructor so getContext() is set; attrs is null for views built in
     * code.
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
        // super.performClick checks the button (a RadioButton toggle does not uncheck it) whether
        // or not a listener exists. The helper's onClick runs only when the result is true,
        // meaning an OnClickListener was called.
        boolean performClick = super.performClick();
        if (performClick) {
            getProxy().onClick();
        }
        return performClick;
    }
}
