package com.sn.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

/**
 * <p>屏幕相关工具类,不带 Context 的方法使用 ContextUtils 的全局 Context
 * </p>
 */

public final class ScreenUtils
{
    private ScreenUtils() {
    }

    private static Resources getResources() {
        Context context = ContextUtils.getContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * 屏幕宽度,px
     */
    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏高度,px;取不到时为 0
     */
    public static int getStatusBarHeight() {
        Resources resources = getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 全屏显示:隐藏状态栏,需在 setContentView 之前调用
     */
    public static void setFullScreen(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}
