/*
 * Runs the socket push connection as a state machine of four PushState objects (idle, auth,
 * connected, data) stepped by the inner PushTaskRunner thread. Each loop pass calls getState,
 * which runs currentState.process(). The states receive this controller when built, and its
 * setters and handleAuthResult record the connection, gateway, aid and next state. In the data
 * state the controller sends feedback, uploads and heartbeats, each heartbeat arming a 10 second
 * timeout. The runner maps results to stop, reset or retry, backing off on network failures and
 * reporting them to ConnectionManager.
 */
package com.sina.push.spns.connection;

import android.os.Looper;
import android.os.SystemClock;

import com.sina.push.spns.PushSystemMethod;
import com.sina.push.spns.connection.state.AuthState;
import com.sina.push.spns.connection.state.ConnectedState;
import com.sina.push.spns.connection.state.DataState;
import com.sina.push.spns.connection.state.IdleState;
import com.sina.push.spns.connection.state.PushState;
import com.sina.push.spns.message.HeartbeatMessage;
import com.sina.push.spns.message.PushMessage;
import com.sina.push.spns.socket.BusinessUploadMessage;
import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.response.AuthPacket;
import com.sina.push.spns.service.AppIdMessage;
import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;
import com.sina.push.spns.storage.PushLogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SocketPushController {

    private String gatewayIp;
    private int gatewayPort;
    private String aid;
    private SocketConnection connection = null;
    private SinaPushService service;
    private PushConfig config;
    private PushLogger info;
    private int connectType;
    private long lastActivityTime = SystemClock.elapsedRealtime();
    /**
     * Milliseconds, 300000 by default (five minutes).
     */
    private long pushInterval = 300 * 1000;

    /**
     * Click feedback keyed by message id. Only the first message for an id is stored, and entries
     * are added before sending, so a failed send leaves them in place.
     */
    private HashMap<String, PushMessage> pendingFeedback = new HashMap<String, PushMessage>();
    private Timer heartbeatTimer;

    public SocketPushController(SinaPushService service) {
        this.service = service;
        this.config = service.getConfig();
        // All four states are built before the runner, and the controller starts idle, so getState
        // always has a state to run.
        this.idleState = new IdleState(this);
        this.authState = new AuthState(this);
        this.connectedState = new ConnectedState(this);
        this.dataState = new DataState(this);
        this.currentState = this.idleState;
        this.info = service.getPushLogger();
        this.runner = new PushTaskRunner(this);
    }

    PushState idleState;
    PushState authState;
    PushState connectedState;
    PushState dataState;
    PushState currentState;

    private PushTaskRunner runner;

    private void resetHeartbeat() {
    }

    // closes the connection when no heartbeat response arrives within 10 s
    private Timer createHeartbeatTimer() {
        Logger.debug("HeartBeat gettimeOutTimer");
        try {
            Timer timer = new Timer();
            // The task holds the connection that was current at arming time, so a later
            // setConnection does not change which socket it closes. On failure null is returned,
            // and cancelHeartbeat then has nothing to cancel.
            timer.schedule(new HeartbeatTimeoutTask(connection), 10 * 1000);

            return timer;
        } catch (Exception e) {
            e.printStackTrace();
            info.writeErrorLog(String.valueOf(14), SocketPushController.class.getName(), "getHBTimeOutTimer", e.getMessage());
        }

        return null;
    }

    private class HeartbeatTimeoutTask extends TimerTask {

        SocketConnection connection;

        public HeartbeatTimeoutTask(SocketConnection conn) {
            this.connection = conn;
        }

        @Override
        public void run() {
            Logger.debug("HeartBeat TimerTask run");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowTime = sdf.format(Calendar.getInstance().getTime());
            Logger.debug("HeartBeat No Response,shut down Connection");
            if (connection != null)
                connection.close();
        }
    }


    /**
     * One step of the state machine; the returned code is interpreted by PushTaskRunner's loop.
     */
    public int getState() {
        return currentState.process();
    }

    /**
     * On result 0, the aid from the packet is stored through PushUpdater, and a changed aid is
     * announced to the service with an AppIdMessage carrying the app id. The gateway address is
     * then taken from the packet, and the state moves to connected. Any other result is logged
     * with code 10 and resets to idle. Both failure codes are ones on which PushTaskRunner ends
     * its loop, refreshing the gdid first for RESULT_GDID_INVALID.
     */
    public int handleAuthResult(AuthPacket authPacket) {
        int result = authPacket.getResult();
        if (result == 0) {

            boolean aidChanged = PushUpdater.getInstance(service)
                    .updateAid(authPacket.getAid());

            if (aidChanged) {
                AppIdMessage msg = new AppIdMessage();
                msg.setAppId(config.getAppId());
                msg.setAid(authPacket.getAid());
                service.handleAppIdMessage(msg);
            }

            gatewayIp = authPacket.getGatewayIp();
            gatewayPort = authPacket.getGatewayPort();
            currentState = connectedState;

            return PushState.RESULT_OK;
        } else {
            info.writeLog(String.valueOf(10), String.valueOf(result), authPacket.toString());
            currentState = idleState;

            if (result == PushState.RESULT_GDID_INVALID) {
                return PushState.RESULT_GDID_INVALID;
            } else {
                return PushState.RESULT_AUTH_FAILED;
            }
        }
    }

    public void setConnectType(int type) {
        this.connectType = type;
    }

    public void setLastActivityTime(long time) {
        this.lastActivityTime = time;
    }

    public void setCurrentState(PushState state) {
        this.currentState = state;
    }

    /**
     * Sent only in the data state; in any other state the message is neither stored nor sent. A
     * message whose id is already pending is sent again, but the stored entry is kept.
     */
    public void sendClickFeedBack(PushMessage message) {
        try {
            if (this.currentState.equals(this.dataState)) {
                Logger.debug("PushTask.DataState.sendClickFeedBack");
                Logger.debug("send: " + message);
                String id = message.getId();
                if (!pendingFeedback.containsKey(id))
                    pendingFeedback.put(id, message);
                connection.send(message.toUploadMessage());
            }
        } catch (IOException e) {
            info.reportException(e, "sendClickFeedBack");
        }
    }

    /**
     * Data state only. A null message is skipped, and a failed send is only logged as a warning,
     * with no state change.
     */
    public void sendBusinessUpload(BusinessUploadMessage message) {
        try {
            if (this.currentState.equals(dataState)) {
                Logger.info("SocketPushTask.DataState.sendBusinessUploadMessage");
                if (message != null)
                    connection.send(message);
            }
        } catch (IOException e) {
            Logger.warn("sendBusinessUploadMessage failed");
        }
    }

    public void setConnection(SocketConnection connection) {
        this.connection = connection;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    /**
     * The connection object is closed but kept in the field, and alarm 2 is cancelled along with
     * the move to idle.
     */
    public void disconnect() {
        if (this.connection != null)
            this.connection.close();
        this.currentState = this.idleState;
        if (service.getAlarmScheduler() != null)
            service.getAlarmScheduler().cancelAlarm(2);
    }

    public void setGatewayPort(int port) {
        this.gatewayPort = port;
    }

    public void setPushInterval(long pushInterval) {
        this.pushInterval = pushInterval;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    /**
     * A running runner is interrupted only while it sleeps between retries, which cuts the
     * back-off short so it tries again at once. A running runner that is busy in a state step is
     * left alone.
     */
    public void toggleRunner() {
        if (this.runner != null) {
            if (runner.isRunning()) {
                Logger.debug("PushTaskRunner is running: interrupt");
                interruptRunner();
            } else {
                Logger.debug("PushTaskRunner isnot running: start");
                this.runner.start();
            }
        }
    }

    public void stopRunner() {
        if (this.runner != null && this.runner.isRunning())
            runner.stop();
    }

    public void interruptRunner() {
        if (this.runner != null && runner.isWaiting())
            runner.interrupt();
    }

    public boolean isRunnerRunning() {
        return (this.runner != null)
                ? runner.isRunning()
                : false;
    }

    /**
     * 1 means the runner is up, has had no failure since its last OK step and is in DataState; 2
     * means the same but in another state. 0 covers a stopped runner and any run with failures
     * since its last OK step.
     */
    public int getConnectState() {
        if (this.runner != null && this.runner.isRunning() && runner.getAttempts() == 0) {
            if (this.currentState instanceof DataState)
                return 1;
            else
                return 2;
        }

        return 0;
    }

    /**
     * Only the data state sends. The app id is parsed as an int first, and any old timeout timer
     * is cancelled and a new one armed before the send, so time spent sending counts toward the 10
     * s timeout. In other states nothing happens.
     */
    public void sendHeartbeat() {
        try {
            if (this.currentState.equals(this.dataState)) {
                Logger.debug("PushTask.DataState.sendHeartBeat");
                HeartbeatMessage heartbeat = new HeartbeatMessage(config.getAid(),
                        Integer.parseInt(config.getAppId()));
                Logger.debug("send: " + heartbeat);
                info.writeLog(String.valueOf(17), config.getAid(), config.getAppId());
                cancelHeartbeat();
                this.heartbeatTimer = createHeartbeatTimer();
                connection.send(heartbeat.toUploadMessage());
                resetHeartbeat();
                return;
            }
            return;
        } catch (IOException e) {
            info.reportException(e, "heartbeat");
        } catch (NumberFormatException e) {
            info.writeErrorLog(String.valueOf(14), SocketPushController.class.getName(), "sendHeartBeat", e.getMessage());
        }

        // Reached only after an IOException or a non-numeric app id: the connection is closed and
        // the state reset, so the next runner step begins from idle.
        connection.close();
        this.currentState = this.idleState;
    }

    /**
     * Cancelling drops the pending timeout task and stops the timer's thread. The field is not
     * cleared, and cancelling an already cancelled Timer has no effect.
     */
    public void cancelHeartbeat() {
        if (this.heartbeatTimer != null) {
            Logger.debug("HeartBeat cancel Timer");
            this.heartbeatTimer.cancel();
        }
    }

    /**
     * Owns the worker thread. attempts counts consecutive network failures and returns to 0 after
     * any RESULT_OK step and when the thread ends.
     */
    private class PushTaskRunner {
        private volatile boolean running = false;
        private volatile boolean waiting = false;
        private Thread thread = null;
        private SocketPushController controller;
        private long attempts;

        public PushTaskRunner(SocketPushController controller) {
            this.controller = controller;
        }

        private long getAttempts() {
            return attempts;
        }

        // retry delay in seconds, growing with the number of failed attempts
        private int getRetryDelay() {
            // attempts 0 to 2 wait 10 s, 3 to 6 wait 120 s, and 7 or more wait 600 s.
            if (attempts > 6)
                return 600;
            else if (attempts > 2)
                return 120;
            else
                return 10;
        }

        public void start() {
            this.running = true;
            // Every run begins from the idle state, whatever state an earlier run stopped in.
            this.controller.currentState = this.controller.idleState;
            this.thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        while (running) {
                            if (controller != null) {
                                int result = controller.getState();
                                // RESULT_OK resets the back-off, the listed codes end the loop,
                                // and a network failure backs off; any other code goes straight to
                                // the next step.
                                if (result == PushState.RESULT_OK) {
                                    attempts = 0;
                                } else if (result == PushState.RESULT_AUTH_FAILED ||
                                        result == PushState.RESULT_NO_APPID ||
                                        result == PushState.RESULT_DISABLED ||
                                        result == PushState.RESULT_INTERRUPTED) {
                                    Logger.debug("PushTaskRunner.stop result:" + result);
                                    break;
                                } else if (result == PushState.RESULT_GDID_INVALID) {
                                    Logger.debug("PushTaskRunner GDID_INVALIDATE:" + result);
                                    PushSystemMethod.getInstance(service.getApplicationContext()).refreshGdid();
                                    break;
                                } else if (result == PushState.RESULT_NETWORK_FAILED) {
                                    try {
                                        // attempts is read before the increment in finally, so
                                        // consecutive failures report 0, 1, 2 and so on. For
                                        // example, the third failure reports 2, starts an HTTP
                                        // type 5 request while HTTP is enabled, and sleeps 10 s;
                                        // the fourth sleeps 120 s.
                                        if (service.getConnectionManager() != null)
                                            service.getConnectionManager().onSocketFailure(attempts);
                                        // waiting marks the sleep so that toggleRunner can
                                        // interrupt it. An interrupt is swallowed, attempts still
                                        // rises, and the loop retries at once.
                                        waiting = true;
                                        Thread.sleep(getRetryDelay() * 1000);
                                    } catch (InterruptedException ex) {
                                    } finally {
                                        waiting = false;
                                        attempts++;
                                        Logger.debug("attempts ===" + attempts);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("PushTaskRunner ex: " + Logger.getStackTraceString(e));
                        info.writeErrorLog(String.valueOf(14), SocketPushController.class.getName(), "startPush", e.getMessage());
                    } finally {
                        // Clearing these flags lets the next toggleRunner start a new thread, and
                        // zeroing attempts makes the next run back off from 10 s again.
                        running = false;
                        waiting = false;
                        thread = null;
                        attempts = 0;
                    }
                    // Calling quitSafely before loop makes loop return immediately, ending the
                    // thread.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            });
            this.thread.setName("SocketPush-task");
            this.thread.start();
        }

        /**
         * Clearing running ends the loop after the current step, and the interrupt cuts short a
         * retry sleep. disconnect then closes the socket and returns to idle, but only while a
         * thread exists.
         */
        public void stop() {
            this.running = false;
            if (this.thread != null) {
                this.thread.interrupt();
                if (controller != null)
                    controller.disconnect();
            }
        }

        /**
         * Unlike stop, running stays true, so the loop carries on after the interrupt.
         */
        public void interrupt() {
            if (this.thread != null)
                this.thread.interrupt();
        }

        boolean isRunning() {
            return this.running;
        }

        boolean isWaiting() {
            return this.waiting;
        }
    }

    public String getAid() {
        return aid;
    }

    public int getConnectType() {
        return connectType;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public SocketConnection getConnection() {
        return connection;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    public PushLogger getInfo() {
        return info;
    }

    /**
     * Returns the live map, not a copy, so callers' changes affect pending feedback directly.
     */
    public HashMap<String, PushMessage> getPendingFeedback() {
        return pendingFeedback;
    }

    public PushState getIdleState() {
        return idleState;
    }

    public PushState getAuthState() {
        return authState;
    }

    public PushState getConnectedState() {
        return connectedState;
    }

    public PushState getDataState() {
        return dataState;
    }

    public PushConfig getConfig() {
        return config;
    }

    public SinaPushService getService() {
        return service;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public long getPushInterval() {
        return pushInterval;
    }
}
