/*
 * TextView whose events go to an EventProxyHelper, with a switch that can stop clicks from
 * reaching the helper. Constructors read event attributes and bind the view as event sender, and
 * visibility changes are always forwarded. A click reaches the helper only when a listener handled
 * it and canSendHelper is true. The VdsAgent hook sees every click either way.
 */
package com.sn.lib.widgets.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc   TextView 的代理类实现
 */
@SuppressLint("AppCompatCustomView")
public class SNTextView extends TextView implements ProxyProvider {

    /**
     * Lazily created in getProxy; read it only through that method.
     */
    private EventProxyHelper proxy;
    /**
     * Defaults to true, so clicks reach the helper until setCanSendHelper(false) is called;
     * visibility forwarding ignores it.
     */
    private boolean canSendHelper = true;

    public SNTextView(Context context) {
        super(context);
        initProxy(null);
    }

    public SNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SNTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProxy(attrs);
    }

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
        // Two gates: the result must be true, meaning a listener ran, and scaleUp() must return
        // the canSendHelper flag. With the flag false, the hook still fires and the result is
        // still returned, but the helper's onClick is skipped.
        boolean performClick = super.performClick();
        if (performClick) {
            if (scaleUp()) {
                getProxy().onClick();
            }
        }
        return performClick;
    }

    public void setCanSendHelper(boolean canSendHelper) {
        this.canSendHelper = canSendHelper;
    }

    /**
     * Returns the flag unchanged; it is the only check performClick applies before the helper's
     * onClick.
     */
    private boolean scaleUp() {
        return canSendHelper;
    }
}
