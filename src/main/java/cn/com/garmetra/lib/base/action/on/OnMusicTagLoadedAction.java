/*
 * Event built from an action string alone; it extends AbsOnAction raw, so no payload type is
 * fixed.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

/**
 * @ClassName OnMusicTagLoadedAction
 */
public class OnMusicTagLoadedAction extends AbsOnAction {

    public OnMusicTagLoadedAction(@NonNull String action) {
        super(action);
    }
}
