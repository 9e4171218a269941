/*
 * Video-download action built with a name and an OnDownloadVideoBean, and always of type TYPE_ON.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDownloadVideoBean;

public class OnDownloadVideoAction extends AbsOnAction<OnDownloadVideoBean> {
    public OnDownloadVideoAction(@NonNull String name, OnDownloadVideoBean baseModel) {
        super(name, baseModel);
    }
}
