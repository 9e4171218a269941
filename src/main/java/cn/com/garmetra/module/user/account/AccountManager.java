/*
 * Tracks whether the stored user needs re-fetching and drives that fetch through the
 * SinaAccountClient singleton. init sets up the client and queues a forced RefreshTask on
 * UserManager. refreshUser checks login, then requests user info when forced or when the session
 * counts as expired, posting LoginStateEvent(false) if the request fails. The enabled flag and
 * lastRefreshTime are shared state: a forced refresh clears enabled and stamps the time, and
 * isSessionExpired compares against that stamp.
 */
package cn.com.garmetra.module.user.account;

import android.content.Context;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.module.user.account.event.LoginStateEvent;

import com.common.lib.bus.EventBusUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.user.sdk.ApiPerformer;
import com.sina.user.sdk.UserManager;

public class AccountManager {

    /**
     * Read by every PatchProxy.proxy call in this class; when it supports a call, the proxy's
     * result is returned and the method body is skipped.
     */
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Starts true and is only cleared by a forced refresh; while it is true, isSessionExpired
     * returns false whatever the time.
     */
    private boolean enabled = true;
    /**
     * Wall-clock milliseconds of the last request sent by refreshUser; stays 0 until the first
     * one.
     */
    private long lastRefreshTime;

    private SinaAccountClient sdk;
    private final Context appContext;

    /**
     * Runs once, through AccountHolder; the client it grabs has no UserManager until init runs, so
     * isLoggedIn and requestUserInfo need init first.
     */
    private AccountManager() {
        sdk = SinaAccountClient.getInstance();
        appContext = AppContext.getInstance();
    }

    public static AccountManager getInstance() {
        return AccountHolder.instance;
    }

    public void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 2984, new Class[]{Context.class}, void.class).isSupported) {
            return;
        }
        // init sdk
        sdk.init(context);
        // Refresh the stored user once the SDK has loaded it (queued on the SDK's thread after the load).
        RefreshTask task = new RefreshTask();
        task.manager = this;
        // Forcing makes the first refresh request user info without any expiry check.
        task.force = true;
        UserManager.getInstance().execute(task);
    }

    public boolean isLoggedIn() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3000, new Class[0], boolean.class);
        if (result.isSupported) {
            return (boolean) result.result;
        }
        return sdk.isLoggedIn();
    }

    public ApiPerformer requestUserInfo(int sinaType, ApiPerformer.ErrorCallback listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{sinaType, listener}, this, patchRedirect, false, 3016, new Class[]{int.class, ApiPerformer.ErrorCallback.class}, ApiPerformer.class);
        if (result.isSupported) {
            return (ApiPerformer) result.result;
        }
        return sdk.requestUserInfo(sinaType, listener);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public boolean isSessionExpired() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3025, new Class[0], boolean.class);
        if (result.isSupported) {
            return (boolean) result.result;
        }
        // Example: enabled false and last refresh at T; at T+31 min the gap is 1,860,000 ms >
        // 1,800,000, so true; at exactly T+30 min it is not greater, so false.
        return !getEnabled() &&
                System.currentTimeMillis() - getLastRefreshTime() > 30 * 60 * 1000;
    }

    public void refreshUser(boolean force) {
        if (PatchProxy.proxy(new Object[]{new Byte(force ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 3027, new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        // A logged-out user leaves both enabled and lastRefreshTime unchanged.
        if (!isLoggedIn()) {
            return;
        }
        if (force || isSessionExpired()) {
            // request user
            requestUserInfo(0, new ApiPerformer.ErrorCallback() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onError(String message) {
                    if (PatchProxy.proxy(new Object[]{
                            message}, this, patchRedirect, false, 3030, new Class[]{String.class}, void.class).isSupported) {
                        return;
                    }
                    // Only failures reach this bus; a successful fetch posts nothing from here.
                    EventBusUtils.post(new LoginStateEvent(false));
                }
            });
            // Flags are set after the request is submitted; a non-forced refresh leaves enabled
            // false and just restarts the 30-minute window.
            if (force) {
                setEnabled(false);
            }
            setLastRefreshTime(System.currentTimeMillis());
        }
    }

    /**
     * Holder class gives lazy, thread-safe creation through class initialization.
     */
    private static class AccountHolder {
        public static final AccountManager instance = new AccountManager();
    }

}
