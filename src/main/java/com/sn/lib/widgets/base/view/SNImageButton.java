/*
 * ImageButton whose click and visibility events go to an EventProxyHelper. Each constructor reads
 * event attributes from the layout and binds the view as event sender. onVisibilityChanged
 * forwards every change to the helper. performClick notifies the VdsAgent hook on every call and
 * the helper only for handled clicks. getProxy builds the helper on first use and reuses it
 * afterwards.
 */
package com.sn.lib.widgets.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

/**
 * desc   ImageButton 点击事件代理类
 */
@SuppressLint("AppCompatCustomView")
public class SNImageButton extends ImageButton implements ProxyProvider {
    /**
     * Stays null until getProxy first runs; go through getProxy rather than the field.
     */
    private EventProxyHelper proxy;

    public SNImageButton(Context context) {
        super(context);
        initProxy(null);
    }

    public SNImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProxy(attrs);
    }

    public SNImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProxy(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SNImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProxy(attrs);
    }

    /**
     * Called only once the super constructor has finished, so getContext() is valid; attrs is null
     * for the one-argument constructor.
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
        // Only a true result, meaning an OnClickListener ran, reaches the helper's onClick. The
        // VdsAgent call above it runs regardless of the result.
        boolean performClick = super.performClick();
        if (performClick) {
            getProxy().onClick();
        }
        return performClick;
    }

}
