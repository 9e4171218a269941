/*
 * Shows an unread count on the app's launcher icon by picking a Badger implementation that matches
 * the current home app and reusing it afterwards. applyCount runs findBadger when no badger is
 * held yet, sends the count through the chosen badger, and stores in BadgePrefs whether that
 * worked, which isEnabled reads back. The badger and launcher component are static shared state,
 * written inside the synchronized entry points.
 */
package com.sina.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sina.shortcutbadger.impl.DefaultBadger;
import com.sina.shortcutbadger.impl.LauncherBadger;
import com.sina.shortcutbadger.util.BadgePrefs;

import java.util.LinkedList;
import java.util.List;

public final class ShortcutBadger {
    private static Badger badger;
    private static ComponentName launcher;
    /**
     * Tried in this order, and the first class whose supported launchers include the home package
     * wins, so LauncherBadger takes priority over DefaultBadger.
     */
    private static final List<Class<? extends Badger>> badgers;


    static {
        badgers = new LinkedList<>();
        badgers.add(LauncherBadger.class);
        badgers.add(DefaultBadger.class);
    }

    public static synchronized void applyCount(Context context, int count) {

        boolean support;
        // Detection repeats on each call until a badger is found, since a failed search leaves
        // badger null.
        if (badger == null)
            try {
                support = findBadger(context);
            } catch (Exception e) {
                e.printStackTrace();
                support = false;
            }
        else support = true;

        if (support)
            try {
                badger.setBadgeCount(context, launcher, count);
            } catch (Exception e) {
                e.printStackTrace();
                support = false;
            }

        // Stores false if detection or sending failed, otherwise true.
        BadgePrefs.setEnabled(context, support);
    }

    public static synchronized void resetCount(Context context) {
        applyCount(context, 0);
    }

    public static boolean isEnabled(Context context) {
        return BadgePrefs.isEnabled(context);
    }


    private static boolean findBadger(Context context)
            throws IllegalAccessException, InstantiationException {
        launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();

        Intent resolveIntent = new Intent("android.intent.action.MAIN");
        resolveIntent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(resolveIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // A resolver activity means no default home app is chosen, so there is no launcher to
        // match.
        if ((resolveInfo == null) || (resolveInfo.activityInfo.name.toLowerCase().contains("resolver")))
            return false;

        String currentHomePackage = resolveInfo.activityInfo.packageName;
        for (Class<? extends Badger> badgerClass : badgers) {
            Badger badge = badgerClass.newInstance();
            if ((badge != null) && (badge.getSupportedLaunchers().contains(currentHomePackage))) {
                badger = badge;
                break;
            }
        }
        return badger != null;
    }

}
