/*
 * Keeps a weak reference to one activity so it can be read from anywhere without keeping it alive.
 * getActivity returns null when nothing was set or the activity has been collected.
 */
package cn.com.garmetra.lib.base.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHolder {
    private static WeakReference<Activity> activityRef;

    public static void setActivity(Activity act) {
        activityRef = new WeakReference<>(act);
    }

    public static Activity getActivity() {
        if (activityRef == null) {
            return null;
        }

        return activityRef.get();
    }
}
