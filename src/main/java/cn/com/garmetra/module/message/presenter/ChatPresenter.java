/*
 * Passes chat send requests and unsent-message lookups from the view to the message service, and
 * tags each call with this presenter's key. The three sendMessage overloads pick a different
 * service method by argument count. Every messageService call is skipped when that service could
 * not be resolved.
 */
package cn.com.garmetra.module.message.presenter;

import cn.com.garmetra.lib.base.action.on.OnChatDetailAction;
import cn.com.garmetra.lib.base.bean.message.ChatUnSendBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IMessageService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.message.contract.ChatSendView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatPresenter extends BaseBiuBiuPresenter<ChatSendView> {
    private IUserService userService = getService(IUserService.class);
    /**
     * Both services are resolved once, in field initializers that run when the presenter is
     * constructed.
     */
    private IMessageService messageService = getService(IMessageService.class);

    @Override
    public void attachView(ChatSendView chatSendView) {
        super.attachView(chatSendView);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnChatDetailAction action) {
    }

    public String getUserId() {
        return userService.getAuthUid();
    }

    /**
     * 发送视频消息
     */
    public void sendMessage(String testMessageId, String showMessage, String option) {
        if (messageService != null) {
            // Three arguments go to sendImageMessage; the four- and five-argument overloads below
            // go to resendMessage and sendMessage.
            messageService.sendImageMessage(getPresenterKey(), testMessageId, showMessage, option);
        }
    }

    /**
     * 发送音乐消息
     */
    public void sendMessage(String testMessageId, String showMessage, String image, String option) {
        if (messageService != null) {
            messageService
                .resendMessage(getPresenterKey(), testMessageId, showMessage, image, option);
        }
    }

    /**
     * 发送分享消息
     */
    public void sendMessage(String testMessageId, String showMessage, String image, String option, String link) {
        if (messageService != null) {
            messageService
                .sendMessage(getPresenterKey(), testMessageId, showMessage, image, option, link);
        }
    }

    /**
     * 获取未发送成功的消息列表
     */
    public List<ChatUnSendBean> getUnSendMessages(String uid) {
        if (messageService != null) {
            return messageService.getUnsentMessages(getPresenterKey(), uid);
        }
        // Callers get null, not an empty list, when the message service is unavailable.
        return null;
    }
}
