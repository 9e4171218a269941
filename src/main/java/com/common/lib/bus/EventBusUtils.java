/*
 * Wraps the default EventBus: post sends only non-null events, register skips null and already
 * registered subscribers, and null input is logged at debug level instead of being passed on.
 */
package com.common.lib.bus;

import com.sn.lib.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件总线工具
 */
public class EventBusUtils {

    /**
     * 发送事件
     */
    public static void post(BusEvent event){
        if (event == null){
            LogUtils.debug("EventBusUtils", new Object[]{"event is null"});
        }else{
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 注册订阅者
     */
    public static void register(Object subscriber){
        if (subscriber == null){
            LogUtils.debug("EventBusUtils", new Object[]{"subscriber is null"});
            return;
        }
        if (EventBus.getDefault().isRegistered(subscriber)) return;

        EventBus.getDefault().register(subscriber);
    }
}
