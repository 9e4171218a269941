/*
 * Describes the call to v1/video/listbytagid with tagId and cursor parameters; the generic type
 * and class token both name VideoListDataBean as its reply.
 */
package cn.com.garmetra.service.hb.request;

import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class TagVideoListRequest extends BaseApi<VideoListDataBean> {

    public TagVideoListRequest(String cursor, String tagId) {
        super(VideoListDataBean.class);
        addParam("tagId", tagId);
        addParam("cursor", cursor);
    }

    @Override
    public String getPath() {
        return "v1/video/listbytagid";
    }
}
