/*
 * Forwards the topic's user count from OnVideoTagAction events to its MessageCallback view through
 * showMessage. The events arrive on the main thread because isEventBusEnabled turns on EventBus
 * registration. In VideoTagActivity, that call updates the toolbar subtitle.
 */
package cn.com.garmetra.module.common.ui.presenter;

import cn.com.garmetra.lib.base.action.on.OnVideoTagAction;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.common.ui.contract.MessageCallback;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoTagPresenter extends BaseBiuBiuPresenter<MessageCallback> {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void attachView(MessageCallback view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1342, new Class[]{MessageCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        super.attachView(view);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnVideoTagAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 1343, new Class[]{OnVideoTagAction.class}, Void.TYPE).isSupported) {
            return;
        }
        // The count stays a string and is passed to the view without parsing.
        String num = action.getVideoTagUseUserNumber();
        view.showMessage(num);
    }


    @Override
    public boolean isEventBusEnabled() {
        // Required for onAction to receive events at all.
        return true;
    }
}
