/*
 * Handles a tap on a push notification. It clears the launcher badge count, starts the activity
 * whose Intent travels inside the broadcast, and then collapses the status bar.
 */
package cn.com.garmetra.service.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.garmetra.service.push.core.PushNotificationFactory;
import cn.com.garmetra.service.push.core.UnreadBadgePrefs;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.shortcutbadger.ShortcutBadger;

public class ClickNotificationReceiver extends BroadcastReceiver {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PatchProxy.proxy(new Object[]{context, intent}, this, changeQuickRedirect, false, 3620, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupported) {
            // The badge is reset only when the launcher supports badges and the stored unread
            // count is above zero.
            if (ShortcutBadger.isEnabled(context) && UnreadBadgePrefs.getUnreadCount(context) > 0) {
                UnreadBadgePrefs.setUnreadCount(context, 0);
                ShortcutBadger.resetCount(context);
            }
            try {
                // The target Intent comes from the "realIntent" extra. If that extra is missing or
                // the start throws, the exception is caught, and the finally block still collapses
                // the status bar.
                context.startActivity((Intent) intent.getParcelableExtra("realIntent"));
            } catch (Exception e) {
            } finally {
                PushNotificationFactory.collapseStatusBar();
            }
        }
    }
}
