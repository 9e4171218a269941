/*
 * Music-download progress action carrying an OnDownloadMusicProgressBean. The type is TYPE_ON
 * unless the three-argument constructor is given another; neither form allows data to be omitted.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDownloadMusicProgressBean;

public class OnDownloadMusicProgressAction extends AbsOnAction<OnDownloadMusicProgressBean> {
    public OnDownloadMusicProgressAction(@NonNull String name, OnDownloadMusicProgressBean baseModel) {
        super(name, baseModel);
    }

    public OnDownloadMusicProgressAction(@NonNull String name, @NonNull String type, OnDownloadMusicProgressBean baseModel) {
        super(name, type, baseModel);
    }
}
