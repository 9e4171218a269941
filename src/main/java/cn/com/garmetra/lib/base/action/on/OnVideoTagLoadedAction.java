/*
 * Action with no fields of its own; it hands the given action type straight to AbsOnAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

/**
 * 标签接口加载完成通知
 */
public class OnVideoTagLoadedAction extends AbsOnAction {

    public OnVideoTagLoadedAction(@NonNull String actionType) {
        super(actionType);
    }

}
