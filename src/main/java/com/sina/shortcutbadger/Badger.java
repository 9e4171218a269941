/*
 * Contract for a launcher-specific badge writer: sets a badge count for a component and lists the
 * launcher packages it handles.
 */
package com.sina.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {

    void setBadgeCount(Context context, ComponentName componentName, int badgeCount)
            throws ShortcutBadgeException;

    List<String> getSupportedLaunchers();
}
