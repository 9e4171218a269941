/*
 * Headless platform fragment that turns its host's lifecycle and visibility changes into
 * reportAppear and reportDisappear calls on a bound EventProxy. getOrAdd keeps one instance per
 * FragmentManager under a fixed tag and rebinds it to the latest proxy. onStart and onStop respect
 * shouldSkip, while hidden and user-visible changes always report and are also forwarded to the
 * parent fragment's view through EventProxyHelper. Parent-fragment checks are used only on API 17
 * and above.
 */
package com.sina.news.event.creator.proxy;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.news.event.creator.handler.MainHandler;

/**
 * Handle android.app.Fragment
 * 任何处理android.app.Fragment的地方, e.g. fragment
 */
@Instrumented
public class EventProxyFragment extends android.app.Fragment {

    private EventProxy proxy;

    /**
     * A fragment already present under the tag is reused, and only its proxy reference is
     * replaced. A new fragment is committed with state loss allowed, so the add also goes through
     * after the host has saved its state.
     */
    public static EventProxyFragment getOrAdd(FragmentManager fragmentManager, EventProxy proxy) {
        EventProxyFragment eventProxyFragment = (EventProxyFragment) fragmentManager
                .findFragmentByTag("com.sina.news.eventcenter.proxy");
        if (eventProxyFragment == null) {
            eventProxyFragment = new EventProxyFragment();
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
        // Appear is posted to the main handler so it is reported after onStart has finished.
        // Disappear in onStop is reported synchronously.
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
        // Both branches report, with no shouldSkip check; the proxy's gate and filter decide
        // whether anything is sent.
        if (!hidden) {
            proxy.reportAppear();
        } else {
            proxy.reportDisappear();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            android.app.Fragment parentFragment = getParentFragment();
            if (parentFragment == null) {
                return;
            }
            // Forwarded to the parent's view so that the helper can propagate the hidden state
            // from there.
            EventProxyHelper.dispatchHiddenChanged(parentFragment.getView(), hidden);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        VdsAgent.setFragmentUserVisibleHint(this, visible);
        super.setUserVisibleHint(visible);
        // Reports regardless of shouldSkip, then propagates to the parent fragment's view on API
        // 17 and above.
        if (visible) {
            proxy.reportAppear();
        } else {
            proxy.reportDisappear();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            android.app.Fragment parentFragment = getParentFragment();
            if (parentFragment == null) {
                return;
            }
            EventProxyHelper.dispatchVisibleToUser(parentFragment.getView(), visible);
        }
    }

    /**
     * A nested fragment is skipped while its parent is hidden or not added. A top-level fragment
     * is skipped while its user-visible hint is false. Below API 17 only the hint is checked,
     * because getParentFragment is unavailable.
     */
    private boolean shouldSkip() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
        // Pause and resume are only forwarded to VdsAgent and do not affect event reporting.
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

}
