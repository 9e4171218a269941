/*
 * Builds the user search request, parsed into UserSearchBean. addUserSearchParams supplies the
 * keyword, a paging cursor, and the auth uid and token, which are read from RequestParams each
 * time it is called.
 */
package cn.com.garmetra.service.record.api;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.service.record.bean.UserSearchBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class UserSearchRequest extends BaseApi<UserSearchBean> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public UserSearchRequest() {
        super(UserSearchBean.class);
        setRequestMethod(1);
    }

    @Override
    public String getPath() {
        return "v1/user/search";
    }

    public void addUserSearchParams(String keyword, String cursor) {
        if (!PatchProxy.proxy(new Object[]{keyword, cursor}, this, changeQuickRedirect, false, 3660, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            addParam("keyword", keyword);
            addParam("cursor", cursor);
            // Credentials are read when params are added, so a login change after this call is not
            // reflected in this request.
            addParam("authUid", RequestParams.getInstance().getAuthUid());
            addParam("authToken", RequestParams.getInstance().getAuthToken());
        }
    }
}
