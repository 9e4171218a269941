/*
 * Turns incoming push data into a posted Android notification and supplies the redirect intent
 * used for clicks. createNotificationAndSendNotify updates the unread badge, picks the title and
 * body, and creates the channel on Android O and later. It then calls showNotification, which runs
 * configureBuilder to attach the click and delete broadcasts, icons and channel. showNotification
 * then builds the notification, lets applySound set its sound, and posts it under the given id.
 * createIntent packs the push route into an intent, and collapseStatusBar is a separate static
 * helper that closes the status bar panel by reflection.
 */
package cn.com.garmetra.service.push.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

import cn.com.garmetra.service.push.R;
import cn.com.garmetra.service.push.receiver.ClickNotificationReceiver;
import cn.com.garmetra.service.push.receiver.RemoveNotificationReceiver;

import com.sina.push.PushData;
import com.sina.push.PushFactory;
import com.sina.shortcutbadger.ShortcutBadger;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StringUtils;
import cn.com.garmetra.lib.base.app.AppContext;

/**
 * Builds and posts notifications for push data. SinaPushManager hands it to the SinaPush initializer.
 */
public class PushNotificationFactory implements PushFactory {

    @Override
    public void createNotificationAndSendNotify(Context context, NotificationManager notificationManager, PushData pushData, Intent intent, int notifyId) {

        LogUtils.debugWithTag("<SinaPush>", new Object[]{"SinaPushFactory create Notification = pushData= " + GsonUtils.toJson(pushData)});
        // Without a manager nothing can be posted, so the badge is left untouched as well.
        if (notificationManager == null) {
            return;
        }

        // The visibility flag defaults to true when unset, and the count is only raised to 1 when
        // it is below 1: a stored count of 0 becomes 1, while a count of 3 is left as it is.
        if (UnreadBadgePrefs.isBadgeShown(context) && ShortcutBadger.isEnabled(context)) {
            //用户在线情况下显示角标
            int unreadCount = UnreadBadgePrefs.getUnreadCount(context);
            if (unreadCount < 1) {
                ShortcutBadger.applyCount(context, 1);
                UnreadBadgePrefs.setUnreadCount(context, 1);
            }
        }

        int layoutStyle = pushData.getExtra().getLayoutStyle();
        String picUrl = pushData.getExtra().getPicUrl();
        String body = pushData.getExtra().getContent();
        String title = pushData.getExtra().getTitle();
        // An empty or missing title falls back to the app's default push title string.
        if (TextUtils.isEmpty(title)){
            title = context.getString(R.string.biubiu_push_title);
        }
        // Stays null below Android O, which later makes configureBuilder skip setChannelId.
        String channelId = null;

        try {
            // Channel creation failures are logged and swallowed so the notification is still
            // built; if createNotificationChannel throws, channelId already holds the id.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = "biubiu 消息推送";
                    String notificationChannelId = channelId = "biubiu_notification_channel_01";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    // The same fixed channel id is used on every call, so repeated pushes share
                    // one channel with default importance.
                    NotificationChannel mChannel = new NotificationChannel(notificationChannelId, name, importance);
                    notificationManager.createNotificationChannel(mChannel);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                e.printStackTrace();
            }


            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Layout style 0, and any other style without a picture URL, get the same big-text
            // layout with the body as ticker and content text.
            if (layoutStyle == 0) {
                builder
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentTitle(title)
                        .setTicker(body)
                        .setContentText(body);
            } else {
                if (TextUtils.isEmpty(picUrl)) {
                    builder
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setContentTitle(title)
                            .setTicker(body)
                            .setContentText(body);
                } else {
                    // A non-zero layout style with a picture URL returns here, so no notification
                    // is posted for that push.
                    return;
                }
            }


            showNotification(context, notificationManager, builder, pushData, intent, notifyId, channelId);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            Log.e("<SinaPush>", "SinaPushFactory create Notification failed", e);
        }
    }

    /**
     * 显示推送信息
     *
     * @param notificationManager 通知栏管理器
     * @param builder             创建通知栏
     * @param pushData            数据
     * @param intent              点击通知栏要跳转到的页面
     * @param id                  通知栏 id
     */
    private void showNotification(Context context, NotificationManager notificationManager,
                                  NotificationCompat.Builder builder, PushData pushData, Intent intent, int id, String channelId) {

        // Sound falls back to an empty string when the data or its extra is missing, and
        // applySound treats that as the default sound.
        String sound = pushData != null && pushData.getExtra() != null ? pushData.getExtra().getSound() : "";

        // The builder must be fully configured before build(), while the sound is applied
        // afterwards to the built Notification object.
        configureBuilder(context, builder, pushData, intent, id, channelId);

        Notification notification = builder.build();

        applySound(context, notification, sound);


        if (notification != null) {
            notificationManager.notify(id, notification);
        }

    }

    private void configureBuilder(Context context, NotificationCompat.Builder builder,
                                  PushData pushData, Intent intent, int id, String channelId) {

        //点击推送通知栏触发的广播
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A click goes to ClickNotificationReceiver, which carries the target intent as the
        // realIntent extra instead of opening it directly.
        Intent sinaIntent = new Intent(context, ClickNotificationReceiver.class);
        sinaIntent.putExtra("realIntent", intent);
        // The notify id doubles as the request code, and FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with that code, so each id keeps its own click and delete broadcasts.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, id, sinaIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Dismissing the notification sends a broadcast to RemoveNotificationReceiver with the
        // same id-based request code.
        Intent sinaDeleteINtent = new Intent(context, RemoveNotificationReceiver.class);
        PendingIntent mDeletePendingIntent = PendingIntent.getBroadcast(context, id, sinaDeleteINtent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Auto-cancel removes the notification once it is tapped; max priority, both icons and the
        // current time are applied to every push.
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(mPendingIntent)
                .setDeleteIntent(mDeletePendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icon_ui_notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_ui_notify_large));
        if (!StringUtils.isEmpty((CharSequence) channelId)) {
            builder.setChannelId(channelId);
        }
    }

    private void applySound(Context context, Notification notification, String soundString) {

        if (notification == null) {
            return;
        }

        // Known names map to bundled raw resources: "n.caf" uses R.raw.n and "s.caf" uses R.raw.s,
        // while an unknown name such as "a.caf" gets the default sound. With "x.caf" the sound
        // stays 0, so neither a custom sound nor the default flag is added.
        if (SNTextUtils.isEmpty(soundString)) {
            //没配置或service端没下发sound字段执行默认
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            int sound = 0;
            if ("x.caf".equals(soundString)) {
                sound = 0;
            } else if ("n.caf".equals(soundString)) {
                sound = R.raw.n;
            } else if ("s.caf".equals(soundString)) {
                sound = R.raw.s;
            } else {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            // A custom sound is set as an android.resource URI built from the package name and the
            // raw resource id.
            if (sound != 0) {
                notification.sound = Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + sound);
            }
        }
    }

    @Override
    public Intent createIntent(Context context, PushData pushData) {
        LogUtils.debugWithTag("<SinaPush>", new Object[]{"SinaPushFactory createIntent = pushData= " + GsonUtils.toJson(pushData)});
        String title = pushData.getExtra().getTitle();
        // The route from the push extra is passed as the navigateTo extra on an intent with action
        // cn.com.sn.redirect.
        String redirect = pushData.getExtra().getRoute();
        Intent intent = new Intent();
        intent.setAction("cn.com.sn.redirect");
        intent.putExtra("navigateTo", redirect);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    @SuppressLint("WrongConstant")
    public static void collapseStatusBar() {
        try {
            // The status bar service is looked up by its raw name and called by reflection:
            // collapse up to Jelly Bean (API 16) and collapsePanels after that; any failure is
            // only printed.
            Object statusBarService = AppContext.getApplication().getSystemService("statusbar");
            Method method;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                method = statusBarService.getClass().getMethod("collapse");
            } else {
                method = statusBarService.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
