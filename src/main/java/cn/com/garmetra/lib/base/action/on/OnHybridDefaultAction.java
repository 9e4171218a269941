/*
 * Event object typed to OnHybridDefaultBean data. Its three constructors mirror the action-only,
 * action-plus-data and action-plus-subAction-plus-data forms of AbsOnAction and add no state of
 * their own.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnHybridDefaultBean;

public class OnHybridDefaultAction extends AbsOnAction<OnHybridDefaultBean> {

    public OnHybridDefaultAction(@NonNull String action) {
        super(action);
    }

    public OnHybridDefaultAction(@NonNull String action, @NonNull String subAction, OnHybridDefaultBean data) {
        super(action, subAction, data);
    }

    public OnHybridDefaultAction(@NonNull String action, OnHybridDefaultBean data) {
        super(action, data);
    }
}
