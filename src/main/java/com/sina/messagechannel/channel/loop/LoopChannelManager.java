/*
 * Runs periodic HTTP polling on a two-thread scheduler and decides when to hand over to MQTT.
 * start schedules LoopPollTask at the static pollInterval, and a non-null pollFuture means polling
 * is active. Each poll reports back through onPollResponse or onPollError, which may change the
 * interval and schedule a one-shot LoopSocketTask. That task stops polling and starts the MQTT
 * broker lookup.
 */
package com.sina.messagechannel.channel.loop;

import com.sina.messagechannel.MessageChannel;
import com.sina.messagechannel.bean.MessageBean;
import com.sina.messagechannel.channel.ChannelController;
import com.sina.messagechannel.thread.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoopChannelManager implements ChannelController {

    /**
     * Period in milliseconds, 30000 by default; static, so the value survives stop and is used by
     * the next start.
     */
    public static long pollInterval = 30 * 1000;
    private static volatile LoopChannelManager instance;
    private Future pollFuture;
    private Future socketFuture;
    private boolean intervalFromServer = true;
    /**
     * The poll task and the one-shot socket task share these two threads.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, new NamedThreadFactory("LoopChannelManager"));
    private final Runnable pollTask = new LoopPollTask();
    private final LoopSocketTask socketTask = new LoopSocketTask();

    private LoopChannelManager() {

    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static LoopChannelManager getInstance() {
        if (instance == null) {
            synchronized (LoopChannelManager.class) {
                if (instance == null) {
                    instance = new LoopChannelManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean start() {
        try {
            MessageChannel.getInstance().setChannelType("LOOP");
            // A second start while polling leaves the existing schedule alone; the method reports
            // true in every case, even after an exception.
            if (pollFuture != null)
                return true;

            // The first poll runs at once, and later polls follow every pollInterval ms.
            pollFuture = scheduler.scheduleAtFixedRate(pollTask, 0, pollInterval, TimeUnit.MILLISECONDS);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean stop() {
        try {
            if (pollFuture == null)
                return true;
            // cancel(true) also interrupts a poll that is running at that moment.
            pollFuture.cancel(true);
            pollFuture = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Server intervals are in seconds: "60" becomes 60000 ms. A non-numeric value throws before
     * the socket connect is scheduled, and LoopPollTask catches it.
     */
    public void onPollResponse(Object messageBean) {
        intervalFromServer = true;
        MessageBean bean = (MessageBean) messageBean;
        reschedulePolling(Long.parseLong(bean.getData().getNextPollingInterval()) * 1000);
        scheduleSocketConnect(Long.parseLong(bean.getData().getNextSocketInterval()) * 1000);
    }

    /**
     * Passing the current pollInterval makes reschedulePolling leave the schedule as it is, since
     * the interval does not change.
     */
    public void onPollError(Object object) {
        intervalFromServer = false;
        reschedulePolling(pollInterval);
    }

    /**
     * While stopped, this only stores a positive value for the next start. While running, a new
     * positive value cancels and reschedules with a first delay of one full period: at 30000 ms, a
     * reply of "60" means the next poll comes 60 s later.
     */
    private void reschedulePolling(long millis) {
        if (pollFuture == null) {
            // 第一次使用服务器返回的pollInteravl轮询
            if (millis > 0) {
                pollInterval = millis;
            }
            return;
        } else {
            if (millis <= 0) return;
            if (pollInterval == millis) return;
            pollInterval = millis;
            stop();
            pollFuture = scheduler.scheduleAtFixedRate(pollTask, pollInterval, pollInterval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Schedules at most one pending socket switch. A finished future is only cleared here, so a
     * later response is needed before another switch can be scheduled.
     */
    private void scheduleSocketConnect(long millis) {
        if(MessageChannel.getInstance().isForceLoop())   return;
        if (socketFuture == null) {
            socketFuture = scheduler.schedule(socketTask, millis, TimeUnit.MILLISECONDS);
        } else {
            if (socketFuture.isDone()) socketFuture = null;
        }
    }
}
