/*
 * Action with no fields of its own; it hands the given action type straight to AbsOnAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

/**
 * 发布简单Action
 */
public class OnVideoPublishAction extends AbsOnAction {

    public OnVideoPublishAction(@NonNull String actionType) {
        super(actionType);
    }

}
