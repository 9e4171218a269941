/*
 * Clears the message database when a login succeeds. A lazily created singleton, guarded by
 * double-checked locking on a volatile field, receives OnUserLoginAction on the main thread as an
 * EventBus subscriber. It calls MessageDbManager.reset only for successful logins, and its
 * initializer hooks do nothing.
 */
package cn.com.garmetra.service.message.init;

import cn.com.garmetra.lib.base.action.on.OnUserLoginAction;
import cn.com.garmetra.lib.base.app.BaseInitializer;
import cn.com.garmetra.service.message.store.db.MessageDbManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginListener extends BaseInitializer {
    public static ChangeQuickRedirect changeQuickRedirect;
    private volatile static LoginListener instance;

    public static LoginListener getInstance() {
        // When PatchProxy reports the call as supported, its result is returned in place of the
        // singleton logic below.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3491, new Class[0],
                LoginListener.class);
        if (result.isSupported) {
            return (LoginListener) result.result;
        }
        // The unlocked check keeps later calls free of locking. The second check inside the lock
        // stops two threads that both saw null from building two instances, and volatile makes the
        // finished object visible to other threads.
        if (instance == null) {
            synchronized (LoginListener.class) {
                if (instance == null) {
                    instance = new LoginListener();
                }
            }
        }
        return instance;
    }

    @Override
    public void initCore() {

    }

    @Override
    public void initExtras() {
    }

    /**
     * 登陆回调
     * @param action 登陆结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogAction(OnUserLoginAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 3492,
                new Class[]{OnUserLoginAction.class}, void.class).isSupported) {
            return;
        }
        // A failed login leaves the database as it is.
        if (action.isSuccess()) {
            MessageDbManager.reset();
        }
    }
}
