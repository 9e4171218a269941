// Stand-in for the Huawei push agent API (com.huawei.android.pushagent.PushManager).
package com.huawei.android.pushagent;

import android.content.Context;
import android.os.Bundle;

/**
 * No Huawei push service is reachable: requestToken yields no token by itself. The agent delivers
 * tokens, pass-through messages and notification events as broadcasts to the app's PushReceiver;
 * the deliver* methods do the same. Pass-through messages are dropped while normal messages are
 * disabled, as the agent does.
 */
public class PushManager {

    private static volatile boolean receiveNormalMsg = true;
    private static volatile boolean receiveNotifyMsg = true;

    public static void requestToken(Context context) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        receiveNormalMsg = enable;
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        receiveNotifyMsg = enable;
    }

    public static void deliverToken(Context context, String token) {
        context.sendBroadcast(PushReceiver.newTokenIntent(context, token));
    }

    public static void deliverPushMsg(Context context, byte[] msg) {
        if (receiveNormalMsg) {
            context.sendBroadcast(PushReceiver.newMsgIntent(context, msg));
        }
    }

    /** A tap on a notification the agent showed; extras carry "pushMsg" (a JSON array). */
    public static void deliverNotificationOpened(Context context, Bundle extras) {
        if (receiveNotifyMsg) {
            context.sendBroadcast(PushReceiver.newEventIntent(context, PushReceiver.Event.NOTIFICATION_OPENED, extras));
        }
    }
}
