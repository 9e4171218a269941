// Stand-in for the Meizu push SDK receiver base class (com.meizu.cloud.pushsdk.MzPushMessageReceiver).
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Decodes the service's broadcasts (message, register result, switch status) and calls the
 * matching callback.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_STATUS = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_PUSH_STATUS = "com.meizu.flyme.push.intent.PUSH_STATUS";
    private static final String EXTRA_DATA = "extra_data";

    static Intent newMessageIntent(Context context, String message) {
        return new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()).putExtra(EXTRA_DATA, message);
    }

    static Intent newRegisterStatusIntent(Context context, RegisterStatus status) {
        return new Intent(ACTION_REGISTER_STATUS).setPackage(context.getPackageName()).putExtra(EXTRA_DATA, status);
    }

    static Intent newPushStatusIntent(Context context, PushSwitchStatus status) {
        return new Intent(ACTION_PUSH_STATUS).setPackage(context.getPackageName()).putExtra(EXTRA_DATA, status);
    }

    /**
     * This stub dispatches only message, register-status and push-status broadcasts, whereas the
     * Meizu SDK's receiver also delivers unregister, tag, alias and notification callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(EXTRA_DATA));
        } else if (ACTION_REGISTER_STATUS.equals(intent.getAction())) {
            RegisterStatus status = (RegisterStatus) intent.getSerializableExtra(EXTRA_DATA);
            if (status != null) {
                onRegisterStatus(context, status);
            }
        } else if (ACTION_PUSH_STATUS.equals(intent.getAction())) {
            PushSwitchStatus status = (PushSwitchStatus) intent.getSerializableExtra(EXTRA_DATA);
            if (status != null) {
                onPushStatus(context, status);
            }
        }
    }

    @Deprecated
    public abstract void onRegister(Context context, String pushid);

    public abstract void onMessage(Context context, String message);

    @Deprecated
    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }
}
