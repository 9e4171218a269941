/*
 * Listens on EventBus for chat-list refresh actions and, on the main thread, asks its view to
 * refresh the chat list for the uid the action carries.
 */
package cn.com.garmetra.module.message.presenter;

import cn.com.garmetra.lib.base.action.on.OnChatRefreshListAction;
import cn.com.garmetra.lib.base.bean.message.ChatRefreshListBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.message.contract.MessageDetailView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageDetailPresenter extends BaseBiuBiuPresenter<MessageDetailView> {
    @Override
    public void attachView(MessageDetailView view) {
        super.attachView(view);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnChatRefreshListAction action) {
        ChatRefreshListBean data = action.getData();
        // Both activities in this module build this action type on destroy: ChatActivity with the
        // chat target's uid, CommentDetailActivity with an empty string.
        String uid = data.getUid();
        view.refreshChatList(uid);
    }
}
