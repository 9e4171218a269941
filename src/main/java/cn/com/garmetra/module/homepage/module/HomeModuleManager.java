/*
 * Keeps one shared instance, created lazily on first request, that receives app lifecycle
 * callbacks. Of those callbacks, only onAttach does anything: it keeps the base Context it is
 * handed, and every other hook is empty.
 */
package cn.com.garmetra.module.homepage.module;

import android.content.Context;
import android.content.res.Configuration;

import com.sina.sngrape.lifecycle.AppLifecycle;

import java.util.List;

public class HomeModuleManager implements AppLifecycle {
    /**
     * This is volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed object.
     */
    private volatile static HomeModuleManager instance;

    public static HomeModuleManager getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (HomeModuleManager.class) {
                if (instance == null) {
                    instance = new HomeModuleManager();
                }
            }
        }
        return instance;
    }

    private Context context;

    @Override
    public void onAttach(Context base) {
        context = base;
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public List<Object> collectServices() {
        return null;
    }
}
