/*
 * Shows or hides the soft keyboard through InputMethodManager. Showing first makes the view
 * focusable and focused, since the input method only serves the focused view; hiding uses the
 * window token of the given view, or for an Activity that of its focused view or decor view. The
 * remaining public methods are aliases of these show and hide paths.
 */
package com.sn.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * <p>软键盘工具类
 * </p>
 */

public final class KeyboardUtils
{
    private KeyboardUtils() {
    }

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public static void showSoftInput(View view) {
        if (view == null) return;
        // Both focusable flags are forced on so requestFocus can succeed even for views not
        // normally focusable in touch mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = getManager(view.getContext());
        // SHOW_IMPLICIT is a soft request that the system may decline, e.g. when a hardware
        // keyboard is attached.
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftInputWithFocus(View view) {
        showSoftInput(view);
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }

    public static void openKeyboard(View view) {
        showSoftInput(view);
    }

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideSoftInput(View view) {
        if (view == null) return;
        InputMethodManager imm = getManager(view.getContext());
        // A view not attached to a window has a null token, and the call then hides nothing.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 收起 Activity 的软键盘:取当前焦点 view,没有时取 decorView
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            // The decor view belongs to the Activity's window, so its token works even when
            // nothing holds focus.
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(view);
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hide(Activity activity) {
        hideSoftInput(activity);
    }

    public static void closeKeyboard(Activity activity) {
        hideSoftInput(activity);
    }
}
