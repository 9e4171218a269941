package com.common.lib.bus;

import com.sn.lib.utils.LogUtils;

import org.greenrobot.eventbus.c;

/**
 * 事件总线工具
 */
public class EventBusUtils {

    /**
     * 发送事件
     */
    public static void post(BusEvent event){
        // A null event is logged and dropped, never posted.
        if (event == null){
            LogUtils.b("EventBusUtils", new Object[]{"event is null"});
        }else{
            c.a().d(event);
        }
    }

    /**
     * 注册订阅者
     */
    public static void register(Object subscriber){
        // A null subscriber is logged and not registered.
        if (subscriber == null){
            LogUtils.b("EventBusUtils", new Object[]{"subscriber is null"});
            return;
        }
        if (c.a().b(subscriber)) return;

        c.a().a(subscriber);
    }
}
