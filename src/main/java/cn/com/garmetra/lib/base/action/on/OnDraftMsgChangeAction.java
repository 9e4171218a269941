/*
 * Draft-message change action typed to OnDraftMsgChangeBean. Both constructors use type TYPE_ON;
 * the name-only form leaves the data null.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDraftMsgChangeBean;

public class OnDraftMsgChangeAction extends AbsOnAction<OnDraftMsgChangeBean> {
    public OnDraftMsgChangeAction(@NonNull String name) {
        super(name);
    }

    public OnDraftMsgChangeAction(@NonNull String name, OnDraftMsgChangeBean onDraftMsgChangeBean) {
        super(name, onDraftMsgChangeBean);
    }
}
