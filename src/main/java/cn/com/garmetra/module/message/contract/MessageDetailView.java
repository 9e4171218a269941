/*
 * View contract for a screen that reloads its chat list for a given uid.
 */
package cn.com.garmetra.module.message.contract;

import com.sn.lib.mvp.MvpView;

public interface MessageDetailView extends MvpView {

    /**
     * 刷新聊天列表
     */
    void refreshChatList(String uid);
}
