/*
 * Callbacks the settings presenter uses to report download, logout and cache results.
 */
package cn.com.garmetra.module.user.view;

import com.sn.lib.mvp.MvpView;

public interface SettingView extends MvpView {
    void showDownloadDialog(String url);

    void onLogoutComplete();

    void onCacheCleared();

    void onApkDownloadFinished();

}
