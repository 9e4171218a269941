/*
 * Chat-detail action typed to ChatDetailBean. The name-only and name-plus-data constructors use
 * type TYPE_ON, while the three-argument form lets the caller choose the type.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.message.ChatDetailBean;

public class OnChatDetailAction extends AbsOnAction<ChatDetailBean> {
    public OnChatDetailAction(@NonNull String name) {
        super(name);
    }

    public OnChatDetailAction(@NonNull String name, ChatDetailBean baseModel) {
        super(name, baseModel);
    }

    public OnChatDetailAction(@NonNull String name, @NonNull String type, ChatDetailBean baseModel) {
        super(name, type, baseModel);
    }
}
