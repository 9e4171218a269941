/*
 * Callbacks a chat screen implements so its presenter can push results to it: the current ban
 * status, a local flip of that status, and each sent message's success or failure along with a
 * resId string.
 */
package cn.com.garmetra.module.message.contract;

import cn.com.garmetra.lib.base.bean.message.ChatSendMessageBean;
import cn.com.garmetra.lib.base.bean.message.ChatSendMessageFailBean;

import com.sn.lib.mvp.MvpView;

public interface ChatView extends MvpView {

    /**
     * 显示封禁和解封的状态
     */
    void showBanStatus(String status);

    /**
     * 显示已发送的消息
     */
    void showSentMessage(ChatSendMessageBean item, String resId);

    /**
     * 展示发送失败的消息项
     */
    void showSendMessageFailure(ChatSendMessageFailBean bean, String resId);

    /**
     * 切换封禁和解封的状态
     */
    void toggleBanStatus();
}
