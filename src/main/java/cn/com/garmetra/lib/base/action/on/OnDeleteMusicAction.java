/*
 * Music-deletion action built with a name and an OnDeleteMusicBean, and always of type TYPE_ON.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDeleteMusicBean;

public class OnDeleteMusicAction extends AbsOnAction<OnDeleteMusicBean> {
    public OnDeleteMusicAction(@NonNull String name, OnDeleteMusicBean baseModel) {
        super(name, baseModel);
    }
}
