/*
 * Describes the ban status query: a BaseApi yielding ChatDetailBean that sends tuid as a param to
 * v1/chat/banStatus with method code 0.
 */
package cn.com.garmetra.service.message.api;

import cn.com.garmetra.lib.base.bean.message.ChatDetailBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class ChatDetailRequest extends BaseApi<ChatDetailBean> {

    public ChatDetailRequest(String tuid) {
        super(ChatDetailBean.class);

        setMethod(0);
        addParam("tuid", tuid);
    }

    @Override
    public String getPath() {
        return "v1/chat/banStatus";
    }
}
