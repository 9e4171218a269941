/*
 * Forwards loading, empty and error requests to a CommonLoadingView while letting the owner drop
 * the view with release. Every call checks the reference first, so after release the methods do
 * nothing and isLoading reports false.
 */
package com.sn.lib.widgets.emptyview;

import android.graphics.drawable.Drawable;

public class LoadingController {

    /**
     * Volatile so that a release on one thread is seen by calls on another.
     */
    private volatile CommonLoadingView loadingView;  //加载和提示View控制器

    public LoadingController(CommonLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public void release() {
        // The controller then no longer keeps the view, or the Activity it was built with,
        // reachable.
        loadingView = null;
    }

    public void showLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.showLoading();
    }

    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.hideLoading();
    }

    public void showError(String errorMsg) {
        // A zero icon selects the view's default error icon.
        showError(0, errorMsg);
    }

    /**
     * show error layout
     *
     * @param resid   icon resource, 0 for the default icon
     * @param message message, empty for the default text
     */
    public void showError(int resid, String message) {
        if (loadingView == null) {
            return;
        }

        loadingView.showError(resid, message);
    }

    public void showEmpty(int emptyIcon, String msg, String action) {
        if (loadingView == null) {
            return;
        }
        loadingView.showEmpty(emptyIcon, msg, action);
    }

    /**
     * 设置刷新回调
     */
    public void setRefreshCallback(RefreshCallback refreshCallback) {
        if (loadingView == null) {
            return;
        }
        loadingView.setRefreshCallback(refreshCallback);
    }

    public boolean isLoading() {
        if (loadingView == null) {
            return false;
        }
        return loadingView.isLoading();
    }

    public void setLoadingBackground(Drawable loadingDrawable) {
        if (loadingView == null) {
            return;
        }
        loadingView.setLoadingBackground(loadingDrawable);
    }

}
