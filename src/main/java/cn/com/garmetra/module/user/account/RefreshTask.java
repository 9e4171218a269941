/*
 * Runnable that carries an AccountManager and a force flag so refreshUser(force) can run later on
 * the UserManager executor; both fields must be set before run.
 */
package cn.com.garmetra.module.user.account;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class RefreshTask implements Runnable {

    public static ChangeQuickRedirect patchRedirect;
    AccountManager manager;
    boolean force;

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3028, new Class[0], void.class).isSupported) {
            return;
        }
        manager.refreshUser(force);
    }
}
