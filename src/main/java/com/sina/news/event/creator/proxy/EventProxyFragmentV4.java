/*
 * Support-library twin of EventProxyFragment. It is a headless fragment kept once per support
 * FragmentManager under the same fixed tag and bound to the latest EventProxy. Its lifecycle and
 * visibility callbacks call reportAppear and reportDisappear, and hidden and user-visible changes
 * are also forwarded to the parent fragment's view. Parent-fragment checks run on every API level
 * here.
 */
package com.sina.news.event.creator.proxy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.news.event.creator.handler.MainHandler;

/**
 * support.v4.app.Fragment
 * 任何处理support.Fragment的地方 e.g. fragment
 */

@Instrumented
public class EventProxyFragmentV4 extends Fragment {

    private EventProxy proxy;

    /**
     * An existing fragment under the tag is reused and rebound; a new one is committed with state
     * loss allowed.
     */
    public static EventProxyFragmentV4 getOrAdd(FragmentManager fragmentManager, EventProxy proxy) {
        EventProxyFragmentV4 eventProxyFragment = (EventProxyFragmentV4) fragmentManager
                .findFragmentByTag("com.sina.news.eventcenter.proxy");
        if (eventProxyFragment == null) {
            eventProxyFragment = new EventProxyFragmentV4();
            fragmentManager
                    .beginTransaction()
                    .add(eventProxyFragment, "com.sina.news.eventcenter.proxy")
                    .commitAllowingStateLoss();
        }
        eventProxyFragment.setProxy(proxy);
        return eventProxyFragment;
    }

    public void setProxy(EventProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shouldSkip()) {
            return;
        }
        // Appear is posted to the main handler so it runs after onStart returns, while onStop
        // reports synchronously.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                proxy.reportAppear();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (shouldSkip()) {
            return;
        }
        proxy.reportDisappear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        VdsAgent.onFragmentHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
        // Reports both ways without consulting shouldSkip; the proxy's gate and filter decide what
        // is sent.
        if (!hidden) {
            proxy.reportAppear();
        } else {
            proxy.reportDisappear();
        }
        // The parent-fragment forwarding needs no API check, since the support library provides
        // getParentFragment.
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return;
        }
        EventProxyHelper.dispatchHiddenChanged(parentFragment.getView(), hidden);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        VdsAgent.setFragmentUserVisibleHint(this, visible);
        super.setUserVisibleHint(visible);
        if (visible) {
            proxy.reportAppear();
        } else {
            proxy.reportDisappear();
        }
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return;
        }
        EventProxyHelper.dispatchVisibleToUser(parentFragment.getView(), visible);
    }

    /**
     * A nested fragment is skipped while its parent is hidden or not added; a top-level fragment
     * is skipped while its user-visible hint is false.
     */
    private boolean shouldSkip() {
        if (getParentFragment() != null) {
            //判断父类容器,是否被隐藏
            if (getParentFragment().isHidden() || !getParentFragment().isAdded()) {
                return true;
            }
        } else {
            if (!getUserVisibleHint()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded to VdsAgent only; reporting is unaffected.
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }
}
