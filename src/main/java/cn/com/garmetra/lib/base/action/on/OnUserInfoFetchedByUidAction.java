/*
 * Action with an isFromLogin flag that stays false until setFromLogin is called; the action type
 * string goes to AbsOnAction unchanged.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

public class OnUserInfoFetchedByUidAction extends AbsOnAction {

    private boolean isFromLogin;

    public boolean isFromLogin() {
        return isFromLogin;
    }

    public void setFromLogin(boolean fromLogin) {
        isFromLogin = fromLogin;
    }

    public OnUserInfoFetchedByUidAction(@NonNull String actionType) {
        super(actionType);
    }
}
