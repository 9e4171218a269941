/*
 * Hands incoming push payloads to the app's PushFactory, which it fetches from the SinaPush
 * singleton on every call. processPushData parses the JSON into PushData and asks the factory for
 * an Intent. It then picks a notification id and lets the factory build and post the notification.
 * The HUAWEI, MIUI and MEIZU click handlers build the Intent the same way but start it at once
 * instead of posting anything. Notification ids come from a counter kept in a private
 * SharedPreferences file, so the rotation carries on after the process restarts.
 */
package com.sina.push.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sina.push.PushData;
import com.sina.push.PushFactory;
import com.sina.push.SinaPush;
import com.sina.push.util.PushLog;

/**
 * 把各通道收到的推送交给应用的 PushFactory：透传消息由 SDK 自己显示通知；厂商通道已显示的通知被点击时，
 * 直接打开 PushFactory 生成的 Intent。
 */
public class SinaPushNotification {

    private static final String PREFS_NAME = "sina_push_notification";
    private static final String KEY_NEXT_INDEX = "key.next.index";
    /**
     * Posted ids are this base plus the rotating index; with a limit of 5 they run from 0x5100 to
     * 0x5104 and then wrap.
     */
    private static final int NOTIFY_ID_BASE = 0x5100;

    private final Context context;

    public SinaPushNotification(Context context) {
        // Using the application context, when there is one, keeps this object from holding on to a
        // shorter-lived Activity context passed by the caller.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 解析消息体后显示通知；解析失败时丢弃。
     */
    public void processPushData(String msgData) {
        PushData pushData = PushData.fromJson(msgData);
        if (pushData == null) {
            PushLog.e("processPushData: invalid data " + msgData);
            return;
        }
        processPushData(pushData);
    }

    /**
     * 没有 PushFactory 或 Intent 时不显示。通知 id 在 [基数, 基数 + 通知条数上限) 之间轮转，
     * 超过上限的新通知会覆盖最早的一条。
     */
    public void processPushData(PushData pushData) {
        if (pushData == null) {
            return;
        }
        PushFactory factory = SinaPush.getInstance().getPushFactory();
        if (factory == null) {
            PushLog.e("processPushData: no PushFactory");
            return;
        }
        Intent intent = factory.createIntent(context, pushData);
        if (intent == null) {
            PushLog.e("processPushData: no intent");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is taken only after the factory and the Intent have both been found, so dropped
        // messages don't advance the counter.
        int notifyId = nextNotifyId();
        PushLog.d("processPushData id=" + pushData.getId() + " notifyId=" + notifyId);
        factory.createNotificationAndSendNotify(context, notificationManager, pushData, intent, notifyId);
    }

    public void onHwPushClick(String msgData) {
        openPushData("HUAWEI", msgData);
    }

    public void onMiPushClick(String msgData) {
        openPushData("MIUI", msgData);
    }

    public void onMZPushClick(String msgData) {
        openPushData("MEIZU", msgData);
    }

    /**
     * 厂商通知栏点击：按消息体生成跳转 Intent 并以新任务启动。
     */
    private void openPushData(String from, String msgData) {
        PushData pushData = PushData.fromJson(msgData);
        if (pushData == null) {
            PushLog.e(from + " click: invalid data " + msgData);
            return;
        }
        PushFactory factory = SinaPush.getInstance().getPushFactory();
        if (factory == null) {
            return;
        }
        Intent intent = factory.createIntent(context, pushData);
        if (intent == null) {
            return;
        }
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start the Intent, for example when no activity matches it, is only logged,
        // so a bad click payload doesn't throw back into the vendor callback.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            PushLog.e(from + " click: " + e.getMessage());
        }
    }

    /**
     * synchronized so that two pushes handled at once can't read the same stored index and get the
     * same id. A stored index outside [0, limit), for instance 7 after the limit drops to 3,
     * restarts at 0. Trace with limit 3 and stored 2: it returns 0x5102 and stores (2 + 1) % 3 =
     * 0. apply() updates the in-memory preferences at once, so the next call sees the new index
     * before the disk write finishes.
     */
    private synchronized int nextNotifyId() {
        int limit = SinaPush.getInstance().getNotificationNumberLimit();
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int index = preferences.getInt(KEY_NEXT_INDEX, 0);
        if (index < 0 || index >= limit) {
            index = 0;
        }
        preferences.edit().putInt(KEY_NEXT_INDEX, (index + 1) % limit).apply();
        return NOTIFY_ID_BASE + index;
    }
}
