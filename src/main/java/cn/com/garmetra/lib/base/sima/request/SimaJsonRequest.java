/*
 * Builds a request to a caller-given URL that carries a log JSON string and its upload result as
 * two request parameters.
 */
package cn.com.garmetra.lib.base.sima.request;

import cn.com.garmetra.lib.base.net.BaseApi;

public class SimaJsonRequest extends BaseApi {
    @Override
    public String getPath() {
        return "";
    }

    public SimaJsonRequest(String url, String simaJson, boolean uploadStatus) {
        super(null);
        setUrl(url);
        addParam("sima_json", simaJson);
        addParam("sima_upload_status", String.valueOf(uploadStatus));
    }
}
