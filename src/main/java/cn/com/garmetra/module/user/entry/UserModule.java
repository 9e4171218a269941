/*
 * Lifecycle entry point for the user module. onAttach stores the context and onStart passes it to
 * AccountManager.init, so onAttach must come first: with a null context, SinaAccountClient.init
 * fails on getApplicationContext. The other callbacks do nothing and collectServices returns null.
 * getInstance creates the module lazily with double-checked locking.
 */
package cn.com.garmetra.module.user.entry;

import android.content.Context;
import android.content.res.Configuration;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.lifecycle.AppLifecycle;

import java.util.List;

import cn.com.garmetra.module.user.account.AccountManager;

/**
 * Model类需要实现AppLifecycle接口
 */
public class UserModule implements AppLifecycle {

    public static ChangeQuickRedirect patchRedirect;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static UserModule instance;
    private Context context;

    public static UserModule getInstance() {
        // Static method, so the proxy gets a null receiver and the static flag set.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 3115, new Class[0], UserModule.class);
        if (result.isSupported) {
            return (UserModule) result.result;
        }
        if (instance == null) {
            synchronized (UserModule.class) {
                if (instance == null) {
                    instance = new UserModule();
                }
            }
        }

        return instance;
    }

    @Override
    public void onAttach(Context base) {
        context = base;
    }

    @Override
    public void onStart() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3116, new Class[0], void.class).isSupported) {
            return;
        }
        // Starts the account chain: SDK setup, listeners, bus registration and the first forced
        // user refresh.
        AccountManager.getInstance().init(context);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public List<Object> collectServices() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
