/*
 * Handles the Getui SDK callbacks. A new client id is adopted as the SDK token and persisted only
 * while Getui is the active push system, and the change listener is told first. Message payloads
 * are decoded as UTF-8 and handed to SinaPushNotification for display.
 */
package com.sina.push.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sina.push.OnClientIdChangeListener;
import com.sina.push.SinaPush;
import com.sina.push.SinaPushConsole;
import com.sina.push.ui.SinaPushNotification;
import com.sina.push.util.PushLog;
import com.sina.push.util.Utils;

import java.io.UnsupportedEncodingException;

/**
 * 个推回调：client id 只在个推是当前通道时采用；透传消息交给 SinaPushNotification 显示。
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Ids that arrive while another channel is active are dropped, so they never overwrite
        // that channel's saved id.
        if (SinaPushConsole.getPushSystem() != SinaPush.PushSystemType.GETUI) {
            return;
        }
        if (clientid == null || clientid.length() == 0) {
            return;
        }
        PushLog.i("GETUIPUSHID " + clientid);
        // The token is set for every accepted id, even an unchanged one; only a change triggers
        // the callback and the save.
        SinaPush.getInstance().setToken(clientid);
        if (!Utils.getSavedClientId().equals(clientid)) {
            OnClientIdChangeListener onClientIdChangeListener = SinaPush.getInstance().getOnClientIdChangeListener();
            // 先回调再保存，监听者拿到的是上一次的 id 和通道
            if (onClientIdChangeListener != null) {
                onClientIdChangeListener.onClientIdChange(Utils.getSavedClientId(), Utils.getSavedClientIdType(), clientid, SinaPush.PushSystemType.GETUI);
            }
            Utils.saveClientId(clientid, SinaPush.PushSystemType.GETUI);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // A message with no payload has nothing to show, so it is ignored.
        if (msg == null || msg.getPayload() == null) {
            return;
        }
        try {
            String data = new String(msg.getPayload(), "utf-8");
            PushLog.d(String.format("receivePushMsg = %s", data));
            new SinaPushNotification(context).processPushData(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
