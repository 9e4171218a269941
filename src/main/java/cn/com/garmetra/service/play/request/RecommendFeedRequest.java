/*
 * Builds a recommend feed request that passes pullType through unchanged as a parameter, with
 * VideoListDataBean.class as the response type.
 */
package cn.com.garmetra.service.play.request;

import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class RecommendFeedRequest extends BaseApi<VideoListDataBean> {
    public RecommendFeedRequest(String pullType) {
        super(VideoListDataBean.class);
        addParam("pullType", pullType);
    }
    @Override
    public String getPath() {
        return "v1/feed/recommend";
    }
}
