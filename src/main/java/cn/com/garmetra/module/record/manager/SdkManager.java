/*
 * A lazily created process-wide singleton that plugs into the app lifecycle. getInstance first
 * checks the Robust redirect, then builds the single instance with double-checked locking.
 * onAttach stores the context, collectServices returns null, and every other lifecycle callback is
 * empty.
 */
package cn.com.garmetra.module.record.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.lifecycle.AppLifecycle;

import java.util.List;

public class SdkManager implements AppLifecycle {


    public static ChangeQuickRedirect changeQuickRedirect;


    private Context context;
    /**
     * volatile makes a thread that sees a non-null instance also see its finished construction,
     * which the unlocked first check depends on.
     */
    private static volatile SdkManager instance;

    public static SdkManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2109, new Class[0], SdkManager.class);
        if (result.isSupported) {
            return (SdkManager) result.result;
        }
        // The outer check skips locking once the instance exists; the inner check stops a second
        // instance when two threads pass the outer check together.
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        // The context stays null until this runs and is replaced on each later call.
        this.context = context;
    }

    @Override
    public List<Object> collectServices() {
        return null;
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


}
