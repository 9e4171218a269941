/*
 * Builds the following-list request, parsed into AtFollowBean. It has the same shape as the other
 * record API requests: a fixed path plus one method that adds tuid and a paging cursor. That
 * method then adds the current auth uid and token, taken from RequestParams at call time.
 */
package cn.com.garmetra.service.record.api;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.service.record.bean.AtFollowBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class FollowingListRequest extends BaseApi<AtFollowBean> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public FollowingListRequest() {
        super(AtFollowBean.class);
        // Request method code 1, shared with the search and publish requests.
        setRequestMethod(1);
    }

    @Override
    public String getPath() {
        return "v1/user/following/list";
    }

    public void addFollowingParams(String tuid, String cursor) {
        if (!PatchProxy.proxy(new Object[]{tuid, cursor}, this, changeQuickRedirect, false, 3658, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            addParam("tuid", tuid);
            addParam("cursor", cursor);
            addParam("authUid", RequestParams.getInstance().getAuthUid());
            addParam("authToken", RequestParams.getInstance().getAuthToken());
        }
    }
}
