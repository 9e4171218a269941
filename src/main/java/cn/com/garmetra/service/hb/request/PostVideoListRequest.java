/*
 * Describes the call to v1/video/postlist with cursor and tuid parameters; the generic type and
 * class token both name VideoListDataBean as its reply.
 */
package cn.com.garmetra.service.hb.request;

import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class PostVideoListRequest extends BaseApi<VideoListDataBean> {

    public PostVideoListRequest(String cursor, String tuid) {
        super(VideoListDataBean.class);
        addParam("cursor", cursor);
        addParam("tuid", tuid);
    }

    @Override
    public String getPath() {
        return "v1/video/postlist";
    }
}
