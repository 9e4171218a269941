/*
 * Runs the push service check again each time the system broadcasts a connectivity change, so the
 * check is repeated whenever the network state changes.
 */
package cn.com.garmetra.service.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.garmetra.service.push.core.SinaPushManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.snbaselib.SNTextUtils;

public class ConnectivityReceiver extends BroadcastReceiver {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and empty or other actions are ignored. The emptiness guard runs before
        // equals, so a null action never reaches the equals call.
        if (!PatchProxy.proxy(new Object[]{context, intent}, this, changeQuickRedirect, false, 3621, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupported && intent != null && !SNTextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            SinaPushManager.getInstance().checkPushService();
        }
    }
}
