package cn.com.garmetra.lib.base.jscore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.log.core.Logger;
import com.sina.news.event.center.EventCenter;
import com.sina.news.event.creator.bean.ViewEvent;
import com.sn.lib.utils.ActivityUtils;
import cn.com.garmetra.lib.config.params.RequestParams;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static tracker that classifies app starts as cold, hot or warm from activity start and stop
 * callbacks, and passes each transition to the registered listeners in registration order. A small
 * state machine holds the phase. The first start from the initial state is cold. A start after a
 * stop is hot when the activity is both task root and launcher activity, and warm otherwise.
 * Starts in any other state dispatch nothing. The cold boot time is reported only if
 * startBootTimer ran first and its 15 second timeout has not fired.
 */
public class AppBootTracker {

    private static long bootStartTime;

    private static boolean bootPending;

    private static Handler timeoutHandler;

    /**
     * Clears the pending flag, so a first activity start more than 15 seconds after startBootTimer
     * sends no boot time. It also drops the field's reference to itself.
     */
    private static Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            bootPending = false;
            timeoutTask = null;
        }
    };

    /**
     * The LinkedHashSet keeps registration order for dispatch and ignores duplicates. addListener
     * returns false for null or for a listener that is already registered.
     */
    private static Set<AppBootListener> listeners = new LinkedHashSet<>();

    public static boolean addListener(AppBootListener listener) {
        if (listener == null) {
            return false;
        }

        return listeners.add(listener);
    }

    private static BootStateMachine bootState = new BootStateMachine();

    private static class BootStateMachine {
        /**
         * 0 means initial, 1 cold, 2 hot, 3 warm and 4 background. Only the initial, cold and
         * background states are ever queried.
         */
        private int state = 0;

        public void markBootCold() {
            state = 1;
        }
        public void markBootHot() {
            state = 2;
        }
        public void markBootWarm() {
            state = 3;
        }
        public void markBootBackground() {
            state = 4;
        }

        public boolean isInitial() {
            return state == 0;
        }

        public boolean isBootCold() {
            return state == 1;
        }

        public boolean isBackground() {
            return state == 4;
        }
    }
    public interface AppBootListener {
        void onBootCold(Activity activity);

        void onBootHot(Activity activity);

        void onBootWarm(Activity activity);

        void onBootBackground(Activity activity);
    }

    public static void onActivityStarted(Activity activity) {

        // For example, the very first onActivityStarted sees state 0, dispatches cold (state
        // becomes 1) and then tries to report the boot time. Later starts in state 1, 2 or 3 do
        // nothing.
        if (bootState.isInitial()) {
            AppBootTracker.dispatchColdBoot(activity);
            reportColdBootTime(activity);
        } else if (bootState.isBackground()){
            // Hot only when ActivityUtils reports the started activity as both the task root and
            // the launcher activity. Any other activity resumed from the background counts as
            // warm.
            if (ActivityUtils.isTaskRootActivity(activity) && ActivityUtils.isLauncherActivity(activity)) {
                AppBootTracker.dispatchHotBoot(activity);
            } else {
                AppBootTracker.dispatchWarmBoot(activity);
            }
        }


    }

    private static void dispatchColdBoot(Activity activity) {
        // Returns early when already cold, so listeners get at most one cold callback for a given
        // cold state.
        if (bootState.isBootCold()) {
            Logger.d("<app-boot> already bootCold");
            return;
        }
        bootState.markBootCold();

        for (AppBootListener l:
            listeners) {
            l.onBootCold(activity);
        }
    }

    private static void dispatchHotBoot(Activity activity) {
        bootState.markBootHot();

        for (AppBootListener l:
                listeners) {
            l.onBootHot(activity);
        }

    }

    private static void dispatchWarmBoot(Activity activity) {
        bootState.markBootWarm();


        for (AppBootListener l:
                listeners) {
            l.onBootWarm(activity);
        }


    }

    public static void onActivityStopped(Activity activity) {
        // Every stop marks the background state and notifies all listeners, so the next start is
        // classified as hot or warm.
        bootState.markBootBackground();

        for (AppBootListener l:
                listeners) {
            l.onBootBackground(activity);
        }
    }

    public static void startBootTimer() {
        bootStartTime = System.currentTimeMillis();
        bootPending = true;

        timeoutHandler = new Handler(Looper.getMainLooper());
        // 15*1000 ms is 15 seconds, posted on the main looper.
        timeoutHandler.postDelayed(timeoutTask, 15*1000);

    }

    private static void reportColdBootTime(Activity activity) {
        if (!bootPending) {
            return;
        }
        // The flag is cleared before anything else so the boot time is sent at most once. The
        // pending timeout is then cancelled.
        bootPending = false;

        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutTask = null;

        ViewEvent globalE = new ViewEvent();
        globalE.setGroup("custom")
                .setType("app_cold_boot_time")
                .setPageName("app")
                .setPageId(null)
                .setEventName("app_cold_boot_time")
                .setEventId(null);

        addAppStack(activity, globalE);

        String costTime = String.valueOf(System.currentTimeMillis()-bootStartTime);
        // Reads back the first stack entry, whose info map came from getAuthParams, and adds the
        // elapsed milliseconds as a string. For example, a start at 1000 and a first activity at
        // 3500 gives "2500".
        globalE.getStacks().get(0).getInfo().put("app_cold_boot_time", costTime);
        if (Logger.isEnabled()) {
            Logger.log("<es> start e " + globalE);
        }
        EventCenter.get().send(globalE);
    }

    /**
     * Builds a new HashMap on each call, so a caller can add keys, as reportColdBootTime does,
     * without affecting other events.
     */
    public static Map<String, Object> getAuthParams() {
        Map<String, Object> hashMap = new HashMap<>();
        RequestParams params = RequestParams.getInstance();
        hashMap.put("authUid", params.getAuthUid());
        hashMap.put("authGuid", params.getAuthGuid());
        hashMap.put("authToken", params.getAuthToken());

        return hashMap;
    }

    public static void addAppStack(Context context, ViewEvent globalE) {
        if (context == null || globalE == null) {
            return;
        }

        // The application context is used, so the stack entry's id and name describe the app
        // rather than the activity.
        Context appContext = context.getApplicationContext();

        ViewEvent.StacksBean stacksBean = new ViewEvent.StacksBean();
        stacksBean.setViewId(String.valueOf(appContext.hashCode()))
                .setViewName(appContext.getClass().getSimpleName())
                .setInfo(getAuthParams());

        globalE.getStacks().add(stacksBean);
    }
}
