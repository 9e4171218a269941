/*
 * Delete-key click action that must be built with a name and an OnDeleteKeyClickBean, with type
 * TYPE_ON.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDeleteKeyClickBean;

public class OnDeleteKeyClickAction extends AbsOnAction<OnDeleteKeyClickBean> {
    public OnDeleteKeyClickAction(@NonNull String name, OnDeleteKeyClickBean baseModel) {
        super(name, baseModel);
    }
}
