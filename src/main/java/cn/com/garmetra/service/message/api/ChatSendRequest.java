/*
 * Describes the chat post call: a BaseApi yielding ChatSendMessageBean that puts content, img,
 * tuid and timestamp into the body rather than params, uses method code 1, and targets
 * v1/chat/post.
 */
package cn.com.garmetra.service.message.api;

import cn.com.garmetra.lib.base.bean.message.ChatSendMessageBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class ChatSendRequest extends BaseApi<ChatSendMessageBean> {

    public ChatSendRequest(String content, String img, String tuid, String timestamp) {
        super(ChatSendMessageBean.class);

        setMethod(1);
        addBody("content", content);
        addBody("img", img);
        addBody("tuid", tuid);
        addBody("timestamp", timestamp);
    }

    @Override
    public String getPath() {
        return "v1/chat/post";
    }
}
