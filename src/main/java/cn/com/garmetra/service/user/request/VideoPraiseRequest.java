/*
 * Request that sends a praise action of the given type for a video, built without a typed response
 * model.
 */
package cn.com.garmetra.service.user.request;

import cn.com.garmetra.lib.base.net.BaseApi;

public class VideoPraiseRequest extends BaseApi {
    public VideoPraiseRequest(String type, String videoId) {
        // No response model class is given, matching the raw BaseApi type in the class
        // declaration.
        super(null);
        addParam("type", type);
        addParam("videoId", videoId);
    }

    @Override
    public String getPath() {
        return "v1/video/praise";
    }

}
