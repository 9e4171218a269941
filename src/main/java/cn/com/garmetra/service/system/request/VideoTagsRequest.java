/*
 * Describes the v1/video/tags call, which takes no parameters. Its VideoTagInfo result is the type
 * that TagInfoCache stores.
 */
package cn.com.garmetra.service.system.request;

import cn.com.garmetra.lib.base.bean.feed.VideoTagInfo;
import cn.com.garmetra.lib.base.net.BaseApi;

public class VideoTagsRequest extends BaseApi<VideoTagInfo> {
    public VideoTagsRequest() {
        super(VideoTagInfo.class);
    }

    @Override
    public String getPath() {
        return "v1/video/tags";
    }
}
