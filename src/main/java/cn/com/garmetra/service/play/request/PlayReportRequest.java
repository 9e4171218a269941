/*
 * Builds a "v1/video/playreport" request that reports a play of one video id, passing null as the
 * response class.
 */
package cn.com.garmetra.service.play.request;

import cn.com.garmetra.lib.base.net.BaseApi;

public class PlayReportRequest extends BaseApi {
    public PlayReportRequest(String videoId) {
        super(null);
        addParam("videoId", videoId);
    }
    @Override
    public String getPath() {
        return "v1/video/playreport";
    }
}
