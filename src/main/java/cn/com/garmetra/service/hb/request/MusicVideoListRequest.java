/*
 * Describes the call to the v1/video/listbymusicid endpoint, sending musicId and cursor as
 * parameters and naming VideoListDataBean as its reply type.
 */
package cn.com.garmetra.service.hb.request;

import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class MusicVideoListRequest extends BaseApi<VideoListDataBean> {

    public MusicVideoListRequest(String cursor, String musicId) {
        super(VideoListDataBean.class);
        addParam("musicId", musicId);
        addParam("cursor", cursor);
    }

    @Override
    public String getPath() {
        return "v1/video/listbymusicid";
    }
}
