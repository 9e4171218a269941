/*
 * A Dialog that takes part in event tracking. On construction it marks itself visible for tracking
 * and binds the window's content container as its event sender. When it is built from an Activity,
 * it also records that Activity as its owner activity. Each setContentView variant then registers
 * the shown layout as the event view. Show and dismiss notify the exposure tracker after the
 * platform call, and provideTarget returns the owner given to setOwner, which is held weakly.
 */
package com.sn.lib.widgets.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.ProxyTargetProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

import java.lang.ref.WeakReference;

/**
 * 带有 "事件统计" 相关功能的 {@link Dialog}
 */
public class TrackedDialog extends Dialog implements ProxyProvider, ProxyTargetProvider {
    private EventProxyHelper eventProxy;
    /**
     * The owner is held weakly so the dialog does not keep it from being collected; once it is
     * collected, provideTarget yields null.
     */
    private WeakReference<Object> ownerRef;

    public TrackedDialog(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public TrackedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initialize(context);
    }

    private void initialize(Context context) {
        // Only an Activity context becomes the owner activity; any other context, such as a
        // wrapper or the application, is skipped.
        if (Activity.class.isInstance(context)) {
            setOwnerActivity(Activity.class.cast(context));
        }

        EventProxyHelper.setEventVisible(this, true);
        EventProxyHelper.bindEventSender(findContentView(), this);
    }

    private View findContentView() {
        return findViewById(android.R.id.content);
    }

    @SuppressLint("ResourceType")
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // The inflated layout is the first child of the window's android.R.id.content container.
        EventProxyHelper.setEventView(this, ((ViewGroup) findContentView()).getChildAt(0));
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        EventProxyHelper.setEventView(this, view);
    }

    @Override
    public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        EventProxyHelper.setEventView(this, view);
    }

    @Override
    public Object provideTarget() {
        return ownerRef != null ? ownerRef.get() : null;
    }

    @Override
    public EventProxyHelper getProxy() {
        if (eventProxy == null) {
            eventProxy = new EventProxyHelper(this);
        }
        return eventProxy;
    }

    @Override
    public void show() {
        super.show();
        VdsAgent.showDialog(this);
        // The exposure tracker is told only after super.show() and the VdsAgent call have run;
        // dismiss below also notifies it after super.dismiss().
        getProxy().getExposureTracker().onShow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        getProxy().getExposureTracker().onDismiss();
    }

    public void setOwner(Object owner) {
        // Passing null clears the owner, so provideTarget returns null from then on.
        if (owner == null) {
            this.ownerRef = null;
        } else {
            this.ownerRef = new WeakReference<>(owner);
        }
    }

    public void setEventTag(String tag) {
        // The tag is stored as this dialog's event name through EventProxyHelper.
        EventProxyHelper.setEventName(this, tag);
    }
}
