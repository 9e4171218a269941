/*
 * Process-wide facade over PushConfig and the SPNS push service. initialize stores the settings
 * and registers a receiver. The enable flag gates appStart, and clearing it stops the service.
 * MessageReceiver turns broadcasts that carry message data into notifications. appStart builds its
 * Intent from the service action that initialize saved.
 */
package com.sina.push.spns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.sina.push.spns.service.PacketHandler;
import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.storage.DeviceUtils;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;
import com.sina.push.ui.SinaPushNotification;

/**
 * 应用进程调用 SPNS 的入口：写入配置、开关并启动 ":remote" 里的 SinaPushService，读取 aid；
 * 同时注册接收器，把服务广播回来的消息交给 SinaPushNotification 显示。
 */
public class PushSystemMethod {

    /**
     * Created on the first getInstance call; later calls return it whatever Context they pass.
     */
    private static PushSystemMethod instance;

    private final Context context;
    private final PushConfig config;
    private BroadcastReceiver messageReceiver;

    private PushSystemMethod(Context context) {
        // Holds the application context when there is one, so the long-lived singleton keeps no
        // Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = PushConfig.getInstance(this.context);
    }

    public static synchronized PushSystemMethod getInstance(Context context) {
        if (instance == null) {
            instance = new PushSystemMethod(context);
        }
        return instance;
    }

    /**
     * 保存 SPNS 参数；没有 gdid 时先生成；在应用进程注册消息接收器（重复调用只注册一次）。
     */
    public synchronized void initialize(String appId, String packageName, String clientUa, String serviceAction,
                                        String messageAction, String wm, String from) {
        config.setAppId(appId);
        config.setPackageName(packageName);
        config.setClientUa(clientUa);
        config.setServiceAction(serviceAction);
        config.setAppServiceAction(messageAction);
        config.setWm(wm);
        config.setFrom(from);
        // gdid is generated once and then kept; refreshGdid replaces it on demand.
        if (TextUtils.isEmpty(config.getGdid())) {
            refreshGdid();
        }
        // The null check makes repeated initialize calls register only once. With an empty
        // messageAction nothing is registered, so SPNS broadcasts are not received here.
        if (messageReceiver == null && !TextUtils.isEmpty(messageAction)) {
            messageReceiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter(messageAction);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 on, a runtime receiver must declare whether it is exported. Not
                // exported limits senders to this app's own uid, which includes its other
                // processes.
                context.registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Only senders that hold this app's signature permission, that is the push service
                // in its ":remote" process, reach the receiver.
                context.registerReceiver(messageReceiver, filter,
                        context.getPackageName() + ".permission.PUSH_MESSAGE", null);
            }
        }
    }

    /**
     * 1：收到的推送显示给用户；其他值：服务照常连接但不显示。
     */
    public void setCanPushFlag(int flag) {
        config.setCanPushFlag(flag);
    }

    /**
     * 关闭时同时停止推送服务。
     */
    public void setPushServiceEnabled(boolean enabled) {
        config.setPushServiceEnabled(enabled);
        // Enabling only stores the flag; the service starts at the next appStart.
        if (!enabled) {
            try {
                context.stopService(buildServiceIntent());
            } catch (Exception e) {
                Logger.error("stop push service failed: " + e.getMessage());
            }
        }
    }

    /**
     * 推送开启时启动（或唤醒）推送服务。
     */
    public void appStart() {
        if (!config.isPushServiceEnabled()) {
            Logger.debug("appStart: push service disabled");
            return;
        }
        // Each call delivers a start command; a service that is already running just receives
        // another onStartCommand.
        context.startService(buildServiceIntent());
    }

    /**
     * 服务鉴权后下发的设备推送 id，还没连上过时为空串。
     */
    public String getAid() {
        return config.getAid();
    }

    /**
     * 重新计算并保存 gdid（鉴权返回 gdid 失效时调用）。
     */
    public void refreshGdid() {
        config.setGdid(getDeviceSerialV2());
    }

    public String getDeviceSerialV2() {
        return DeviceUtils.getDeviceId(context);
    }

    /**
     * 按 action 找本应用里的推送服务，找不到（如清单未声明 action）时直接指定 SinaPushService。
     */
    private Intent buildServiceIntent() {
        // With an empty action no resolution is tried, and the Intent names SinaPushService
        // directly while keeping the empty action.
        String action = config.getServiceAction();
        Intent intent = new Intent(action);
        // Restricting the Intent to this package keeps the action from resolving to another app's
        // service.
        intent.setPackage(context.getPackageName());
        Intent explicit = TextUtils.isEmpty(action) ? null : DeviceUtils.resolveExplicitIntent(context, intent);
        if (explicit == null) {
            explicit = new Intent(context, SinaPushService.class);
            explicit.setAction(action);
        }
        return explicit;
    }

    /**
     * Static, so it holds no reference to the singleton; it uses the Context passed to onReceive.
     */
    private static class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msgData = intent.getStringExtra(PacketHandler.EXTRA_MSG_DATA);
            Logger.debug("receive spns message " + intent.getStringExtra(PacketHandler.EXTRA_MSG_ID));
            // The message id is only logged; a broadcast without message data shows nothing.
            if (!TextUtils.isEmpty(msgData)) {
                new SinaPushNotification(context).processPushData(msgData);
            }
        }
    }
}
