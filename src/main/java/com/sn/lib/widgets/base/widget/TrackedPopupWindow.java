/*
 * A PopupWindow that reports tracking events. It marks itself visible for tracking at construction
 * and registers each content view as its event view. The four show overrides all run the platform
 * call, then the matching VdsAgent call, then onShown, which binds the content's root view as
 * event sender and starts exposure. Dismiss ends exposure and dispatches disappearance before the
 * popup closes. The owner given to setOwner is held weakly and is returned by provideTarget.
 */
package com.sn.lib.widgets.base.widget;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.PopupWindow;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.ProxyTargetProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;

import java.lang.ref.WeakReference;

/**
 * 带有 "事件统计" 相关功能的 {@link PopupWindow}
 */
public class TrackedPopupWindow extends PopupWindow implements ProxyProvider, ProxyTargetProvider {
    private EventProxyHelper eventProxy;
    private WeakReference<Object> ownerRef;

    public TrackedPopupWindow() {
        initialize();
    }

    private void initialize() {
        EventProxyHelper.setEventVisible(this, true);
    }

    @Override
    public void setContentView(@NonNull View contentView) {
        super.setContentView(contentView);
        EventProxyHelper.setEventView(this, contentView);
    }

    @Override
    public Object provideTarget() {
        // Returns null when no owner was set or when the weakly held owner has been collected.
        return ownerRef == null ? null : ownerRef.get();
    }

    @Override
    public EventProxyHelper getProxy() {
        if (eventProxy == null) {
            eventProxy = new EventProxyHelper(this);
        }
        return eventProxy;
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        VdsAgent.showAsDropDown(this, anchor);
        onShown();
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        super.showAsDropDown(anchor, xOff, yOff);
        VdsAgent.showAsDropDown(this, anchor, xOff, yOff);
        onShown();
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        super.showAsDropDown(anchor, xOff, yOff, gravity);
        VdsAgent.showAsDropDown(this, anchor, xOff, yOff, gravity);
        onShown();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        VdsAgent.showAtLocation(this, parent, gravity, x, y);
        onShown();
    }

    private void onShown() {
        // This runs after the platform show, when the content sits in the popup's window, so
        // getRootView reaches that window's top view. With no content view, only the exposure
        // tracker is notified.
        if (getContentView() != null) {
            EventProxyHelper.bindEventSender(getContentView().getRootView(), this);
        }

        getProxy().getExposureTracker().onShow();
    }

    @Override
    public void dismiss() {
        // Both tracking steps run before super.dismiss(), while the content view is still inside
        // the popup.
        getProxy().getExposureTracker().onDismiss();
        EventProxyHelper.dispatchDisappear(getContentView());
        super.dismiss();
    }

    public void setOwner(Object owner) {
        if (owner == null) {
            this.ownerRef = null;
        } else {
            this.ownerRef = new WeakReference<>(owner);
        }
    }

    /**
     * The tag is stored as this popup's event name through EventProxyHelper.
     */
    public void setEventTag(String tag) {
        EventProxyHelper.setEventName(this, tag);
    }
}
