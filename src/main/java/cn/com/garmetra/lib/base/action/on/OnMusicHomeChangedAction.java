/*
 * Event built from an action string alone on the raw AbsOnAction type.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

/**
 * @ClassName OnMusicHomeChangedAction
 */
public class OnMusicHomeChangedAction extends AbsOnAction {

    public OnMusicHomeChangedAction(@NonNull String action) {
        super(action);
    }

}
