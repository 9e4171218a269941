/*
 * Action with no fields of its own; the given action type goes straight to AbsOnAction, and that
 * string alone sets it apart.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

/**
 * 用户登录状态错误
 */
public class OnUserLoginStatusErrorAction extends AbsOnAction {

    public OnUserLoginStatusErrorAction(@NonNull String actionType) {
        super(actionType);
    }

}
