/*
 * Builds a request to the "v1/video/destroy" path for one video id, passing null as the response
 * class.
 */
package cn.com.garmetra.service.play.request;

import cn.com.garmetra.lib.base.net.BaseApi;

public class DestroyVideoRequest extends BaseApi {
    public DestroyVideoRequest(String videoId) {
        super(null);
        addParam("videoId", videoId);
    }
    @Override
    public String getPath() {
        return "v1/video/destroy";
    }
}
