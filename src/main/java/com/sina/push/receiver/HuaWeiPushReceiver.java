/*
 * Handles callbacks from the Huawei push SDK. onToken accepts a token only while Huawei is the
 * active SinaPushConsole channel; it sets the token, then notifies the listener and saves the id
 * when it differs from the saved one. onPushMsg sends pass-through payloads to processPushData,
 * and onEvent pulls the extra data out of an opened notification and sends it to onHwPushClick.
 */
package com.sina.push.receiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.sina.push.OnClientIdChangeListener;
import com.sina.push.SinaPush;
import com.sina.push.SinaPushConsole;
import com.sina.push.ui.SinaPushNotification;
import com.sina.push.util.PushLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaWeiPushReceiver extends PushEventReceiver {
    private static final String PUSH_EXTRA_INFO_KEY = "pushExtraInfo";

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        // Tokens that arrive while another channel is active, or before the console has built one,
        // are dropped.
        if (SinaPushConsole.getPushSystem() == SinaPush.PushSystemType.HUAWEI) {
            if(token != null && token.length() > 0) {
                PushLog.i("HWPUSHID " + token);
                SinaPush.getInstance().setToken(token);
                // When the id has changed, the listener receives the old saved id and type before
                // saveClientId replaces them.
                if (isNeedToRegister(token)) {
                    OnClientIdChangeListener onClientIdChangeListener = SinaPush.getInstance().getOnClientIdChangeListener();
                    if (onClientIdChangeListener != null) {
                        onClientIdChangeListener.onClientIdChange(com.sina.push.util.Utils.getSavedClientId(), com.sina.push.util.Utils.getSavedClientIdType(), token, SinaPush.PushSystemType.HUAWEI);
                    }
                    com.sina.push.util.Utils.saveClientId(token, SinaPush.PushSystemType.HUAWEI);
                }
            }
        }
    }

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
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        try {
            // The payload is decoded as UTF-8. Any decoding or processing error is printed and
            // swallowed.
            String receivePushMsg = new String(bytes, "utf-8");
            PushLog.d(String.format("receivePushMsg = %s", receivePushMsg));
            SinaPushNotification pushNotification = new SinaPushNotification(context);
            pushNotification.processPushData(receivePushMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false after every message, whether handling succeeded or not.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        if (PushReceiver.Event.NOTIFICATION_OPENED == event) {
            try {
                // The "pushMsg" extra is expected to be a JSON array, and only the first object's
                // pushExtraInfo is used. For example, [{"pushExtraInfo":"x"}] leads to
                // onHwPushClick("x").
                String extMap = extras.getString("pushMsg");
                PushLog.d(String.format("receivePushMsg = %s", extMap));
                if (extMap == null) {
                    return;
                }
                JSONArray extmapArray = new JSONArray(extMap);
                if(extmapArray.length() > 0){
                    JSONObject object = extmapArray.getJSONObject(0);
                    // If the key is missing, getString throws JSONException, which the catch below
                    // takes, so no click is handled.
                    String msgData = object.getString(PUSH_EXTRA_INFO_KEY);
                    if(msgData!=null) {
                        SinaPushNotification pushNotification = new SinaPushNotification(context);
                        pushNotification.onHwPushClick(msgData);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
