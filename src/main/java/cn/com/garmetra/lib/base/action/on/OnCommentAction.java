/*
 * Comment action typed to OnCommentBean. The one- and two-argument constructors use type TYPE_ON,
 * and the three-argument constructor accepts any type string.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnCommentBean;

public class OnCommentAction extends AbsOnAction<OnCommentBean> {
    public OnCommentAction(@NonNull String name) {
        super(name);
    }

    public OnCommentAction(@NonNull String name, OnCommentBean baseModel) {
        super(name, baseModel);
    }

    public OnCommentAction(@NonNull String name, @NonNull String type, OnCommentBean baseModel) {
        super(name, type, baseModel);
    }
}
