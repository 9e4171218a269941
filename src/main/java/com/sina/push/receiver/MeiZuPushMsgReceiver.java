/*
 * Receives Meizu push SDK callbacks; most are left empty. onRegisterStatus is the token path:
 * while Meizu is the active channel and the push id is non-empty, it sets the token, notifies the
 * listener and saves the id when it changed, then calls checkPush. onPushStatus turns notification
 * messages back on whenever their switch is reported off.
 */
package com.sina.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.sina.push.OnClientIdChangeListener;
import com.sina.push.SinaPush;
import com.sina.push.SinaPushConsole;
import com.sina.push.util.PushLog;

public class MeiZuPushMsgReceiver extends MzPushMessageReceiver {

        /**
         * Left empty; push ids are taken from onRegisterStatus instead.
         */
        @Override
        @Deprecated
        public void onRegister(Context context, String pushid) {

        }

        @Override
        public void onMessage(Context context, String s) {

        }

        @Override
        public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {


        }

        @Override
        @Deprecated
        public void onUnRegister(Context context, boolean b) {

        }

        @Override
        public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
            // turn the notification switch back on when it is off
            if (!pushSwitchStatus.isSwitchNotificationMessage()) {
                // Uses the app id and key plus the push id carried in the status.
                PushManager.switchPush(context,SinaPush.getInstance().getMeiZuAppId(),SinaPush.getInstance().getMeiZuAppKey(), pushSwitchStatus.getPushId(),
                        0,
                        true);
            }

        }

        @Override
        public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
            String pushId = registerStatus.getPushId();
            // Ignored unless SinaPushConsole reports MEIZU as the active channel.
            if (SinaPushConsole.getPushSystem() == SinaPush.PushSystemType.MEIZU) {
                if(pushId != null && pushId.length() > 0) {
                    PushLog.i("MZPUSHID " + pushId);
                    SinaPush.getInstance().setToken(pushId);
                    // The listener receives the old saved id and type before saveClientId
                    // overwrites them.
                    if (isNeedToRegister(pushId)) {
                        OnClientIdChangeListener onClientIdChangeListener = SinaPush.getInstance().getOnClientIdChangeListener();
                        if (onClientIdChangeListener != null) {
                            onClientIdChangeListener.onClientIdChange(com.sina.push.util.Utils.getSavedClientId(), com.sina.push.util.Utils.getSavedClientIdType(), pushId, SinaPush.PushSystemType.MEIZU);
                        }
                        com.sina.push.util.Utils.saveClientId(pushId, SinaPush.PushSystemType.MEIZU);
                    }
                    // checkPush runs after every valid registration, even when the id is
                    // unchanged.
                    PushManager.checkPush(context, SinaPush.getInstance().getMeiZuAppId(), SinaPush.getInstance().getMeiZuAppKey(), pushId);
                }
            }
        }

    /**
     * Returns true when the saved id differs from the new one. For example, saved "m1" and new
     * "m2" gives true.
     */
    private boolean isNeedToRegister(String newClientId) {
        String oldClientId = com.sina.push.util.Utils.getSavedClientId();
        PushLog.d(String.format("newClientId = %s, oldClientId = %s", newClientId, oldClientId));
        if(oldClientId.equals(newClientId)) {
            return false;
        } else {
            return true;
        }
    }

        @Override
        public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

        }

        @Override
        public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

        }

        @Override
        public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {

        }

        @Override
        public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

        }


        @Override
        public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {

        }

        @Override
        public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
        }


    }
