/*
 * Singleton holding manually added IService instances, which are searched before falling back to
 * router lookup by interface.
 */
package com.sina.sngrape.service;

import android.content.Context;

import com.sina.sngrape.router.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务模块的集中管理单例
 */
public class ServiceManager implements IService {

    private List<IService> services = new ArrayList<>();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ServiceManager instance = null;

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    private ServiceManager() {

    }

    public boolean addService(IService service) {
        return services.add(service);
    }

    public boolean addServices(List<IService> servicesList) {
        return services.addAll(servicesList);
    }

    public List<IService> getServices() {
        return services;
    }

    /**
     * 先找手动添加的服务，没有时交给路由按接口查找
     */
    public <T> T getService(Class<? extends T> serviceClass) {
        // Scans in insertion order and returns the first match, so if two added services implement
        // the requested type, the earlier one wins; with no match, Navigator resolves the type.
        for (IService service : services) {
            if (serviceClass.isInstance(service)) {
                return serviceClass.cast(service);
            }
        }
        return Navigator.getInstance().getService(serviceClass);
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void onRelease() {

    }
}
