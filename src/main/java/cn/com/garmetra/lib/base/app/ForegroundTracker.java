/*
 * Tracks foreground and background from activity lifecycle callbacks using two signals. A
 * started-activity counter drives isAppBackground and starts or stops the analytics session. A
 * delayed check scheduled on each pause sets fromBackground if no activity resumes within two
 * seconds; that check also disconnects the message channel. The next resume then reconnects the
 * channel, restarts the session, refreshes config and checks the push service. fromBackground and
 * backgroundTask are shared by the main thread and the timer thread, and the resume and timer
 * paths change them under the class lock.
 */
package cn.com.garmetra.lib.base.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.base.configcenter.manager.ConfigCenterManager;
import cn.com.garmetra.lib.base.configcenter.toggle.ConfigSwitch;
import cn.com.garmetra.lib.base.jscore.AppBootTracker;
import cn.com.garmetra.lib.base.messagechannel.MessageChannelManager;
import cn.com.garmetra.lib.base.service.IPushService;
import cn.com.garmetra.lib.base.util.ActivityHolder;

import com.common.lib.gk.GkHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.simasdk.SimaSdk;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * Starts as true, so the first resume after launch also goes through handleComeFromBackground.
	 */
	private static volatile boolean fromBackground = true;
	/**
	 * Goes up on each start and down on each stop; zero means no activity is currently started.
	 */
	private static AtomicInteger startedActivityCount = new AtomicInteger(0);
	private final String logTag = "ActivityLifeCallbacks";

    public static ChangeQuickRedirect patchRedirect;
	
	/**
	 * Holds the most recent pending check; volatile because the timer thread compares itself
	 * against it.
	 */
	private volatile TimerTask backgroundTask;
	/**
	 * Created on the first pause and reused, so all checks run on one timer thread.
	 */
	private Timer timer;

	public static boolean isFromBackground() {
		return fromBackground;
	}

	public static boolean isAppBackground() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 46, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
		// Relies only on the counter, not on fromBackground, so during the two-second window after
		// a pause the two can disagree.
		if (startedActivityCount.get() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{activity, savedInstanceState}, this, patchRedirect, false, 47, new Class[]{Activity.class, Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
		// 热修复
		com.sina.snhotpatch.HotpatchManager.getInstance().restartDownload();
		// Every activity creation asks the patch manager to restart its download and then execute
		// patches.
		com.sina.snhotpatch.HotpatchManager.getInstance().executePatch();
	}

	@Override
	public void onActivityStarted(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 48, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
		// When going from A to B, B starts (count 2) before A stops (count 1), so the count never
		// reaches zero and the session is not restarted.
		int activities = startedActivityCount.incrementAndGet();

		if (activities == 1) {
			// Application comes to the foreground
			SimaSdk.startSession();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 49, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
		ActivityHolder.setActivity(activity);

		AppBootTracker.onActivityStarted(activity);
		// Shares the class lock with the timer task, so checking and clearing fromBackground
		// cannot interleave with handleEnterBackground.
		synchronized (ForegroundTracker.class) {
		if (fromBackground) {
			// 从后台跳转到前台
			handleComeFromBackground(activity);
		}
		// Cancels the pending check, so a pause followed by a resume within two seconds never
		// counts as going to background.
		cancelBackgroundCheck();
		fromBackground = false;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 50, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
		// A weak reference keeps the pending task from holding the paused activity in memory
		// during the delay.
		WeakReference<Activity> reference = new WeakReference<>(activity);
		scheduleBackgroundCheck(reference);
	}

	@Override
	public void onActivityStopped(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 51, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
		int activities = startedActivityCount.decrementAndGet();

		if (activities == 0) {
			// Application goes to the background

			SimaSdk.stopSession();
			AppBootTracker.onActivityStopped(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	private void scheduleBackgroundCheck(final WeakReference<Activity> reference) {
        if (PatchProxy.proxy(new Object[]{reference}, this, patchRedirect, false, 52, new Class[]{WeakReference.class}, Void.TYPE).isSupported) {
            return;
        }
		if (timer == null) {
			timer = new Timer();
		}
		// Each pause replaces backgroundTask without cancelling the older task; an older task
		// finds it is no longer current and returns. For example, pauses at 0s and 1s with no
		// resume mean only the second task acts, at 3s.
		backgroundTask = new TimerTask() {
            public ChangeQuickRedirect patchRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 57, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                synchronized (ForegroundTracker.class) {
                    if (backgroundTask != this) {
                        return;
                    }
                    handleEnterBackground(reference);
                }
			}
		};
		// The two-second delay is the window in which a resume still counts as staying in the
		// foreground.
		timer.schedule(backgroundTask, 2000L);
	}

	private void handleEnterBackground(WeakReference<Activity> reference) {
        if (PatchProxy.proxy(new Object[]{reference}, this, patchRedirect, false, 53, new Class[]{WeakReference.class}, Void.TYPE).isSupported) {
            return;
        }
		// Set first, so the next resume, even one that happens right after this check, reconnects
		// the channel and restarts the session.
		fromBackground = true;
		SimaSdk.stopSession();

		// 切换到后台断开MQTT
		MessageChannelManager.getInstance().disconnect();
		String activityName = "未知activity";
		// The activity may already have been collected, and then the log uses the fallback name.
		Activity pausedActivity = reference != null ? reference.get() : null;
		if (pausedActivity != null) {
			activityName = pausedActivity.getComponentName().getClassName();
		}

		LogUtils.log(logTag, AppContext.getInstance().getResources().getString(R.string.mqtt_go_to_background_end)
				+ activityName);
	}

	private void handleComeFromBackground(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 54, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
		// An enabled ConfigSwitch skips the hot-start config refresh once and turns itself off;
		// when it is off, the refresh runs.
		if (!ConfigSwitch.getEnabled()) {
			ConfigCenterManager.getInstance().onHotStartToForeground();
		} else {
			ConfigSwitch.setEnabled(false);
		}

		SimaSdk.startSession();

		MessageChannelManager.getInstance().connect();
		// 由后台回到前台
		String className = activity.getComponentName().getClassName();
		LogUtils.log(logTag, AppContext.getInstance().getResources().getString(R.string.mqtt_come_from_background_start)
				+ className);
		GkHelper.getInstance().setPriority(2);
		startPushService();
	}

    private void startPushService() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 55, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        IPushService pushService = Navigator.getInstance().getService(IPushService.class);
        // If no push service is registered, the push check is simply skipped.
        if (pushService != null) {
            pushService.checkPushService();
        }
    }


    private void cancelBackgroundCheck() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 56, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Null when no check is pending, for example on the first resume.
        if (backgroundTask != null) {
			backgroundTask.cancel();
			backgroundTask = null;
		}
	}

}
