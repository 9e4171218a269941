/*
 * Event object carrying OnUserInfoChangedBean data; its only constructor requires the action
 * string and the data.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnUserInfoChangedBean;

/**
 * @ClassName OnUserInfoChangedAction
 */
public class OnUserInfoChangedAction extends AbsOnAction<OnUserInfoChangedBean> {

    public OnUserInfoChangedAction(@NonNull String action, OnUserInfoChangedBean data) {
        super(action, data);
    }

}
