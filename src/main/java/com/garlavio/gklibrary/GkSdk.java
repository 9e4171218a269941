/*
 * Public entry point that forwards every call to the GkManager singleton: init hands over the
 * context and keyword history, the two setters register ids, setLaunchType passes a launch type to
 * dispatch, and getHitRes looks up one stored hit. getHitRes returns null for a null or empty id
 * without reaching GkManager.
 */
package com.garlavio.gklibrary;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.manager.GkManager;
import com.garlavio.gklibrary.manager.KeywordHistory;

public class GkSdk {

    private volatile static GkSdk instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see only a
     * fully built instance.
     */
    public static GkSdk getInstance(){
        if (instance == null){
            synchronized (GkSdk.class){
                if (instance == null){
                    instance = new GkSdk();
                }
            }
        }
        return instance;
    }

    public void init(@NonNull Context context, @NonNull KeywordHistory history){
        // A null argument only logs and returns, so GkManager.init is skipped.
        if (context == null || history == null){
            Log.d("GkSdk", "GkSdk sdk params is null");
            return;
        }
        GkManager.getInstance().init(context, history);
    }

    public void setGkIds(String... gkIds){
        GkManager.getInstance().addKeywords(gkIds);
    }

    public void setQeIds(String... qeIds){
        GkManager.getInstance().addExtraKeywords(qeIds);
    }

    public void setLaunchType(int launchType){
        GkManager.getInstance().dispatch(launchType);
    }

    @Nullable
    public GkItemBean.HitRes getHitRes(String id){
        if (TextUtils.isEmpty(id))return null;
        return GkManager.getInstance().getHitResult(id);
    }
}
