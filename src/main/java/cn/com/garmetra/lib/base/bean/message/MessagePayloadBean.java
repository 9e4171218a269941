/*
 * Wraps a single MessagePayloadListBean as the payload of a conversation; getList returns null
 * until setList has been called.
 */
package cn.com.garmetra.lib.base.bean.message;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * 会话payload
 * </p>
 *
 */
public class MessagePayloadBean {
    public static ChangeQuickRedirect changeQuickRedirect;
    private MessagePayloadListBean list;

    public MessagePayloadListBean getList() {
        return list;
    }

    public void setList(MessagePayloadListBean list) {
        this.list = list;
    }
}
