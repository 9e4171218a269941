/*
 * Keeps one channel string under the key OLD_CHWM in the private APP_COMMON preferences.
 * getOldChannel seeds that key with AppConfig.channel only when AppVersionChecker.isVersionChanged
 * returns true and nothing is stored yet, then reads it back. saveOldChannel overwrites it
 * outright. With a null context the writers do nothing and the reader returns an empty string.
 */
package cn.com.garmetra.lib.base.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.garmetra.lib.config.AppConfig;

import com.sn.lib.utils.AppVersionChecker;

/**
 * 记录并管理新老版本渠道变化缓存
 */
public class ChannelCache {

    public static String getOldChannel(Context context) {
        Context app = context.getApplicationContext();
        if (AppVersionChecker.isVersionChanged(app)) {
            saveDefaultChannel(app);
        }
        return readOldChannel(app);
    }

    public static void saveOldChannel(Context context, String chwm) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("APP_COMMON", Context.MODE_PRIVATE).edit().putString("OLD_CHWM", chwm)
                .apply();
    }

    /**
     * 将内置渠道写入缓存 只写入一次
     */
    private static void saveDefaultChannel(Context context) {
        if (context == null) {
            return;
        }
        // Any stored value wins, so a channel saved earlier survives later version changes.
        if (!TextUtils.isEmpty(readOldChannel(context))) { // 已经有缓存了不需保存默认渠道
            return;
        }
        context.getSharedPreferences("APP_COMMON", Context.MODE_PRIVATE).edit().putString("OLD_CHWM",
                AppConfig.channel).apply();
    }

    private static String readOldChannel(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("APP_COMMON", Context.MODE_PRIVATE).getString("OLD_CHWM", "");
    }
}
