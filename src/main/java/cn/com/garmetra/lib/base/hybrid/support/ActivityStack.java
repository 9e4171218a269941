/*
 * Keeps a bounded list of weakly held activities, oldest first. `push` appends an activity and
 * finishes the oldest once more than five are held. `remove` drops a given activity and then
 * prunes entries that compare equal to an empty reference. Callers reach the lazily created shared
 * instance, and both mutators lock on it.
 */
package cn.com.garmetra.lib.base.hybrid.support;

import android.app.Activity;

import com.common.lib.base.EqualityWeakReference;

import java.util.LinkedList;

public class ActivityStack {
    private static volatile ActivityStack instance;
    private static LinkedList<EqualityWeakReference<Activity>> activities = new LinkedList<>();

    /**
     * Locks the class on every call, not only the first, so the instance is created once.
     */
    public static ActivityStack getInstance() {
        synchronized (ActivityStack.class) {
            if (instance == null) {
                instance = new ActivityStack();
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        synchronized (this) {
            activities.offer(new EqualityWeakReference<>(activity));
            // Keep at most five activities, finishing the oldest one
            if (activities.size() > 5) {
                // `offer` appends at the tail and `pop` takes from the head, so with five held, a
                // sixth push makes the size 6 and removes the earliest entry, bringing it back to
                // 5.
                EqualityWeakReference<Activity> ref = activities.pop();
                if (ref == null) {
                    return;
                }
                Activity preActivity = ref.get();
                if (preActivity != null && !preActivity.isFinishing()) {
                    preActivity.finish();
                }
            }
        }
    }

    public void remove(Activity activity) {
        synchronized (this) {
            activities.remove(new EqualityWeakReference<>(activity));
            // Drop references whose activity has already been collected
            for (int i = 0; i < activities.size(); i++) {
                // Each pass removes at most one matching entry, and the loop ends as soon as a
                // removal finds nothing.
                if (!activities.remove(new EqualityWeakReference<>(null))) {
                    break;
                }
            }
        }
    }
}
