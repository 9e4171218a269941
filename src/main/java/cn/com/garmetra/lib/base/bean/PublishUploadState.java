/*
 * Keeps one process-wide flag marking whether a post is uploading; callers set it around an upload
 * and check it before starting another, which shows a toast while busy.
 */
package cn.com.garmetra.lib.base.bean;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.base.app.AppContext;

import com.sn.lib.utils.ToastUtils;

public class PublishUploadState {
    /**
     * Static, so every caller in the process shares the same value.
     */
    private static boolean sIsUploading = false;

    /**
     * 设置动态上传状态
     */
    public static void setIsUploading(boolean isUploading) {
        PublishUploadState.sIsUploading = isUploading;
    }

    /**
     * 检查当前是否上传动态，上传中时弹出提示
     */
    public static boolean checkIsUploading() {
        if (sIsUploading) {
            ToastUtils.show(AppContext.getInstance().getString(R.string.on_uploadIng_tips));
        }
        return sIsUploading;
    }
}
