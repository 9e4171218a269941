/*
 * Base presenter that answers each draft-message request from the bus with the draft service's
 * current data, tagged with this presenter's view tag.
 */
package cn.com.garmetra.module.user.presenter;

import cn.com.garmetra.lib.base.action.on.OnReceiveDraftMsgAction;
import cn.com.garmetra.lib.base.action.on.OnRequestDraftMsgAction;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.listener.IDraftService;

import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.MvpView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DraftRequestPresenter<T extends MvpView> extends BaseBiuBiuPresenter<T> {

    private IDraftService draftService = getService(IDraftService.class);

    /**
     * Package-private, so only classes in this package can subclass or create it.
     */
    DraftRequestPresenter() {}

    /**
     * ASYNC mode runs this off both the posting thread and the main thread; the reply goes back as
     * a new posted event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAction(final OnRequestDraftMsgAction action) {

        ServiceRegistry.getInstance().post(new OnReceiveDraftMsgAction(view.getViewTag(), draftService.getDraftMsgChangeBean()));

    }


}
