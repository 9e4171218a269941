/*
 * Download-progress action carrying an OnDownloadProgressBean. Its type is either TYPE_ON or,
 * through the three-argument constructor, one that the caller supplies.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDownloadProgressBean;

public class OnDownloadProgressAction extends AbsOnAction<OnDownloadProgressBean> {
    public OnDownloadProgressAction(@NonNull String name, OnDownloadProgressBean baseModel) {
        super(name, baseModel);
    }

    public OnDownloadProgressAction(@NonNull String name, @NonNull String type, OnDownloadProgressBean baseModel) {
        super(name, type, baseModel);
    }
}
