/*
 * Presenter for the tabbed main view that listens on the main thread for logout, upload-start and
 * draft-save actions. It answers each one by selecting a tab through MainView.
 */
package cn.com.garmetra.module.homepage.presenter;

import cn.com.garmetra.lib.base.action.on.OnSaveDraftAction;
import cn.com.garmetra.lib.base.action.on.OnUserLogoutAction;
import cn.com.garmetra.lib.base.action.on.OnVideoUploadAction;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.homepage.view.MainView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPresenter extends BaseBiuBiuPresenter<MainView> {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserLogoutAction onUserLogoutAction) {
        if (onUserLogoutAction == null) {
            return;
        }
        // A failed logout leaves the current tab as it is; only a successful one returns to home.
        if (onUserLogoutAction.isError()) {
            return;
        }
        view.selectHomeTab();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoUpload(OnVideoUploadAction onVideoUploadAction) {
        if (onVideoUploadAction != null
                && onVideoUploadAction.getType() == "TYPE_VIDOE_UPLOAD_START") {
            view.selectHomeTab();
        }
    }

    /**
     * 保存草稿箱成功的响应
     *
     * @param onSaveDraftAction
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void OnSaveDraftSuccess(OnSaveDraftAction onSaveDraftAction){
        // Only the MAIN_PAGE type that HomePresenter re-dispatches selects the mine tab; the
        // earlier HOME_PAGE type of the same action is ignored here.
        if (onSaveDraftAction!=null&&onSaveDraftAction.getType()== "TYPE_SAVE_DRAFT_CHNAGE_MAIN_PAGE"){
            view.selectMineTab();
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }
}
