/*
 * Music-download action built with a name and an OnDownloadMusicBean, and always of type TYPE_ON.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDownloadMusicBean;

public class OnDownloadMusicAction extends AbsOnAction<OnDownloadMusicBean> {
    public OnDownloadMusicAction(@NonNull String name, OnDownloadMusicBean baseModel) {
        super(name, baseModel);
    }
}
