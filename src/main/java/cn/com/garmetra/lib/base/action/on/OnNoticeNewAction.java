/*
 * Event object typed to OnNoticeNewBean data. Its three constructors forward the action, an
 * optional subAction and optional data to AbsOnAction and keep no state of their own.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnNoticeNewBean;

/**
 * @ClassName OnNoticeNewAction
 */
public class OnNoticeNewAction extends AbsOnAction<OnNoticeNewBean> {
    public OnNoticeNewAction(@NonNull String action) {
        super(action);
    }

    public OnNoticeNewAction(@NonNull String action, @NonNull String subAction, OnNoticeNewBean data) {
        super(action, subAction, data);
    }

    public OnNoticeNewAction(@NonNull String action, OnNoticeNewBean data) {
        super(action, data);
    }

}
