/*
 * Builds a "v1/video/modify" request that sets a video's privacy, sending "1" when isPrivacy is
 * true and "0" when it is false.
 */
package cn.com.garmetra.service.play.request;

import cn.com.garmetra.lib.base.net.BaseApi;

public class ModifyVideoRequest extends BaseApi {
    public ModifyVideoRequest(String videoId, boolean isPrivacy) {
        super(null);
        addParam("videoId", videoId);
        addParam("privacy", isPrivacy ? "1" : "0");
    }
    @Override
    public String getPath() {
        return "v1/video/modify";
    }
}
