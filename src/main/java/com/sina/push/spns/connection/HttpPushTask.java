/*
 * Polls the push server over HTTP on a short-lived background thread. startTask spawns the thread,
 * which builds request parameters from the config, the network state and the socket's status,
 * executes the request and parses the reply. Result 0 hands each message to the service and then
 * passes the packet to ConnectionManager.onHttpPushResponse, which may change the interval and
 * alarm, while result 1 repeats the request on a new thread. scheduleAlarm and cancelAlarm manage
 * repeating alarm 6 using the static interval, which every instance shares.
 */
package com.sina.push.spns.connection;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.sina.push.spns.exception.PushException;
import com.sina.push.spns.parser.HttpPacketParser;
import com.sina.push.spns.net.HttpRequest;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.response.HttpPushMsgPacket;
import com.sina.push.spns.response.PushMsgPacket;
import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;
import com.sina.push.spns.storage.PushLogger;

import java.io.IOException;

public class HttpPushTask {

    private String url = "https://api.pushservice.example/2/push/sc_get_msgs";
    private SinaPushService service;
    private PushConfig config;
    private PushLogger info;
    private Thread thread = null;
    private volatile boolean running = false;
    /**
     * Milliseconds, default 300000 (five minutes); because it is static, a value set through any
     * instance applies to all.
     */
    private static volatile long interval = 300000;
    private boolean enabled = true;

    public HttpPushTask(SinaPushService service) {
        this.service = service;
        this.config = service.getConfig();
        this.info = service.getPushLogger();
        this.enabled = true;
    }

    private void sendRequest(int type) {
        Logger.debug("HTTPPushTask.Request");
        Bundle bundle = new Bundle();
        bundle.putString("aid", config.getAid());
        bundle.putString("gdid", config.getGdid());
        bundle.putString("appid", config.getAppId());
        bundle.putString("gsid", config.getGsid());
        bundle.putString("uid", String.valueOf(config.getUid()));
        bundle.putString("wm", config.getWm());
        bundle.putString("network_type", NetworkState.networkType.name());
        bundle.putString("apn", NetworkState.getApn(service.getApplicationContext()));
        bundle.putString("type", String.valueOf(type));
        bundle.putString("client_ua", config.getClientUa());
        // lc_state is the socket status code from SocketPushController.getConnectState: 1, 2 or 0.
        bundle.putString("lc_state", String.valueOf(service.getConnectionManager().getSocketState()));
        try {
            HttpPushMsgPacket httpPushMsgPacket = HttpPacketParser.parse(
                    HttpRequest.execute(this.url, bundle, this.service));
            Logger.debug("HTTPPushTask.Rec: " + httpPushMsgPacket);
            if (httpPushMsgPacket != null) {
                // Every parsed reply is logged with code 8 and its result, whatever that result
                // is; a null packet skips all handling below.
                info.writeLog(String.valueOf(8), String.valueOf(httpPushMsgPacket.getResult()), NetworkState.networkType.name());
            }
            if (httpPushMsgPacket != null && httpPushMsgPacket.getResult() == 0) {
                if (httpPushMsgPacket.getMessageCount() > 0) {
                    for (int i = 0; i < httpPushMsgPacket.getPushMsgList().size(); i++) {
                        PushMsgPacket pushMsgPacket = httpPushMsgPacket.getPushMsgList().get(i);
                        this.service.handlePushMsgPacket(pushMsgPacket);
                    }
                }
                // Called only for result 0, after every message in the list has been dispatched.
                this.service.getConnectionManager().onHttpPushResponse(httpPushMsgPacket);
            } else if (httpPushMsgPacket != null && httpPushMsgPacket.getResult() == 1) {
                // Result 1 triggers an immediate repeat with the same type on a fresh thread, and
                // no limit on repeats is applied here.
                startTask(type);
            }
        } catch (IOException e) {
            info.reportException(e, this.url);
            info.writeErrorLog(String.valueOf(14), HttpPushTask.class.getName(), "request", e.getMessage());
            Logger.error("get http push request err", e);
        } catch (PushException e) {
            info.writeErrorLog(String.valueOf(14), HttpPushTask.class.getName(), "request", e.getMessage());
        }
    }

    public void scheduleAlarm() {
        if (service.getAlarmScheduler() != null) {
            // The first trigger lies one interval ahead on the elapsed-realtime clock, e.g. 300000
            // ms after now, and then repeats at the same interval; id 6 matches cancelAlarm.
            long nextAlarmInMilliseconds = SystemClock.elapsedRealtime() + interval;
            service.getAlarmScheduler().scheduleAlarm(6, interval, nextAlarmInMilliseconds);
        }
    }

    public void startTask(final int type) {
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives the worker a Looper. The finally block quits it before
                // Looper.loop is reached, so loop returns at once and the thread ends.
                Looper.prepare();
                try {
                    sendRequest(type);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("HttPPushTaskRunner ex: " + Logger.getStackTraceString(e));
                    info.writeErrorLog(String.valueOf(14), HttpPushTask.class.getName(), "startHttpPush", e.getMessage());
                } finally {
                    running = false;
                    thread = null;
                    Looper.myLooper().quit();
                }
                Looper.loop();
            }
        });
        thread.setName("HttpPush-task");
        thread.start();
    }

    public void setInterval(long value) {
        interval = value;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void cancelAlarm() {
        if (service.getAlarmScheduler() != null) {
            service.getAlarmScheduler().cancelAlarm(6);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
