package com.sina.news.jscore;

import com.sina.news.event.center.bean.AppEvent;
import com.sina.snbaselib.JsonUtils;

/**
 * Calls into the running main script.
 */
public class SNJSCUtility {

    /**
     * Hands an app event to the script and returns its answer: a JSON object whose "data" list
     * holds the events to dispatch. Null when the core is off, no script runs or it gave no answer.
     */
    public static String sendApplicationEvent(AppEvent event) {
        if (!SNJsCore.isSwitchOn() || event == null) {
            return null;
        }
        SNJSRunner runner = SNJsCore.get().getRunner();
        if (runner == null) {
            return null;
        }
        return runner.sendJsEvent("AppJsEngine.sendApplicationEvent", JsonUtils.toJson(event));
    }
}
