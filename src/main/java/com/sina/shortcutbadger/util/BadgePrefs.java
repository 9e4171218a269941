/*
 * Persists whether badging worked in a multi-process shared preference, and isEnabled reports true
 * until setEnabled has stored a value.
 */
package com.sina.shortcutbadger.util;

import android.content.Context;

public class BadgePrefs {

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("is_add_badger_phone", Context.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean("is_show_badger_local", enabled)
                .apply();
    }

    /**
     * Defaults to true, so callers see badging as enabled before any attempt.
     */
    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences("is_add_badger_phone", Context.MODE_MULTI_PROCESS)
                .getBoolean("is_show_badger_local", true);
    }
}
