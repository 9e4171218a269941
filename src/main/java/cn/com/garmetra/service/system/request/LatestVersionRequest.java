/*
 * Describes the v1/latestversion/info call, whose response is parsed into LatestVersionBean. Every
 * instance sends the same fixed versionCode query value, added in the constructor.
 */
package cn.com.garmetra.service.system.request;

import cn.com.garmetra.lib.base.bean.system.LatestVersionBean;
import cn.com.garmetra.lib.base.net.BaseApi;

/**
 * @desc 检测最新版本Api
 */
public class LatestVersionRequest extends BaseApi<LatestVersionBean> {

  public LatestVersionRequest() {
    super(LatestVersionBean.class);
    addQueryParam("versionCode", String.valueOf(2018112900));
  }

  @Override
  public String getPath() {
    return "v1/latestversion/info";
  }
}
