/*
 * Describes the call to v1/video/search with keyword and cursor parameters and a VideoListDataBean
 * reply. Its constructor takes cursor first, unlike SearchGeneralRequest.
 */
package cn.com.garmetra.service.hb.request;

import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class VideoSearchRequest extends BaseApi<VideoListDataBean> {

    public VideoSearchRequest(String cursor, String keyword) {
        super(VideoListDataBean.class);
        addParam("keyword", keyword);
        addParam("cursor", cursor);
    }

    @Override
    public String getPath() {
        return "v1/video/search";
    }
}
