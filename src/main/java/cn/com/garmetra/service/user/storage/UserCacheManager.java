/*
 * Lazily creates and caches the two preference stores. The user store uses one fixed name shared
 * by every account. The settings store's name ends with the current auth uid, and ensureSettings
 * replaces the store whenever that name no longer matches.
 */
package cn.com.garmetra.service.user.storage;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.service.IUserService;

import com.sina.sngrape.router.Navigator;

public class UserCacheManager {

    /**
     * Both fields are volatile so the double-checked locking below sees a fully built store
     * without taking the lock.
     */
    private static volatile UserPrefs userPrefs;

    private static volatile SettingPrefs settingPrefs;

    public static void ensureSettings() {
        // The check is repeated inside the lock so two threads that both see a stale store create
        // only one replacement.
        if (isSettingsCurrent()) return;
        synchronized (UserCacheManager.class) {
            if (isSettingsCurrent()) return;
            settingPrefs = new SettingPrefs(AppContext.getContext(), getSettingsName());
        }
    }

    private static boolean isSettingsCurrent() {
        // Stale when missing or when the auth uid changed, for example a store for uid "12" once
        // the current uid is "34".
        return settingPrefs != null && settingPrefs.getPrefsName().equals(getSettingsName());
    }

    public static UserPrefs getUserPrefs() {
        if (userPrefs == null) {
            synchronized (UserCacheManager.class) {
                if (userPrefs == null) {
                    // Built once and never rebuilt, unlike the settings store.
                    userPrefs = new UserPrefs(AppContext.getContext(), getCommonSettingsName());
                }
            }
        }
        return userPrefs;
    }

    public static String getSettingsName() {
        // The name is rebuilt on every call from the user service's current auth uid, so it
        // changes after a login or logout.
        return "BIUBIU_USER_USER_SETTING" + Navigator.getInstance().getService(IUserService.class).getAuthUid();
    }

    private static String getCommonSettingsName() {
        return "BIUBIU_USER_COMMON_SETTING";
    }
}
