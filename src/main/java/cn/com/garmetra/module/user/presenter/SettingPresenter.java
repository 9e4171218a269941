/*
 * Backs the settings page: logout, cache clearing, version checks and opening the debug center.
 * Service calls carry the presenter key, and their results arrive as main-thread bus events that
 * update the view. Cache clearing runs on an AsyncTask.
 */
package cn.com.garmetra.module.user.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.com.garmetra.lib.base.action.on.OnSystemDownloadApkAction;
import cn.com.garmetra.lib.base.action.on.OnUserLogoutAction;
import cn.com.garmetra.lib.base.bean.on.OnDownloadApkBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.module.user.ui.activity.DebugAndConfigCenterActivity;
import cn.com.garmetra.module.user.view.SettingView;

import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingPresenter extends BaseBiuBiuPresenter<SettingView> {

    private ISystemService systemService = getService(ISystemService.class);
    private IUserService userService = getService(IUserService.class);

    public void logout() {
        userService.logout(getPresenterKey());
        // The toast shows as soon as the request is sent, before the logout event arrives.
        ToastUtils.show("退出登录成功");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserLogoutAction action) {
        String tagId = action.getTagId();
        LogUtils.debug("SettingPresenter", new Object[]{"onAction==type " + action.getType() + "  tagId== " + tagId});
        // Only a logout started with this presenter's key completes the page; tagId must not be
        // null here.
        if (tagId.equals(getPresenterKey())) {
            LogUtils.debug("SettingPresenter", new Object[]{"setting page request logout"});
            view.onLogoutComplete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSystemDownloadApkAction(OnSystemDownloadApkAction action) {
        // Called first on every result, so the finished state is reported whether or not a URL
        // follows.
        view.onApkDownloadFinished();
        if (action.isSuccess()) {
            OnDownloadApkBean data = action.getData();
            if (data != null) {
                view.showDownloadDialog(data.getUrl());
                return;
            }
        }
        // A failure or missing data still opens the dialog, with a null URL.
        view.showDownloadDialog(null);
    }

    public void clearCache() {

        new AsyncTask<Object, Object, Object>() {

            @Override
            public Object doInBackground(Object... params) {
                boolean delete = FileUtils.deleteFile(StorageDirs.getCacheDir());

                // Done after the delete, so the delete cannot remove whatever this call sets up.
                recreateVideoCacheDir();

                LogUtils.debug("SettingPresenter", new Object[]{"clearCache  delete== " + delete});
                // A failed delete is only logged; onPostExecute still tells the view the cache was
                // cleared.
                if (!delete) {
                    LogUtils.debugMessage("clear cache failed !!!!!");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The page may be gone by the time the task finishes.
                if (view != null) {
                    view.onCacheCleared();
                }
            }

        }.execute(null, null, null);
    }

    private void recreateVideoCacheDir() {
        // Called only for its side effect; the returned directory is discarded.
        StorageDirs.getVideoCacheDir();
    }

    public void updateSettings() {
        systemService.checkLatestVersion(getPresenterKey(), false);
    }

    public void openDebugCenter() {
        // A missing view or a missing context ends the call without starting the activity.
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(view.getContext(), DebugAndConfigCenterActivity.class));
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
