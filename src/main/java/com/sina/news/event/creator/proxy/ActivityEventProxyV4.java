package com.sina.news.event.creator.proxy;

import android.support.v4.app.FragmentActivity;

/**
 * The proxy's own appear and disappear are handled before the event is passed on to child proxies.
 */
public class ActivityEventProxyV4 extends EventProxy {

    private final FragmentActivity activity;

    private final EventProxyFragmentV4 fragmentProxy;

    /**
     * Event proxy for activity in the support v4 library.
     *
     * @param object     The activity.
     * @param proxyHelper The EventProxyHelper instance.
     */
    protected ActivityEventProxyV4(Object object, EventProxyHelper proxyHelper) {
        super(object, proxyHelper);

        this.activity = FragmentActivity.class.cast(object);
        // Uses the support FragmentManager of the activity, so the activity must be a
        // FragmentActivity or the cast throws.
        this.fragmentProxy = EventProxyFragmentV4.getOrAdd(this.activity.getSupportFragmentManager(), this);
    }

    @Override
    protected void onAppeared() {
        super.onAppeared();
        dispatchAppearToChildren();
    }

    @Override
    protected void onDisappeared() {
        super.onDisappeared();
        dispatchDisappearToChildren();
    }


}
