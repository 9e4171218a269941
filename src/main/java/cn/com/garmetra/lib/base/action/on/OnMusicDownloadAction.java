/*
 * Event object for OnMusicDownloadBean data that can only be created through the static newAction
 * factory, because the constructor is private. newAction first offers the call to the Robust
 * PatchProxy through the static changeQuickRedirect hook and returns the proxy's result when the
 * proxy reports the call as supported. Otherwise it builds a new instance from the same three
 * arguments.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnMusicDownloadBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * @ClassName OnMusicDownloadAction
 * @Description 音乐下载成功/失败/下载中GOSU传递
 */
public class OnMusicDownloadAction extends AbsOnAction<OnMusicDownloadBean> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnMusicDownloadAction newAction(@NonNull String action, @NonNull String subAction, OnMusicDownloadBean downloadBean) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{action, subAction, downloadBean}, null, changeQuickRedirect, true, 39,
                new Class[]{String.class, String.class, OnMusicDownloadBean.class}, OnMusicDownloadAction.class);
        if (result.isSupported) {
            return (OnMusicDownloadAction) result.result;
        }
        return new OnMusicDownloadAction(action, subAction, downloadBean);
    }

    private OnMusicDownloadAction(@NonNull String action, @NonNull String subAction, OnMusicDownloadBean downloadBean) {
        super(action, subAction, downloadBean);
    }
}
