/*
 * Chat-list refresh action carrying a ChatRefreshListBean. Built from the name alone, it has null
 * data and type TYPE_ON; the three-argument constructor overrides that type.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.message.ChatRefreshListBean;

public class OnChatRefreshListAction extends AbsOnAction<ChatRefreshListBean> {
    public OnChatRefreshListAction(@NonNull String name) {
        super(name);
    }

    public OnChatRefreshListAction(@NonNull String name, ChatRefreshListBean chatRefreshListBean) {
        super(name, chatRefreshListBean);
    }

    public OnChatRefreshListAction(@NonNull String name, @NonNull String type, ChatRefreshListBean chatRefreshListBean) {
        super(name, type, chatRefreshListBean);
    }
}
