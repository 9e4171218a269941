/*
 * Schedules repeating wake-up alarms through AlarmManager and handles their broadcasts in an inner
 * receiver registered on the owning service. Each alarm type number from 1 to 6 maps to one
 * broadcast action, built from a fixed prefix plus the config's action suffix. scheduleAlarm
 * creates and caches one PendingIntent per type, and cancelAlarm and cancelAll remove them again.
 * The receiver routes each action to the heartbeat, log, task-check or HTTP-task code reached
 * through the service. The constructor registers the receiver and then starts type 4 every two
 * hours and type 5 every ten minutes; the receiver stays registered until unregisterReceiver is
 * called.
 */
package com.sina.push.spns.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;
import com.sina.push.spns.storage.PushLogger;

import java.util.HashMap;

public class AlarmScheduler {
	
	private static volatile int requestCount;
	
	private SinaPushService service;
	
	private AlarmManager alarmManager;
	
	private PushConfig appConfig = null;
	
    private PushLogger logManager;
	
	private AlarmReceiver receiver;
	
	/**
	 * PendingIntents cached by alarm type; this map is also the lock that guards both maps in
	 * scheduleAlarm, cancelAlarm and cancelAll.
	 */
	private HashMap<Integer, PendingIntent> pendingIntents = new HashMap<Integer, PendingIntent>();
	/**
	 * Last interval requested for each type; it is written on schedule and removed on cancel, and
	 * nothing in this class reads it back.
	 */
	private HashMap<Integer, Long> intervals = new HashMap<Integer, Long>();
	
	public AlarmScheduler(SinaPushService service) {
		this.service = service;
		this.appConfig = PushConfig.getInstance(service);
		this.logManager = PushLogger.getInstance(service);
		alarmManager = (AlarmManager) service
				.getSystemService(Context.ALARM_SERVICE);
		// The receiver is registered before the two alarms below because both use the current
		// elapsed time as their first trigger and so fire almost at once.
		registerReceiver();
		// log upload alarm
		scheduleAlarm(4, 2 * 60 * 60
				* 1000, SystemClock.elapsedRealtime());
		// push task running check alarm
		scheduleAlarm(5, 10 * 60 * 1000,
				SystemClock.elapsedRealtime());
	}
	
	private class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent == null)
					return;
				// The check-state action is matched here but triggers no work.
				if (("com.sina.check.state.action." + appConfig
						.getActionSuffix()).equals(intent.getAction())) {
				} else if (("com.sina.heartbeat.action." + appConfig
						.getActionSuffix()).equals(intent.getAction())) {
					final long interval = service.getPushTask().getHeartbeatInfo()
							.getHeartbeatInterval();
					long lastActive = service.getPushTask().getHeartbeatInfo()
							.getLastActiveTime();

					Logger.debug("HB lastActive=" + lastActive + ", interval="
							+ interval);

					// A heartbeat is sent only if a full interval has passed since the last
					// activity; otherwise the alarm is re-based. Example: interval 240000,
					// lastActive 1000000, alarm at 1100000 gives 100000 < 240000, so the next
					// trigger becomes 1240000.
					if(SystemClock.elapsedRealtime() - lastActive < interval){
						Logger.debug("Alarm HB: delayed!");
						// Cancelling first drops the cached PendingIntent, so scheduleAlarm builds
						// a fresh one for the new start time.
						cancelAlarm(2);
						scheduleAlarm(2, interval, lastActive + interval);
					} else {
						if (service.getPushTask() != null) {
							Logger.debug("Alarm HB: sent!");
							service.getPushTask().sendHeartbeat();
						}
					}
					
				} else if (("com.sina.log.event.check.action." + appConfig
						.getActionSuffix()).equals(intent.getAction())) {
					Logger.debug("检测Log设置接口");
					logManager.checkLoggable();
				} else if (("com.sina.log.event.upload.action." + appConfig
						.getActionSuffix()).equals(intent.getAction())) {
					logManager.reportNetTraffic();
				} else if (("com.sina.pushtask.isruning.action." + appConfig
						.getActionSuffix()).equals(intent.getAction())) {
					service.checkPushTaskRunning();
				} else if (("com.sina.httppushtask.action." + appConfig
						.getActionSuffix()).equals(intent.getAction())) {
					if (service.getPushTask() != null) {
						service.getPushTask().sendMessageOfType(4);
					}
				}
				Logger.debug("AlarmReceiver onReceive , action: "
						+ intent.getAction());
			} catch (Exception e) {
				Logger.error("AlarmReceiver onReceive err:" + e.toString()
						+ "action: " + intent.getAction());
			}
		}
	}
	
	/**
	 * 注册核对类闹钟广播接收器
	 */
	public void registerReceiver() {
		receiver = new AlarmReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sina.heartbeat.action."
				+ appConfig.getActionSuffix());
		filter.addAction("com.sina.log.event.check.action."
				+ appConfig.getActionSuffix());
		filter.addAction("com.sina.log.event.upload.action."
				+ appConfig.getActionSuffix());
		filter.addAction("com.sina.pushtask.isruning.action."
				+ appConfig.getActionSuffix());
		filter.addAction("com.sina.httppushtask.action."
				+ appConfig.getActionSuffix());
		service.registerReceiver(receiver, filter);
	}
	
	/**
	 * Removes the stored interval and cancels the cached PendingIntent for the type; for a type
	 * that was never scheduled it only logs.
	 */
	public void cancelAlarm(int type) {
		synchronized (pendingIntents) {
			if (intervals.containsKey(type)) {
				intervals.remove(type);
			}
			Logger.debug("cancleAlarm type=" + type);
			PendingIntent pi = pendingIntents.get(type);
			if (pi != null) {
				pendingIntents.remove(type);
				alarmManager.cancel(pi);
			} else
				Logger.debug("cancleAlarm not get PendingIntent");
		}
	}
	
	/**
	 * Times are in SystemClock.elapsedRealtime milliseconds and the alarm wakes the device. An
	 * existing PendingIntent for the type is reused, so calling this again replaces that alarm's
	 * start and interval instead of adding a second one. Types outside 1 to 6 return without
	 * scheduling anything.
	 */
	public void scheduleAlarm(final int type, final long interval,
			final long triggerAtTime) {
		synchronized (pendingIntents) {
			intervals.put(type, interval);
			PendingIntent pi = pendingIntents.get(type);
			final Intent it;
			if (pi == null) {
				switch (type) {
				case 1:
					it = new Intent(
							"com.sina.check.state.action."
									+ appConfig.getActionSuffix());
					break;
				case 2:
					it = new Intent(
							"com.sina.heartbeat.action."
									+ appConfig.getActionSuffix());
					break;
				case 3:
					it = new Intent(
							"com.sina.log.event.check.action."
									+ appConfig.getActionSuffix());
					// Types 3 and 4 also carry their type number as the key.event.type extra.
					it.putExtra("key.event.type", 3);
					break;
				case 4:
					it = new Intent(
							"com.sina.log.event.upload.action."
									+ appConfig.getActionSuffix());
					it.putExtra("key.event.type", 4);
					break;
				case 5:
					it = new Intent(
							"com.sina.pushtask.isruning.action."
									+ appConfig.getActionSuffix());
					break;
				case 6:
					it = new Intent("com.sina.httppushtask.action."
							+ appConfig.getActionSuffix());
					break;
				default:
					it = null;
				}
				if (it == null) {
					return;
				}
				// Request code and flags are both 0; the types still get separate PendingIntents
				// because each uses a different action.
				pi = PendingIntent.getBroadcast(service, 0, it, 0);
				pendingIntents.put(type, pi);
				Logger.info("regisiter alarm = " + type + ", inteval=" + interval
						+ ", triggerAtTime=" + triggerAtTime);
			}
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerAtTime, interval, pi);
		}
	}
	
	public void unregisterReceiver() {
		if (receiver != null) {
			service.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Cancels every scheduled alarm and empties both maps; the receiver stays registered.
	 */
	public void cancelAll() {
		synchronized (pendingIntents) {
			for (PendingIntent pi : pendingIntents.values()) {
				alarmManager.cancel(pi);
			}
			pendingIntents.clear();
			intervals.clear();
		}
	}
}
