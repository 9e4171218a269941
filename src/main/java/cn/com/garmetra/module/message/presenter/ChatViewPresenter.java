/*
 * Turns incoming actions into ChatView updates and forwards ban-status requests to the message
 * service. loadChatDetail and updateBanStatus send requests keyed by this presenter. Separately,
 * EventBus delivers chat-detail, send-success, send-failure and ban-toggle actions on the main
 * thread. Each action is unpacked into a single view call.
 */
package cn.com.garmetra.module.message.presenter;

import cn.com.garmetra.lib.base.action.on.OnChatBanStatusAction;
import cn.com.garmetra.lib.base.action.on.OnChatDetailAction;
import cn.com.garmetra.lib.base.action.on.OnChatSendMessageAction;
import cn.com.garmetra.lib.base.action.on.OnChatSendMessageFailAction;
import cn.com.garmetra.lib.base.bean.message.ChatDetailBean;
import cn.com.garmetra.lib.base.bean.message.ChatSendMessageBean;
import cn.com.garmetra.lib.base.bean.message.ChatSendMessageFailBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IMessageService;
import cn.com.garmetra.module.message.contract.ChatView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatViewPresenter extends BaseBiuBiuPresenter<ChatView> {
    private IMessageService messageService = getService(IMessageService.class);

    @Override
    public void attachView(ChatView view) {
        super.attachView(view);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnChatDetailAction action) {
        ChatDetailBean data = action.getData();
        // The ban status is pushed only while a view is attached.
        if (view != null) {
            view.showBanStatus(data.getBanStatus());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnChatSendMessageAction action) {
        ChatSendMessageBean data = action.getData();
        // The action's type string is handed to the view unchanged, as resId.
        String resId = action.getType();
        view.showSentMessage(data, resId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnChatSendMessageFailAction action) {
        ChatSendMessageFailBean data = action.getData();
        String resId = action.getType();
        view.showSendMessageFailure(data, resId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnChatBanStatusAction action) {
        // No data from the action is used; the view flips the status it already stores.
        view.toggleBanStatus();
    }

    /**
     * 加载聊天详情
     */
    public void loadChatDetail(String uid) {
        if (messageService != null) {
            // Only the ban status for uid is requested here.
            messageService.fetchBanStatus(getPresenterKey(), uid);
        }
    }

    /**
     * 封禁和解封的状态更新
     */
    public void updateBanStatus(String uid, String status) {
        if (messageService != null) {
            // status is the value to apply, chosen by the caller; the view's stored status is not
            // changed by this call.
            messageService.updateBanStatus(getPresenterKey(), uid, status);
        }
    }

}
