/*
 * Builds a "v1/video/sharereport" request that reports a share of one video id, passing null as
 * the response class.
 */
package cn.com.garmetra.service.play.request;

import cn.com.garmetra.lib.base.net.BaseApi;

public class ShareReportRequest extends BaseApi {
    public ShareReportRequest(String videoId) {
        super(null);
        addParam("videoId", videoId);
    }
    @Override
    public String getPath() {
        return "v1/video/sharereport";
    }
}
