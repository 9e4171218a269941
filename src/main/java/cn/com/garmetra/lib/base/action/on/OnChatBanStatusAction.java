/*
 * Chat-ban status action whose data is a ChatBanBean, or null when it is built from the name
 * alone.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.message.ChatBanBean;

/**
 * Extends the raw AbsOnAction, so ChatBanBean is enforced only by these constructors' parameter
 * types.
 */
public class OnChatBanStatusAction extends AbsOnAction {
    public OnChatBanStatusAction(@NonNull String name) {
        super(name);
    }

    public OnChatBanStatusAction(@NonNull String name, ChatBanBean chatBanBean) {
        super(name, chatBanBean);
    }

    public OnChatBanStatusAction(@NonNull String name, @NonNull String type, ChatBanBean chatBanBean) {
        super(name, type, chatBanBean);
    }
}
