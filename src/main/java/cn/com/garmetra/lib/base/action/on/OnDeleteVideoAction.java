/*
 * Video-deletion action built with a name and an OnDeleteVideoBean, and always of type TYPE_ON.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDeleteVideoBean;

public class OnDeleteVideoAction extends AbsOnAction<OnDeleteVideoBean> {
    public OnDeleteVideoAction(@NonNull String name, OnDeleteVideoBean baseModel) {
        super(name, baseModel);
    }
}
