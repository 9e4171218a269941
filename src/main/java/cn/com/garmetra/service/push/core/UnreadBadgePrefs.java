/*
 * Keeps the unread badge count and the badge-visibility flag in one shared preferences file that
 * the notification factory reads.
 */
package cn.com.garmetra.service.push.core;

import android.content.Context;
import android.content.SharedPreferences;

public class UnreadBadgePrefs {

    public static final String BADGE_SHOW_ON_ONLINE = "is_show_badger_online";
    public static final String UNREAD_COUNT = "unread_num";
    private static final String UNREAD_PREF_FILE_NAME = "unread_meassge_nums";

    public static void setUnreadCount(Context context, int unreadCount)
    {
        // Every accessor opens the file with MODE_MULTI_PROCESS so values written in another
        // process are reloaded; apply writes asynchronously.
        SharedPreferences preferences = context.getSharedPreferences(UNREAD_PREF_FILE_NAME, Context.MODE_MULTI_PROCESS);
        preferences.edit().putInt(UNREAD_COUNT, unreadCount).apply();
    }

    public static int getUnreadCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(UNREAD_PREF_FILE_NAME, Context.MODE_MULTI_PROCESS);
        return preferences.getInt(UNREAD_COUNT, 0);
    }

    public static boolean isBadgeShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(UNREAD_PREF_FILE_NAME, Context.MODE_MULTI_PROCESS);
        // The visibility flag defaults to true when it was never stored, and the count defaults to
        // 0.
        return preferences.getBoolean(BADGE_SHOW_ON_ONLINE, true);
    }
}
