/*
 * Base application-level ContextWrapper whose constructor does all setup. It stores the base
 * context in a static field for getAppContext, creates a Handler on the constructing thread's
 * looper and a background HandlerThread, registers a local broadcast receiver and a connectivity
 * receiver, and initializes CrashHandler. It then calls initData on the constructing thread and
 * posts loadData to the worker thread. Subclasses supply onLocalBroadcast, initData and loadData.
 */
package com.common.lib.appcompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;

import com.common.lib.crash.CrashHandler;
import com.common.lib.receiver.NetWorkChangeReceiver;

/**
 * 为了获得Application Context
 */
public abstract class BaseContextWrapper extends ContextWrapper {

    /**
     * 静态保存的context, 可从全局非UI环境获得
     */
    protected static Context appContext;

    private HandlerThread workThread = null;
    private Handler workHandler = null;

    //View线程回调
    private Handler mainHandler = null;
    public Handler getMainHandler() {
        return mainHandler;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 是否初始化完毕
     */
    private volatile boolean initialized = false;

    public BaseContextWrapper(Context base){
        super(base);

        // Static, so each new wrapper's base context replaces the one stored by any earlier
        // wrapper.
        appContext = base;
        mainHandler = new Handler();

        workThread = new HandlerThread("BiuBiu_WorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        registerReceivers();
        CrashHandler.getInstance().init(base);
        // initData runs inside this superclass constructor, before any subclass field
        // initializers, so it must not rely on those fields.
        initData();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                loadData();
                // Set only after loadData returns, and volatile so other threads see the change;
                // if loadData throws, this line is not reached.
                initialized = true;
            }
        });
    }

    private void registerReceivers(){

        // 注册本地广播
        IntentFilter filter = new IntentFilter("ACTION_LOCAL_STATE_CHANGED");
        // Passes to onLocalBroadcast only intents sent through LocalBroadcastManager with the
        // action ACTION_LOCAL_STATE_CHANGED.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLocalBroadcast(intent);
            }
        }, filter);

        NetWorkChangeReceiver netWorkChangeReceiver = new NetWorkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangeReceiver,intentFilter);

    }

    protected abstract void onLocalBroadcast(Intent intent);


    /**
     * 子类里添加自己的逻辑
     */
    protected abstract void initData();
    protected abstract void loadData();

    
}
