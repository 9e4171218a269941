/*
 * Event proxy for a framework Fragment. The constructor casts the object to Fragment and gets or
 * adds a helper fragment in its child fragment manager. Appear and disappear run the base handling
 * first, then go on to the children.
 */
package com.sina.news.event.creator.proxy;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;

public class FragmentEventProxy extends EventProxy {

    private final Fragment fragment;
    private final EventProxyFragment fragmentProxy;

    /**
     * getChildFragmentManager needs API 17, hence the target API.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public FragmentEventProxy(Object object, EventProxyHelper eventProxyHelper) {
        super(object, eventProxyHelper);

        this.fragment = Fragment.class.cast(object);
        this.fragmentProxy = EventProxyFragment.getOrAdd(fragment.getChildFragmentManager(), this);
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
