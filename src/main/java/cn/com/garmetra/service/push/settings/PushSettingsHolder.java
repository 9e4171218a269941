/*
 * Lazily creates one PushSettings on the application context with the file BIUBIU_PUSH_SETTING,
 * using double-checked locking on a volatile field so that concurrent callers share it.
 */
package cn.com.garmetra.service.push.settings;

import cn.com.garmetra.lib.base.app.AppContext;

public class PushSettingsHolder {

    private static volatile PushSettings instance;

    public static PushSettings getInstance() {
        if (instance == null) {
            synchronized (PushSettingsHolder.class) {
                if (instance == null) {
                    instance = new PushSettings(AppContext.getContext(), getSettingsFileName());
                }
            }
        }
        return instance;
    }

    private static String getSettingsFileName() {
        //"文件名字，尽量带上自己的业务类名做个区分"
        return "BIUBIU_PUSH_SETTING";
    }

}
