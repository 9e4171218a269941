/*
 * Builds a "v1/video/play" request for one video id, with VideoItemBean.class given to the base
 * class as the response type.
 */
package cn.com.garmetra.service.play.request;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class PlayVideoRequest extends BaseApi<VideoItemBean> {
    public PlayVideoRequest(String videoId) {
        super(VideoItemBean.class);
        addParam("videoId", videoId);
    }
    @Override
    public String getPath() {
        return "v1/video/play";
    }
}
