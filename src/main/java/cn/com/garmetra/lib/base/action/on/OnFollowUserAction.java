/*
 * Event object typed to OnFollowBean data. Each of its three constructors forwards straight to the
 * matching AbsOnAction constructor: action only, action with data, or action with subAction and
 * data.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnFollowBean;

public class OnFollowUserAction extends AbsOnAction<OnFollowBean> {

    public OnFollowUserAction(@NonNull String action) {
        super(action);
    }

    public OnFollowUserAction(@NonNull String action, @NonNull String subAction, OnFollowBean data) {
        super(action, subAction, data);
    }

    public OnFollowUserAction(@NonNull String action, OnFollowBean data) {
        super(action, data);
    }
}
