/*
 * Describes the call to v1/user/praise/list with tuid and cursor parameters; the generic type and
 * class token both name VideoListDataBean as its reply.
 */
package cn.com.garmetra.service.hb.request;

import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class PraiseVideoListRequest extends BaseApi<VideoListDataBean> {

    public PraiseVideoListRequest(String cursor, String tuid) {
        super(VideoListDataBean.class);
        addParam("tuid", tuid);
        addParam("cursor", cursor);
    }

    @Override
    public String getPath() {
        return "v1/user/praise/list";
    }
}
