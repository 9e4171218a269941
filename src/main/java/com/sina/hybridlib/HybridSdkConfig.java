/*
 * Holds process-wide static configuration for the hybrid library: the implementation classes for
 * IZipRes and IZipResPatch, and an optional ZipResListener callback. init must run first. It
 * stores both classes, sets up HybridFileManager with the HttpManager singleton and the debug
 * flag, then starts the QbSdk X5 environment with the application context. The getters for the two
 * classes throw NullPointerException until init has stored them. The callback stays null until
 * setCallback is called.
 */
package com.sina.hybridlib;

import android.content.Context;
import android.util.Log;

import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.bean.IZipResPatch;
import com.sina.hybridlib.manager.ZipResListener;
import com.sina.hybridlib.manager.HybridFileManager;
import com.sina.http.HttpManager;
import com.tencent.smtt.sdk.QbSdk;

/**
 * hybrid的初始化类，提供静态方法
 */
public final class HybridSdkConfig {

    private static Class<? extends IZipRes> zipResClass;
    private static Class<? extends IZipResPatch> zipResPatchClass;

    private static ZipResListener callback;

    /**
     * 初始化sdk
     */
    public static void init(Class<? extends IZipRes> mZipResClass, Class<? extends IZipResPatch> mZipResPatchClass, Context context, boolean isDebug) {

        // Both classes are checked before any field is written, so a rejected call leaves
        // previously stored values as they were.
        if (mZipResClass == null || mZipResPatchClass == null) {
            throw new NullPointerException("Please init params mZipResClass and mZipResPatchClass, them must be not null!!!");
        }

        zipResClass = mZipResClass;
        zipResPatchClass = mZipResPatchClass;

        // HybridFileManager is set up before the X5 environment starts; it gets the context
        // exactly as passed, while the X5 call gets the application context.
        HybridFileManager.getInstance().init(context, HttpManager.getInstance(), isDebug);

        HybridSdkConfig.initX5Environment(context.getApplicationContext());

    }

    /**
     * 获取回调类对象
     *
     * @return 回调类对象
     */
    public static ZipResListener getCallback() {
        return callback;
    }

    /**
     * 设置回调类
     *
     * @param callback 回调类
     */
    public static void setCallback(ZipResListener callback) {
        HybridSdkConfig.callback = callback;
    }

    /**
     * 获取 IZipRes 的实现类
     *
     * @return IZipRes 的实现类
     */
    public static Class<? extends IZipRes> getZipResClass() {
        if (zipResClass == null) {
            throw new NullPointerException("mZipResClass is null , HybridSdkConfig.config() wasn't called before this method.!!!");
        }
        return zipResClass;
    }

    public static Class<? extends IZipResPatch> getZipResPatchClass() {
        if (zipResPatchClass == null) {
            throw new NullPointerException("mZipResPatchClass is null , HybridSdkConfig.config() wasn't called before this method.!!!");
        }
        return zipResPatchClass;
    }

    /**
     * 初始化QbSdk
     */
    private static void initX5Environment(Context context){
        // The pre-init callback only logs whether the X5 view core was used; onCoreInitFinished
        // does nothing.
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }
            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.i("HybridSdkConfig","initQbSdk onViewInitFinished is " + isX5);
            }
        });
    }
}
