/*
 * Event object typed to OnDownloadApkBean data. It can be built from the action alone or with
 * data, and both are forwarded to AbsOnAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDownloadApkBean;

public class OnSystemDownloadApkAction extends AbsOnAction<OnDownloadApkBean> {

    public OnSystemDownloadApkAction(@NonNull String action) {
        super(action);
    }

    public OnSystemDownloadApkAction(@NonNull String action, OnDownloadApkBean data) {
        super(action, data);
    }
}
