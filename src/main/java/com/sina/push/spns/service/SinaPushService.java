/*
 * Runs the push service in one of two modes. In the first it holds its own long connection and
 * HTTP pulls through ConnectionManager; in the second, when started with another app's service
 * action, it binds to that master and keeps its own connection down. Incoming messages are checked
 * against PushDatabase for duplicates, stored, and queued on MessageDispatcher, while messages
 * from bound clients go to the dispatcher or to MessageSender by type. The helpers receive this
 * service and reach one another through its getters, which return null until onCreate has built
 * them. The shutDown flag and masterInfo together decide whether checkPushTaskRunning may start
 * the socket.
 */
package com.sina.push.spns.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.sina.push.spns.connection.ConnectionManager;
import com.sina.push.spns.response.PushDataPacket;
import com.sina.push.spns.response.PushMsgPacket;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;
import com.sina.push.spns.storage.PushDatabase;
import com.sina.push.spns.storage.PushLogger;

/**
 * SPNS 推送服务，运行在 ":remote" 进程（action 为 sina.push.spns.action.service.&lt;appid&gt;）。
 * 持有长连接（ConnectionManager）和 HTTP 拉取，收到的消息去重入库后经 MessageDispatcher 分发：
 * 本应用的消息由 PacketHandler 广播回应用进程，其他应用的消息经 Messenger 转给它们的服务。
 * 启动时若带有其他应用主服务的 action（EXTRA_MASTER_ACTION），本服务作为客户端绑定它，不自己建长连接。
 */
public class SinaPushService extends Service {

    public static final String EXTRA_MASTER_ACTION = "key.master.action";

    private PushConfig config;
    private PushLogger pushLogger;
    private AppInfo appInfo;
    private MasterInfo masterInfo;
    private AlarmScheduler alarmScheduler;
    private ConnectionManager connectionManager;
    private ServiceConnectionManager serviceConnectionManager;
    private MessageDispatcher messageDispatcher;
    private MessageSender messageSender;
    private PushTask pushTask;
    private PacketHandler packetHandler;
    private ClientIdHelper clientIdHelper;
    /**
     * Volatile because alarm and connection threads read it. Once onDestroy sets it, it stays true
     * for this instance.
     */
    private volatile boolean shutDown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("SinaPushService onCreate");
        config = PushConfig.getInstance(this);
        pushLogger = PushLogger.getInstance(this);
        // The package name comes from this process's context, not from the stored configuration.
        appInfo = new AppInfo(config.getAppId(), getPackageName());
        serviceConnectionManager = new ServiceConnectionManager(this);
        alarmScheduler = new AlarmScheduler(this);
        connectionManager = new ConnectionManager(this);
        pushTask = new PushTask(this);
        packetHandler = new PacketHandler(this);
        clientIdHelper = new ClientIdHelper(this);
        messageDispatcher = new MessageDispatcher(this);
        messageSender = new MessageSender(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A disabled service stops at once and returns START_NOT_STICKY, so the system does not
        // recreate it.
        if (!config.isPushServiceEnabled()) {
            Logger.debug("SinaPushService disabled, stop");
            stopSelf();
            return START_NOT_STICKY;
        }
        // The intent is null when the system restarts a sticky service, and that case is treated
        // as having no master action.
        String masterAction = intent != null ? intent.getStringExtra(EXTRA_MASTER_ACTION) : null;
        // Only the first master action is taken: later ones are ignored while masterInfo is set,
        // and an action equal to this service's own action is never treated as a master.
        if (!TextUtils.isEmpty(masterAction) && !masterAction.equals(config.getServiceAction()) && masterInfo == null) {
            masterInfo = new MasterInfo(masterAction);
            // The own socket is closed before binding, and the checkPushTaskRunning call below
            // then returns early because masterInfo is now set.
            connectionManager.disconnect();
            serviceConnectionManager.bindMaster();
        }
        checkPushTaskRunning();
        // START_STICKY asks the system to restart the service after it is killed, and that restart
        // delivers a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to this service through the reply Messenger's binder.
        return serviceConnectionManager.getReplyMessenger().getBinder();
    }

    @Override
    public void onDestroy() {
        Logger.debug("SinaPushService onDestroy");
        // Set first so that checkPushTaskRunning, if called from an alarm or a master disconnect
        // during teardown, does not restart the socket being closed here.
        shutDown = true;
        connectionManager.disconnect();
        connectionManager.cancelHttpAlarm();
        alarmScheduler.cancelAll();
        alarmScheduler.unregisterReceiver();
        serviceConnectionManager.unbindMaster();
        serviceConnectionManager.disconnectAllClients();
        super.onDestroy();
    }

    /**
     * 本服务是主服务且长连接没在跑时启动它（闹钟定时检查）。
     */
    public void checkPushTaskRunning() {
        // Does nothing after shutdown, or while the service acts as a client of a master.
        if (shutDown || masterInfo != null) {
            return;
        }
        if (!connectionManager.isSocketRunning()) {
            Logger.debug("push task not running, start");
            connectionManager.toggleSocket();
        }
    }

    /**
     * 与主服务断开后自己接管长连接。
     */
    public void onMasterDisconnected() {
        // Clearing masterInfo first is what allows checkPushTaskRunning to start the service's own
        // connection.
        masterInfo = null;
        checkPushTaskRunning();
    }

    /**
     * 长连接或 HTTP 收到的一条消息：已处理过的丢弃，否则入库并分发给本应用。
     */
    public void handlePushMsgPacket(PushMsgPacket packet) {
        if (packet == null) {
            return;
        }
        PushDatabase database = PushDatabase.getInstance(this);
        // Duplicates are caught only for non-empty ids, so packets with an empty id are stored and
        // dispatched every time they arrive.
        if (!TextUtils.isEmpty(packet.getMsgID()) && database.hasPushMessage(packet.getMsgID())) {
            Logger.debug("duplicate push message " + packet.getMsgID());
            return;
        }
        database.insertPushMessageLimited(packet);
        PushDataMessage message = new PushDataMessage();
        message.setAppId(appInfo.getAppId());
        // handleByApp is false, which marks the message for SDK handling rather than for the app's
        // own receiver.
        message.setPacket(new PushDataPacket(packet.getMsgID(), packet.getMsgData(), false));
        messageDispatcher.enqueue(message);
    }

    /**
     * 客户端发来的消息：推送数据走分发队列，业务数据（点击回执等）走发送队列。
     */
    public void handleServiceMessage(ServiceMessage message) {
        if (message == null) {
            return;
        }
        // A PushDataMessage goes to the dispatcher, and every other subtype goes to the sender
        // queue.
        if (message instanceof PushDataMessage) {
            messageDispatcher.enqueue(message);
        } else {
            messageSender.enqueue(message);
        }
    }

    /**
     * aid 变化通知应用。
     */
    public void handleAppIdMessage(AppIdMessage message) {
        messageDispatcher.enqueue(message);
    }

    public boolean isShutDown() {
        return shutDown;
    }

    public PushConfig getConfig() {
        return config;
    }

    public PushLogger getPushLogger() {
        return pushLogger;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public MasterInfo getMasterInfo() {
        return masterInfo;
    }

    public AlarmScheduler getAlarmScheduler() {
        return alarmScheduler;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public ServiceConnectionManager getServiceConnectionManager() {
        return serviceConnectionManager;
    }

    public PushTask getPushTask() {
        return pushTask;
    }

    public PacketHandler getPacketHandler() {
        return packetHandler;
    }

    public ClientIdHelper getClientIdHelper() {
        return clientIdHelper;
    }
}
