package com.sina.news.event.creator.proxy;

import android.support.v4.app.Fragment;

/**
 * Support-library fragment version. The superclass handling runs first, then children are
 * notified.
 */
public class SupportFragmentEventProxy extends EventProxy {

    private final Fragment fragment;
    private final EventProxyFragmentV4 fragmentProxy;

    /**
     * Event proxy for fragment in the support v4 library.
     *
     * @param object     The fragment.
     * @param proxyHelper The EventProxyHelper instance.
     */
    public SupportFragmentEventProxy(Object object, EventProxyHelper proxyHelper) {
        super(object, proxyHelper);

        this.fragment = Fragment.class.cast(object);
        // Child fragment manager of this fragment, so the helper is scoped to the fragment rather
        // than the activity.
        this.fragmentProxy = EventProxyFragmentV4.getOrAdd(this.fragment.getChildFragmentManager(), this);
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
