/*
 * Lazily builds one shared AppCommonSettings bound to the application context and a fixed
 * preferences name. The volatile field and the second null check inside the lock keep concurrent
 * first calls from building two instances.
 */
package cn.com.garmetra.lib.base.storage;

import cn.com.garmetra.lib.base.app.AppContext;

public class AppCommonSettingsHolder {

    private static volatile AppCommonSettings instance;

    public static AppCommonSettings getInstance() {
        if (instance == null) {
            synchronized (AppCommonSettingsHolder.class) {
                if (instance == null) {
                    instance = new AppCommonSettings(AppContext.getAppContext(),
                            getSettingsName());
                }
            }
        }
        return instance;
    }

    private static String getSettingsName() {
        return "BIUBIU_APPLICATION_COMMOM_SETTING";
    }

}
