/*
 * Preferences store for per-user settings; it adds nothing beyond the base class and its file
 * name.
 */
package cn.com.garmetra.service.user.storage;

import android.content.Context;

import com.common.lib.base.BasePreferences;

public class SettingPrefs extends BasePreferences {

    public SettingPrefs(Context context, String prefsName) {
        super(context, prefsName);
    }
}
