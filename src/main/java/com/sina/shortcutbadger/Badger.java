package com.sina.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Implementations need a public no-argument constructor, because ShortcutBadger creates them by
 * reflection.
 */
public interface Badger {

    void setBadgeCount(Context paramContext, ComponentName paramComponentName, int paramInt)
            throws ShortcutBadgeException;

    List<String> getSupportedLaunchers();
}
