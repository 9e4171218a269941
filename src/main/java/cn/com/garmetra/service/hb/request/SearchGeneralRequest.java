/*
 * Describes the call to v1/search/general with keyword and cursor parameters and a
 * VideoListDataBean reply. Its constructor takes keyword first, the reverse of VideoSearchRequest.
 */
package cn.com.garmetra.service.hb.request;

import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class SearchGeneralRequest extends BaseApi<VideoListDataBean> {

    public SearchGeneralRequest(String keyword, String cursor) {
        super(VideoListDataBean.class);
        addParam("keyword", keyword);
        addParam("cursor", cursor);
    }

    @Override
    public String getPath() {
        return "v1/search/general";
    }
}
