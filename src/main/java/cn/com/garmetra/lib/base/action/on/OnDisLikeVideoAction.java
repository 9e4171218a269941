/*
 * Video-dislike action built with a name and an OnDisLikeVideoBean, and always of type TYPE_ON.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDisLikeVideoBean;

public class OnDisLikeVideoAction extends AbsOnAction<OnDisLikeVideoBean> {
    public OnDisLikeVideoAction(@NonNull String name, OnDisLikeVideoBean baseModel) {
        super(name, baseModel);
    }
}
