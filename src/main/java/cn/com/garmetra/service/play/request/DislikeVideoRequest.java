/*
 * Builds a "v1/video/dislike" request for one video id, passing OnDisLikeVideoBean.class to the
 * base class as the response type.
 */
package cn.com.garmetra.service.play.request;

import cn.com.garmetra.lib.base.bean.on.OnDisLikeVideoBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class DislikeVideoRequest extends BaseApi {
    public DislikeVideoRequest(String videoId) {
        super(OnDisLikeVideoBean.class);
        addParam("videoId", videoId);
    }
    @Override
    public String getPath() {
        return "v1/video/dislike";
    }
}
