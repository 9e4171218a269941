/*
 * Singleton wrapper over ARouter that, once init has run, builds page navigations by path and
 * looks up service implementations by interface. init first feeds the generated route table
 * classes to LogisticsCenter's private register method by reflection, then initializes ARouter.
 * The static initialized flag, read and set only inside the synchronized init, turns later calls
 * into no-ops. The instance holds no state of its own: build, getService and create all delegate
 * to ARouter.getInstance().
 */
package com.sina.sngrape.router;

import android.app.Application;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;

import java.lang.reflect.Method;

/**
 * 页面路由和服务查找的入口，基于ARouter。
 * 页面按 @Route 的path跳转（build），服务按接口类查找（getService/create），
 * 服务实例由ARouter创建、init并缓存，整个进程共用一个。
 */
public class Navigator {

    private static final String TAG = "Navigator";

    /**
     * 生成路由表的模块：arouter-api自带的内部服务，以及app模块（arouter-compiler的模块名）
     */
    private static final String[] MODULES = {"arouterapi", "app"};

    /**
     * Each module is combined with each of these suffixes, so up to 2 × 3 = 6 class names are
     * tried.
     */
    private static final String[] GROUP_SUFFIXES = {
            Consts.SUFFIX_ROOT, Consts.SUFFIX_INTERCEPTORS, Consts.SUFFIX_PROVIDERS};

    /**
     * Volatile so the double-checked locking in getInstance publishes the fully constructed object
     * to other threads.
     */
    private static volatile Navigator instance;

    private static boolean initialized = false;

    public static Navigator getInstance() {
        if (instance == null) {
            synchronized (Navigator.class) {
                if (instance == null) {
                    instance = new Navigator();
                }
            }
        }
        return instance;
    }

    private Navigator() {
    }

    /**
     * 在Application.onCreate中调用一次，之后才能build/getService。
     * 先把编译期生成的路由表登记进ARouter（与arouter-register插件在LogisticsCenter.loadRouterMap中
     * 插入的register调用相同），这样不依赖运行时扫描dex也能找到页面和服务。
     */
    public static synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        registerRouteTables();
        ARouter.init(application);
        initialized = true;
    }

    private static void registerRouteTables() {
        Method register;
        try {
            register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
        } catch (Exception e) {
            // If reflection fails, nothing is registered here and init still goes on to call
            // ARouter.init.
            Log.w(TAG, "LogisticsCenter.register not found, route tables are left to ARouter's scan", e);
            return;
        }
        for (String module : MODULES) {
            for (String suffix : GROUP_SUFFIXES) {
                // Built only from ARouter's own naming constants, so the name matches the
                // generated class for this suffix and module.
                String className = Consts.ROUTE_ROOT_PAKCAGE + Consts.DOT + Consts.SDK_NAME
                        + Consts.SEPARATOR + suffix + Consts.SEPARATOR + module;
                // 模块没有拦截器或服务时不会生成对应的类
                if (!classExists(className)) {
                    continue;
                }
                try {
                    register.invoke(null, className);
                } catch (Exception e) {
                    // A failure for one class is logged, and the loop carries on with the
                    // remaining names.
                    Log.w(TAG, "register route table failed: " + className, e);
                }
            }
        }
    }

    private static boolean classExists(String className) {
        try {
            // initialize=false checks that the class is present without running its static
            // initializer.
            Class.forName(className, false, Navigator.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 按 @Route 的path构建跳转，调用方接着设置参数并navigation()。
     */
    public Postcard build(String path) {
        return ARouter.getInstance().build(path);
    }

    /**
     * 按服务接口查找服务，没有注册时返回null。
     */
    public <T> T getService(Class<? extends T> service) {
        return ARouter.getInstance().navigation(service);
    }

    /**
     * 与getService相同，但服务必须存在，没有注册时抛出IllegalStateException。
     */
    public <T> T create(Class<? extends T> service) {
        T instance = getService(service);
        if (instance == null) {
            throw new IllegalStateException("no service registered for " + service.getName());
        }
        return instance;
    }
}
