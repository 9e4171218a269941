/*
 * Failed-send action carrying a ChatSendMessageFailBean. Its data is null when it is built from a
 * name alone, and its type is TYPE_ON unless the three-argument constructor supplies another.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.message.ChatSendMessageFailBean;

public class OnChatSendMessageFailAction extends AbsOnAction<ChatSendMessageFailBean> {
    public OnChatSendMessageFailAction(@NonNull String name) {
        super(name);
    }

    public OnChatSendMessageFailAction(@NonNull String name, ChatSendMessageFailBean chatSendMessageBean) {
        super(name, chatSendMessageBean);
    }

    public OnChatSendMessageFailAction(@NonNull String name, @NonNull String type, ChatSendMessageFailBean chatSendMessageBean) {
        super(name, type, chatSendMessageBean);
    }
}
