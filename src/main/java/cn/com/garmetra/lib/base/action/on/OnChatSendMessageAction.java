/*
 * Sent-message action carrying a ChatSendMessageBean. The name-only form leaves data null, and
 * every form but the three-argument one uses the TYPE_ON type.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.message.ChatSendMessageBean;

public class OnChatSendMessageAction extends AbsOnAction<ChatSendMessageBean> {
    public OnChatSendMessageAction(@NonNull String name) {
        super(name);
    }

    public OnChatSendMessageAction(@NonNull String name, ChatSendMessageBean chatSendMessageBean) {
        super(name, chatSendMessageBean);
    }

    public OnChatSendMessageAction(@NonNull String name, @NonNull String type, ChatSendMessageBean chatSendMessageBean) {
        super(name, type, chatSendMessageBean);
    }
}
