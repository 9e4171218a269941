/*
 * Builds a follow feed request whose cursor string marks where the page starts, with
 * VideoListDataBean.class given as the response type.
 */
package cn.com.garmetra.service.play.request;

import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class FollowFeedRequest extends BaseApi<VideoListDataBean> {
    public FollowFeedRequest(String cursor) {
        super(VideoListDataBean.class);
        addParam("cursor", cursor);
    }
    @Override
    public String getPath() {
        return "v1/feed/follow";
    }
}
