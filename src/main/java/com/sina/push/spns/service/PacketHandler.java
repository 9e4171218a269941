/*
 * Forwards a push that the SDK handles itself to the app process as a broadcast carrying the
 * message id and data. Nothing is sent when the packet is null, display is turned off, or no
 * action is configured.
 */
package com.sina.push.spns.service;

import android.content.Intent;
import android.text.TextUtils;

import com.sina.push.spns.response.PushDataPacket;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;

/**
 * SDK 自己处理的推送：以应用的消息 action 广播回应用进程（PushSystemMethod 注册的接收器），
 * 由应用进程显示通知。应用关闭了推送显示（canPushFlag != 1）时丢弃。
 */
public class PacketHandler {

    public static final String EXTRA_MSG_ID = "key.msg.id";
    public static final String EXTRA_MSG_DATA = "key.msg.data";

    private final SinaPushService service;

    public PacketHandler(SinaPushService service) {
        this.service = service;
    }

    public void handlePacket(PushDataPacket packet) {
        if (packet == null) {
            return;
        }
        PushConfig config = service.getConfig();
        // Only a flag of exactly 1 allows display; 0 or any other value drops the packet after
        // logging it.
        if (config.getCanPushFlag() != 1) {
            Logger.debug("handlePacket: push display is off, drop " + packet.getMsgId());
            return;
        }
        String action = config.getAppServiceAction();
        if (TextUtils.isEmpty(action)) {
            Logger.warn("handlePacket: no app message action");
            return;
        }
        Intent intent = new Intent(action);
        // Restricts the broadcast to this app's own package, so other apps registered for the same
        // action do not receive it.
        intent.setPackage(service.getPackageName());
        intent.putExtra(EXTRA_MSG_ID, packet.getMsgId());
        intent.putExtra(EXTRA_MSG_DATA, packet.getMsgData());
        service.sendBroadcast(intent);
        Logger.debug("handlePacket: sent " + packet.getMsgId() + " to app");
    }
}
