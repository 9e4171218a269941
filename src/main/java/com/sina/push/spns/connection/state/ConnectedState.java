/*
 * Opens the long-lived gateway connection at the address the auth step returned and sends a bind
 * request with aid, appid and gdid. On success it moves to DataState and schedules the recurring
 * heartbeat alarm; errors close the connection and return to idle.
 */
package com.sina.push.spns.connection.state;

import android.os.SystemClock;

import com.sina.push.spns.connection.SocketPushController;
import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.socket.UploadMessage;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 鉴权通过：连上网关并登录，进入 DataState，同时按推送间隔设置心跳闹钟。
 */
public class ConnectedState extends PushState {

    public ConnectedState(SocketPushController controller) {
        super(controller);
    }

    @Override
    public int process() {
        PushConfig config = controller.getConfig();
        // The read timeout below is this interval plus 60 s, so an interval of 240000 ms gives
        // 300000 ms.
        long interval = controller.getPushInterval();
        try {
            // 读超时留出一次心跳的余量，超时即认为连接已断
            SocketConnection connection = new SocketConnection(controller.getGatewayIp(), controller.getGatewayPort(),
                    (int) (interval + 60 * 1000), config);
            // Registered before the send, so that a failed send lets fail() close this new
            // connection.
            controller.setConnection(connection);
            JSONObject bind = new JSONObject();
            bind.put("aid", config.getAid());
            bind.put("appid", config.getAppId());
            bind.put("gdid", config.getGdid());
            connection.send(new UploadMessage(UploadMessage.TYPE_BIND, bind.toString().getBytes("UTF-8")));

            long now = SystemClock.elapsedRealtime();
            controller.setLastActivityTime(now);
            controller.setCurrentState(controller.getDataState());
            if (controller.getService().getAlarmScheduler() != null) {
                // The alarm first fires one interval from now and then repeats every interval; it
                // is skipped when the service has no scheduler.
                controller.getService().getAlarmScheduler().scheduleAlarm(2, interval, now + interval);
            }
            Logger.debug("ConnectedState: gateway " + controller.getGatewayIp() + ":" + controller.getGatewayPort());
            return RESULT_OK;
        } catch (IOException e) {
            controller.getInfo().reportException(e, controller.getGatewayIp() + ":" + controller.getGatewayPort());
            return fail(RESULT_NETWORK_FAILED);
        } catch (JSONException e) {
            return fail(RESULT_NETWORK_FAILED);
        }
    }
}
