/*
 * On each broadcast it receives, zeroes the stored unread count and clears the launcher badge.
 * This is the same badge-clearing step as the click receiver, but it launches nothing.
 */
package cn.com.garmetra.service.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.garmetra.service.push.core.UnreadBadgePrefs;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.shortcutbadger.ShortcutBadger;

public class RemoveNotificationReceiver extends BroadcastReceiver {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The stored count and the launcher badge are reset together so they stay in step. When
        // the count is already zero, or badges are disabled, nothing is touched.
        if (!PatchProxy.proxy(new Object[]{context, intent}, this, changeQuickRedirect, false, 3622, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupported && ShortcutBadger.isEnabled(context) && UnreadBadgePrefs.getUnreadCount(context) > 0) {
            UnreadBadgePrefs.setUnreadCount(context, 0);
            ShortcutBadger.resetCount(context);
        }
    }
}
