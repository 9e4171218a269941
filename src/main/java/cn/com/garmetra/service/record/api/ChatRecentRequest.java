/*
 * Describes the recent-chat API call, whose response is parsed into AtChatRecentBean at a fixed
 * path. Callers add the target uid and a cursor. The auth uid and token are read from the
 * RequestParams singleton when addRecentChatParams runs, so it must be called after the login
 * state is in place.
 */
package cn.com.garmetra.service.record.api;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.service.record.bean.AtChatRecentBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ChatRecentRequest extends BaseApi<AtChatRecentBean> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public ChatRecentRequest() {
        super(AtChatRecentBean.class);
        // Request method code 0, whereas the other requests in this package use 1.
        setRequestMethod(0);
    }

    @Override
    public String getPath() {
        return "/v1/chat/recent";
    }

    public void addRecentChatParams(String tuid, String cursor) {
        if (!PatchProxy.proxy(new Object[]{tuid, cursor}, this, changeQuickRedirect, false, 3657, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            addParam("tuid", tuid);
            addParam("cursor", cursor);
            addParam("authUid", RequestParams.getInstance().getAuthUid());
            addParam("authToken", RequestParams.getInstance().getAuthToken());
        }
    }
}
