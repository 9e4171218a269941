/*
 * Action with no fields of its own; only the action type string passed to AbsOnAction identifies
 * it.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

public class OnUserLogoutAction extends AbsOnAction {

    public OnUserLogoutAction(@NonNull String actionType) {
        super(actionType);
    }

}
