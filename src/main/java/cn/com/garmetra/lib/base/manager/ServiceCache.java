/*
 * Shares IService instances by string key and counts their users, calling onRelease and dropping
 * the entry once the count reaches zero. register wraps a service in a ServiceRef with count 1,
 * getService adds 1 and returns it, and release subtracts 1. The ServiceRef is held strongly in
 * heldRefs and reached through weak references in refs, so it stays findable until unregister
 * drops both. refs is created in onInit, which has to run before register, getService or release.
 */
package cn.com.garmetra.lib.base.manager;

import com.common.lib.base.AutoRegisterObject;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.service.IService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局复用的service缓存，按引用计数释放
 */
public class ServiceCache extends AutoRegisterObject {
    public static ChangeQuickRedirect redirect;
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ServiceCache instance;
    /**
     * Lookup table used by getService and release; its weak references stay valid only while
     * heldRefs holds the same ServiceRef.
     */
    private Map<String, WeakReference<ServiceRef>> refs;
    /**
     * Strong references that keep each registered ServiceRef from being collected while its weak
     * reference sits in refs.
     */
    private final Map<String, ServiceRef> heldRefs = new HashMap<>();


    public static ServiceCache getInstance() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, redirect, true, 424, new Class[0], ServiceCache.class);
        if (proxyResult.isSupported) {
            return (ServiceCache) proxyResult.result;
        }
        // The check outside the lock avoids synchronizing once the instance exists; the check
        // inside stops two threads from both creating one.
        if (instance == null) {
            synchronized (ServiceCache.class) {
                if (instance == null) {
                    instance = new ServiceCache();
                }
            }
        }
        return instance;
    }

    private ServiceCache() {
    }


    @Override
    public void onInit() {
        if (PatchProxy.proxy(new Object[0], this, redirect, false, 425, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // refs is created here rather than in the constructor, so other methods need onInit to
        // have run first.
        refs = new HashMap<>();
    }

    /**
     * 注册一个service，并计数为1
     */
    public void register(String key, IService service) {
        if (PatchProxy.proxy(new Object[]{key, service}, this, redirect, false, 426, new Class[]{String.class, IService.class}, Void.TYPE).isSupported) {
            return;
        }
        if (key == null) {
            return;
        }

        if (service == null) {
            return;
        }

        ServiceRef serviceRef = new ServiceRef(service);
        WeakReference<ServiceRef> weakReference = new WeakReference<>(serviceRef);

        // Registering an existing key replaces the old entry with a count that starts fresh at 1,
        // and the old service gets no onRelease.
        refs.put(key, weakReference);
        heldRefs.put(key, serviceRef);

        serviceRef.acquire();
    }

    /**
     * 获取一个service，并计数加1
     */
    public IService getService(String key) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key}, this, redirect, false, 427, new Class[]{String.class}, IService.class);
        if (proxyResult.isSupported) {
            return (IService) proxyResult.result;
        }
        if (key == null) {
            return null;
        }

        WeakReference<ServiceRef> weakReference = refs.get(key);
        if (weakReference == null) {
            return null;
        }

        ServiceRef serviceRef = weakReference.get();
        // A cleared weak reference is treated like an unknown key.
        if (serviceRef == null) {
            return null;
        }

        IService service = serviceRef.service;
        // Every successful getService must be matched by one release, or the count never returns
        // to zero.
        serviceRef.acquire();

        return service;
    }

    /**
     * 解除一个service的注册
     */
    public void unregister(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, redirect, false, 428, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (key == null) {
            return;
        }

        // Drops both maps' entries directly, with no onRelease call and no check of the count.
        refs.remove(key);
        heldRefs.remove(key);
    }

    /**
     * 释放一个service
     */
    public void release(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, redirect, false, 429, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (key == null) {
            return;
        }

        WeakReference<ServiceRef> weakReference = refs.get(key);
        if (weakReference == null)
            return;

        ServiceRef serviceRef = weakReference.get();
        if (serviceRef == null) {
            return;
        }

        // Trace: register gives 1, getService 2, release 1 keeps the entry, and a second release
        // gives 0, which triggers onRelease and unregister; a further release then finds no entry.
        serviceRef.decrement();

        IService service = serviceRef.service;
        if (service != null && serviceRef.isIdle()) {
            service.onRelease();

            unregister(key);
        }
    }

    /**
     * Pairs one service with its user count; the count is atomic, but the maps around it are not.
     */
    public class ServiceRef {
        public static ChangeQuickRedirect redirect;
        //单例service
        IService service;
        //引用计数
        AtomicInteger refCount;

        public ServiceRef(IService service) {
            this.service = service;
            // The count starts at 0, and register's acquire makes it 1.
            refCount = new AtomicInteger();
        }

        /**
         * 引用+ 1
         */
        public void acquire() {
            if (PatchProxy.proxy(new Object[0], this, redirect, false, 430, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            refCount.incrementAndGet();
        }

        public void decrement() {
            if (PatchProxy.proxy(new Object[0], this, redirect, false, 431, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            refCount.decrementAndGet();
        }

        //是否已空闲，即引用计数不大于0
        public boolean isIdle() {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, redirect, false, 432, new Class[0], Boolean.TYPE);
            if (proxyResult.isSupported) {
                return (Boolean) proxyResult.result;
            }
            // Using <= 0 means a count pushed below zero by extra releases also counts as idle.
            return refCount.get() <= 0;
        }
    }
}
