/*
 * Image-download action typed to OnDownloadImageBean. Its data is null in the name-only form.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDownloadImageBean;

public class OnDownloadImageAction extends AbsOnAction<OnDownloadImageBean> {
    public OnDownloadImageAction(@NonNull String name) {
        super(name);
    }

    public OnDownloadImageAction(@NonNull String name, OnDownloadImageBean baseModel) {
        super(name, baseModel);
    }

    /**
     * This is the only constructor here that replaces the TYPE_ON default with a caller-chosen
     * type.
     */
    public OnDownloadImageAction(@NonNull String name, @NonNull String type, OnDownloadImageBean baseModel) {
        super(name, type, baseModel);
    }
}
