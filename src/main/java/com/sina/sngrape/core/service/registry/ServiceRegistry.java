/*
 * Wraps the process-wide default EventBus in a lazily created singleton, adding null checks and
 * duplicate-safe register and unregister. Subscribers registered here share that bus with any
 * other code that uses EventBus.getDefault().
 */
package com.sina.sngrape.core.service.registry;

import android.os.Handler;
import android.os.Looper;

import com.sina.sngrape.core.service.result.ServiceResult;

import org.greenrobot.eventbus.EventBus;

/**
 * action总线，基于EventBus的默认实例。
 * 接收方用 @Subscribe 声明处理方法，按action的类型（含父类）接收。
 * dispatch 发出的action在主线程、当前调用返回之后投递，并保留为粘性事件，之后注册的 sticky 订阅者也能收到最近一次的action；
 * post 只投递给当前已注册的订阅者。
 */
public class ServiceRegistry {

    /**
     * volatile lets the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile ServiceRegistry instance;

    private final EventBus eventBus;

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            synchronized (ServiceRegistry.class) {
                if (instance == null) {
                    instance = new ServiceRegistry();
                }
            }
        }
        return instance;
    }

    private ServiceRegistry() {
        eventBus = EventBus.getDefault();
    }

    /**
     * 重复注册会被忽略。订阅者至少要有一个 @Subscribe 方法。
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        // The check and the register happen under one lock, so two threads cannot both register
        // the same subscriber, which EventBus would reject with an exception.
        synchronized (this) {
            if (!eventBus.isRegistered(subscriber)) {
                eventBus.register(subscriber);
            }
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            if (eventBus.isRegistered(subscriber)) {
                eventBus.unregister(subscriber);
            }
        }
    }

    public boolean isRegistered(Object subscriber) {
        // Unlocked, so the answer can change right after it is returned.
        return subscriber != null && eventBus.isRegistered(subscriber);
    }

    /**
     * 发出action，并保留为同类action的粘性事件（每个action类只保留最近一个）。
     */
    public void dispatch(ServiceResult action) {
        if (action == null) {
            return;
        }
        // 在主线程、当前调用返回之后投递（如同Handler.post）：服务从缓存直接回送结果时，接收方的界面已建好
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // postSticky replaces the stored sticky event of the same class and then posts to
                // the current subscribers.
                eventBus.postSticky(action);
            }
        });
    }

    /**
     * 服务回送结果（如带错误信息的action），与dispatch相同。
     */
    public void sendAction(ServiceResult action) {
        dispatch(action);
    }

    /**
     * 只投递给当前已注册的订阅者，不保留。
     */
    public void post(ServiceResult action) {
        if (action == null) {
            return;
        }
        // Delivered on the calling thread unless a subscriber's ThreadMode asks for another
        // thread.
        eventBus.post(action);
    }

    /**
     * 处理完粘性action后移除，避免再次注册时重复收到。
     */
    public boolean removeStickyEvent(ServiceResult action) {
        if (action == null) {
            return false;
        }
        // Returns true only if this object equals the sticky event currently stored for its class.
        return eventBus.removeStickyEvent(action);
    }
}
