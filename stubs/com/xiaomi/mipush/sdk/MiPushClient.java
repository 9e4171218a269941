// Stand-in for the Xiaomi MiPush SDK client (com.xiaomi.mipush.sdk.MiPushClient).
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * No MiPush service is reachable: registerPush only records the app id and key, so no regId
 * arrives by itself. The vendor service delivers results and messages as broadcasts to the app's
 * PushMessageReceiver; {@link #deliverMessage} and {@link #deliverRegisterResult} do the same.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static volatile String appId;
    private static volatile String appKey;
    private static volatile boolean registered;

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
        registered = true;
    }

    public static void unregisterPush(Context context) {
        registered = false;
    }

    /** Sends a pass-through message (or, with clicked=true, a notification click) to the app's receivers. */
    public static void deliverMessage(Context context, MiPushMessage message, boolean clicked) {
        context.sendBroadcast(PushMessageReceiver.newMessageIntent(context, message, clicked));
    }

    /** Sends a command result (e.g. a "register" result carrying the regId) to the app's receivers. */
    public static void deliverRegisterResult(Context context, MiPushCommandMessage message) {
        context.sendBroadcast(PushMessageReceiver.newCommandIntent(context, message));
    }
}
