/*
 * Routes Application callbacks to one lazily built CompositeLifecycle that holds the module
 * lifecycles from getLifecycles. Order matters: modules get onAttach from attachBaseContext.
 * onCreate then initializes the Navigator, registers the app's own services, starts the modules
 * and finally collects their services. onTerminate calls onStop and then onDestroy before the
 * framework's own teardown.
 */
package com.sina.sngrape;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sina.sngrape.lifecycle.AppLifecycle;
import com.sina.sngrape.lifecycle.CompositeLifecycle;
import com.sina.sngrape.router.Navigator;
import com.sina.sngrape.service.IService;
import com.sina.sngrape.service.ServiceManager;

import java.util.List;

/**
 * app的Application基类：把Application的生命周期分发给各模块（getLifecycles），
 * 初始化路由，并登记app手动提供的服务（getServices）。
 */
public abstract class GrapeApplication extends Application {

    /**
     * Created on first use by getLifecycle, which can be as early as attachBaseContext.
     */
    private CompositeLifecycle lifecycle;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is usable when modules receive it.
        onAttachBaseContext(base);
    }

    /**
     * base context已经attach，各模块在这里拿到context（onAttach），早于onCreate。
     */
    public void onAttachBaseContext(Context base) {
        getLifecycle().onAttach(base);
    }

    /**
     * 先初始化路由，服务和模块在onStart中即可通过Navigator互相查找；
     * 然后登记手动提供的服务，启动各模块，最后把模块收集的服务注册到action总线。
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Navigator.init(this);
        // Manual services are already in ServiceManager when the modules' onStart runs.
        registerServices(getServices());
        CompositeLifecycle appLifecycle = getLifecycle();
        appLifecycle.onStart();
        appLifecycle.collectServices();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getLifecycle().onConfigurationChanged(newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        getLifecycle().onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        CompositeLifecycle appLifecycle = getLifecycle();
        // Module teardown happens before super.onTerminate.
        appLifecycle.onStop();
        appLifecycle.onDestroy();
        super.onTerminate();
    }

    /**
     * getLifecycles只取一次，各模块在整个进程中收到同一组回调。
     */
    private synchronized CompositeLifecycle getLifecycle() {
        if (lifecycle == null) {
            lifecycle = new CompositeLifecycle();
            List<AppLifecycle> children = getLifecycles();
            // A null list leaves the composite empty, so callbacks reach no module.
            if (children != null) {
                lifecycle.addChildren(children);
            }
        }
        return lifecycle;
    }

    /**
     * 不经过路由创建的服务：初始化后交给ServiceManager，按接口类查找时优先返回。
     */
    private void registerServices(List<IService> services) {
        if (services == null || services.isEmpty()) {
            return;
        }
        for (IService service : services) {
            // Null entries are skipped, and each service is initialized with the application
            // before it is added.
            if (service != null) {
                service.init(this);
                ServiceManager.getInstance().addService(service);
            }
        }
    }

    /**
     * 各业务模块的生命周期
     */
    public abstract List<AppLifecycle> getLifecycles();

    /**
     * app手动提供的服务，没有时返回null
     */
    public abstract List<IService> getServices();
}
