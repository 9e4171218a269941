// Stand-in for the GrowingIO auto-track agent (vds-android-agent is not on Maven Central).
// The app calls it beside each tracked UI event; analytics are not collected here, so the
// event hooks do nothing. isRightClass answers the class check the hooks are guarded by.
package com.growingio.android.sdk.agent;

import android.view.View;

public class VdsAgent {

    /** Whether the class {@code className} (internal form, a/b/C) is {@code targetClass} or a subclass of it. */
    public static boolean isRightClass(String className, String methodName, String descriptor, String targetClass) {
        try {
            ClassLoader loader = VdsAgent.class.getClassLoader();
            Class<?> type = Class.forName(className.replace('/', '.'), false, loader);
            Class<?> target = Class.forName(targetClass.replace('/', '.'), false, loader);
            return target.isAssignableFrom(type);
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static void onClick(Object listener, View view) {
    }

    public static void clickOn(Object view) {
    }

    public static void handleClickResult(Boolean handled) {
    }

    public static void onFocusChange(Object listener, View view, boolean hasFocus) {
    }

    public static void onItemClick(Object listener, Object parent, View view, int position, long id) {
    }

    public static void onLocationChanged(Object listener, Object location) {
    }

    public static void onNewIntent(Object activity, Object intent) {
    }

    public static void onOptionsItemSelected(Object activity, Object item) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean visible) {
    }

    public static void loadUrl(Object webView, String url) {
    }

    public static void loadDataWithBaseURL(Object webView, String baseUrl, String data, String mimeType,
                                           String encoding, String historyUrl) {
    }

    public static void setWebChromeClient(Object webView, Object client) {
    }

    public static void onProgressChangedStart(Object webView, int progress) {
    }

    public static void onProgressChangedEnd(Object webView, int progress) {
    }

    public static void showAsDropDown(Object popup, View anchor) {
    }

    public static void showAsDropDown(Object popup, View anchor, int xOff, int yOff) {
    }

    public static void showAsDropDown(Object popup, View anchor, int xOff, int yOff, int gravity) {
    }

    public static void showAtLocation(Object popup, View parent, int gravity, int x, int y) {
    }

    public static void showDialog(Object dialog) {
    }

    public static void showToast(Object toast) {
    }

    public static void showPopupMenu(Object menu) {
    }
}
