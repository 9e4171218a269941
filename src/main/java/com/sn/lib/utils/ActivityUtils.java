/*
 * Static checks on an Activity: whether it is its task's root, and whether it was opened through a
 * launcher intent. A null Activity yields false.
 */
package com.sn.lib.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * <p>Activity 状态判断
 * </p>
 */

public final class ActivityUtils
{
    private ActivityUtils() {
    }

    /**
     * 是否为所在任务栈的根 Activity
     */
    public static boolean isTaskRootActivity(Activity activity) {
        return activity != null && activity.isTaskRoot();
    }

    /**
     * 是否由桌面图标启动(ACTION_MAIN + CATEGORY_LAUNCHER)
     */
    public static boolean isLauncherActivity(Activity activity) {
        if (activity == null) return false;
        Intent intent = activity.getIntent();
        // A null intent, another action, or a missing launcher category each yields false.
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }
}
