/*
 * Declares the two steps an app supplies for each push: building the click Intent, then building
 * and posting the notification under a given id.
 */
package com.sina.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * 由应用实现：为推送数据生成点击跳转的 Intent，并创建、显示通知。
 */
public interface PushFactory {

    void createNotificationAndSendNotify(Context context, NotificationManager notificationManager, PushData pushData, Intent intent, int notifyId);

    Intent createIntent(Context context, PushData pushData);
}
