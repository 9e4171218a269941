/*
 * Sets the badge by calling the launcher content provider's "change_badge" method with a Bundle
 * holding the package, the class and the count. Any failure of that call is rethrown as
 * ShortcutBadgeException.
 */
package com.sina.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.sina.shortcutbadger.Badger;
import com.sina.shortcutbadger.ShortcutBadgeException;

import java.util.Arrays;
import java.util.List;

/**
 * Launchers that take the badge through their content provider's "change_badge" call.
 */
public class LauncherBadger implements Badger {

    private static final Uri BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    @Override
    public void setBadgeCount(Context context, ComponentName componentName, int badgeCount)
            throws ShortcutBadgeException {
        Bundle extra = new Bundle();
        // The package comes from the calling context, while only the class name comes from
        // componentName.
        extra.putString("package", context.getPackageName());
        extra.putString("class", componentName.getClassName());
        extra.putInt("badgenumber", badgeCount);
        try {
            context.getContentResolver().call(BADGE_URI, "change_badge", null, extra);
        } catch (Exception e) {
            throw new ShortcutBadgeException("unable to set badge: " + e.getMessage());
        }
    }

    @Override
    public List<String> getSupportedLaunchers() {
        return Arrays.asList("com.huawei.android.launcher");
    }
}
