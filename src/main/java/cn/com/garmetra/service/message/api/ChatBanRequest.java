/*
 * Describes the chat ban call: a BaseApi yielding ChatBanBean that sends tuid and type as params
 * to v1/chat/ban with method code 0.
 */
package cn.com.garmetra.service.message.api;

import cn.com.garmetra.lib.base.bean.message.ChatBanBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class ChatBanRequest extends BaseApi<ChatBanBean> {

    public ChatBanRequest(String tuid, String type) {
        super(ChatBanBean.class);
        setMethod(0);

        addParam("tuid", tuid);
        addParam("type", type);
    }

    @Override
    public String getPath() {
        return "v1/chat/ban";
    }
}
