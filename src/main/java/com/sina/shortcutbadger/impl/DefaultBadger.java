/*
 * Sets a launcher icon badge by broadcasting the count together with the target package and
 * activity class. The actual send is handed to BroadcastUtils.sendBadgeIntent, whose
 * ShortcutBadgeException passes straight to the caller. getSupportedLaunchers lists the launcher
 * packages this badger is meant for.
 */
package com.sina.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sina.shortcutbadger.Badger;
import com.sina.shortcutbadger.ShortcutBadgeException;
import com.sina.shortcutbadger.util.BroadcastUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Launchers that take the common BADGE_COUNT_UPDATE broadcast.
 */
public class DefaultBadger implements Badger {

    private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    private static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    private static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    @Override
    public void setBadgeCount(Context context, ComponentName componentName, int badgeCount)
            throws ShortcutBadgeException {
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(INTENT_EXTRA_BADGE_COUNT, badgeCount);
        // componentName must not be null. Its package and class tell the launcher whose icon
        // receives the count.
        intent.putExtra(INTENT_EXTRA_PACKAGENAME, componentName.getPackageName());
        intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, componentName.getClassName());
        // The count goes out unchanged; no range check is made here, so whatever the caller passes
        // is broadcast.
        BroadcastUtils.sendBadgeIntent(context, intent);
    }

    @Override
    public List<String> getSupportedLaunchers() {
        return Arrays.asList(
                "fr.neamar.kiss",
                "com.quaap.launchtime",
                "com.quaap.launchtime_official");
    }
}
