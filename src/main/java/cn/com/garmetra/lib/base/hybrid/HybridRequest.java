/*
 * Wraps a caller-given URL as a BaseApi whose path is that URL; the no-argument form uses an empty
 * path.
 */
package cn.com.garmetra.lib.base.hybrid;

import cn.com.garmetra.lib.base.net.BaseApi;

public class HybridRequest extends BaseApi {

    private String url;

    public HybridRequest(){
        this("");
    }

    public HybridRequest(String url) {
        super(null);
        this.url = url;
    }

    @Override
    public String getPath() {
        return url;
    }
}
