/*
 * Delete-music-key click action built with a name and an OnDeleteMusicKeyClickBean, and always of
 * type TYPE_ON.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDeleteMusicKeyClickBean;

public class OnDeleteMusicKeyClickAction extends AbsOnAction<OnDeleteMusicKeyClickBean> {
    public OnDeleteMusicKeyClickAction(@NonNull String name, OnDeleteMusicKeyClickBean baseModel) {
        super(name, baseModel);
    }
}
