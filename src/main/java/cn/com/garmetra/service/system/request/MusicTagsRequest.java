/*
 * Describes the v1/music/tags call, which takes no parameters. Its MusicTagInfo result is the type
 * that TagInfoCache stores.
 */
package cn.com.garmetra.service.system.request;

import cn.com.garmetra.lib.base.bean.feed.MusicTagInfo;
import cn.com.garmetra.lib.base.net.BaseApi;

public class MusicTagsRequest extends BaseApi<MusicTagInfo> {
    public MusicTagsRequest() {
        super(MusicTagInfo.class);
    }

    @Override
    public String getPath() {
        return "v1/music/tags";
    }
}
