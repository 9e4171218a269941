// Stand-in for the Huawei push agent receiver base class (com.huawei.android.pushagent.PushReceiver).
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Decodes the agent's broadcasts and calls onToken / onPushMsg / onEvent.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MSG = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH";
    private static final String EXTRA_TOKEN = "device_token";
    private static final String EXTRA_MSG = "msg_data";
    private static final String EXTRA_EVENT = "event_type";
    private static final String EXTRA_BUNDLE = "event_extras";

    static Intent newTokenIntent(Context context, String token) {
        return new Intent(ACTION_TOKEN).setPackage(context.getPackageName()).putExtra(EXTRA_TOKEN, token);
    }

    static Intent newMsgIntent(Context context, byte[] msg) {
        return new Intent(ACTION_PUSH_MSG).setPackage(context.getPackageName()).putExtra(EXTRA_MSG, msg);
    }

    static Intent newEventIntent(Context context, Event event, Bundle extras) {
        return new Intent(ACTION_EVENT).setPackage(context.getPackageName())
                .putExtra(EXTRA_EVENT, event.name()).putExtra(EXTRA_BUNDLE, extras);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (ACTION_PUSH_MSG.equals(intent.getAction())) {
            byte[] msg = intent.getByteArrayExtra(EXTRA_MSG);
            if (msg != null) {
                onPushMsg(context, msg, extras);
            }
        } else if (ACTION_EVENT.equals(intent.getAction())) {
            String event = intent.getStringExtra(EXTRA_EVENT);
            Bundle eventExtras = intent.getBundleExtra(EXTRA_BUNDLE);
            if (event != null) {
                onEvent(context, Event.valueOf(event), eventExtras == null ? new Bundle() : eventExtras);
            }
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
