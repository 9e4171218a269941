// Stand-in for the Meizu push SDK manager (com.meizu.cloud.pushsdk.PushManager).
package com.meizu.cloud.pushsdk;

import android.content.Context;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

/**
 * No Meizu push service is reachable: register yields no push id by itself. The service reports
 * results and messages as broadcasts to the app's MzPushMessageReceiver; checkPush reports the
 * switch state kept by switchPush, and the deliver* methods hand over a register result or a
 * message the way the service would.
 */
public class PushManager {

    /** switchPush type for the notification-message switch. */
    public static final int TYPE_NOTIFICATION = 0;

    private static volatile boolean notificationSwitch = true;

    public static void register(Context context, String appId, String appKey) {
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, int type, boolean on) {
        if (type == TYPE_NOTIFICATION) {
            notificationSwitch = on;
        }
    }

    public static void checkPush(Context context, String appId, String appKey, String pushId) {
        context.sendBroadcast(MzPushMessageReceiver.newPushStatusIntent(context, new PushSwitchStatus(pushId, notificationSwitch)));
    }

    public static void deliverRegisterStatus(Context context, String pushId) {
        context.sendBroadcast(MzPushMessageReceiver.newRegisterStatusIntent(context, new RegisterStatus(pushId)));
    }

    public static void deliverMessage(Context context, String message) {
        context.sendBroadcast(MzPushMessageReceiver.newMessageIntent(context, message));
    }
}
