/*
 * Delivers badge-update intents to every broadcast receiver that can handle them, as one explicit
 * copy per receiver. sendBadgeIntent prefers a shared badge-count action on Android O and later,
 * and falls back to the caller's intent when nothing receives that action.
 */
package com.sina.shortcutbadger.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.sina.shortcutbadger.ShortcutBadgeException;

import java.util.Collections;
import java.util.List;

public class BroadcastUtils {

    public static void broadcastIntent(Context context, Intent intent)
            throws ShortcutBadgeException {
        List<ResolveInfo> receivers = queryReceivers(context, intent);
        // No receiver means no launcher can show the badge, so this is reported as a failure
        // rather than silently dropped.
        if (receivers.size() == 0) {
            throw new ShortcutBadgeException("unable to resolve intent: " + intent.toString());
        }
        for (ResolveInfo info : receivers) {
            Intent explicitIntent = new Intent(intent);
            if (info != null) {
                // Each copy is limited to the receiver's package, giving one targeted broadcast
                // per matching receiver.
                explicitIntent.setPackage(info.resolvePackageName);
                context.sendBroadcast(explicitIntent);
            }
        }
    }

    public static List<ResolveInfo> queryReceivers(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
        // Turns a null result into an empty list so callers can check size without a null test.
        if (receivers == null) {
            receivers = Collections.emptyList();
        }
        return receivers;
    }

    public static void sendBadgeIntent(Context context, Intent intent) throws ShortcutBadgeException {

        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent badgeIntent = new Intent(intent);
            badgeIntent.setAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");
            try {
                broadcastIntent(context, badgeIntent);
                success = true;
            } catch (ShortcutBadgeException ex) {
                // fall back to the original intent below
            }
        }

        if (success) {
            return;
        }
        // Reached before O, or when the O-style action found no receiver, and its exception
        // propagates to the caller.
        broadcastIntent(context, intent);
    }
}
