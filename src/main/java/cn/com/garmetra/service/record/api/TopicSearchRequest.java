/*
 * Builds the topic search request, whose response is parsed into SearchTopticBean. buildQuery adds
 * the keyword and the current auth credentials from RequestParams. Unlike the user search, it
 * sends no cursor, so there is no paging parameter.
 */
package cn.com.garmetra.service.record.api;

import cn.com.garmetra.lib.base.bean.SearchTopticBean;
import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.config.params.RequestParams;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class TopicSearchRequest extends BaseApi<SearchTopticBean> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public TopicSearchRequest() {
        super(SearchTopticBean.class);
        setRequestMethod(1);
    }

    @Override
    public String getPath() {
        return "v1/topic/search";
    }

    public void buildQuery(String keyword) {
        if (PatchProxy.proxy(new Object[]{keyword}, this, changeQuickRedirect, false, 3659, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The keyword is added as given, with no trimming or emptiness check.
        addParam("keyword", keyword);
        addParam("authUid", RequestParams.getInstance().getAuthUid());
        addParam("authToken", RequestParams.getInstance().getAuthToken());
    }
}
