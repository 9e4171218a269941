package com.sn.lib.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * <p>状态栏工具类:设置状态栏颜色、透明状态栏、亮色状态栏(深色图标)。
 * 5.0 以下不做处理
 * </p>
 */

public final class StatusBarUtil
{
    private StatusBarUtil() {
    }

    /**
     * 设置状态栏颜色
     */
    public static void setColor(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /**
     * 设置状态栏颜色,statusBarAlpha(0~255)为叠加在颜色上的黑色透明度,0 即原色
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(darken(color, statusBarAlpha));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /**
     * 设置状态栏颜色,内容延伸到状态栏下方,并给 topView(如 Toolbar)加上状态栏高度的上边距,
     * 用于透明状态栏
     */
    public static void setStatusBarColor(Activity activity, int color, View topView) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        setColor(activity, color, 0);
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (topView != null) {
            topView.setPadding(topView.getPaddingLeft(),
                    topView.getPaddingTop() + ScreenUtils.getStatusBarHeight(),
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }

    /**
     * 设置状态栏颜色并使用深色图标(6.0 及以上)
     */
    public static void setLightColor(Activity activity, int color) {
        setColor(activity, color, 0);
        setLightStatusBar(activity, true);
    }

    public static void setLightStatusBar(Activity activity, int color) {
        setLightColor(activity, color);
    }

    /**
     * 亮色状态栏:light 为 true 时状态栏图标为深色,false 时为浅色(6.0 及以上)
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    private static int darken(int color, int alpha) {
        if (alpha <= 0) return color;
        float a = 1 - Math.min(alpha, 255) / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.argb(Color.alpha(color), red, green, blue);
    }
}
