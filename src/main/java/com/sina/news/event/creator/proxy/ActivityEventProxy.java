/*
 * Reports visibility for a plain platform Activity. A headless EventProxyFragment drives
 * reportAppear and reportDisappear from the activity's lifecycle, and each report that is actually
 * sent is then pushed down to the proxy-bearing child views.
 */
package com.sina.news.event.creator.proxy;

import android.app.Activity;

/**
 * 普通 Activity 的事件代理, 显示/隐藏时同步通知子视图
 */
public class ActivityEventProxy extends EventProxy {

    private final Activity activity;

    private final EventProxyFragment fragment;

    public ActivityEventProxy(Object target, EventProxyHelper helper) {
        super(target, helper);
        this.activity = Activity.class.cast(target);
        // Reuses the fragment already held by this manager and rebinds it to this proxy.
        fragment = EventProxyFragment.getOrAdd(activity.getFragmentManager(), this);
    }

    @Override
    protected void onAppeared() {
        super.onAppeared();
        dispatchAppearToChildren();
    }

    /**
     * Activity 不可见时, 通知全部子视图消失
     */
    @Override
    protected void onDisappeared() {
        super.onDisappeared();
        dispatchDisappearToChildren();
    }
}
