/*
 * Describes the v1/oss/sign call, which sends the given content as body parameter "content" with
 * method 1. Its response is parsed into OssSignBean.
 */
package cn.com.garmetra.service.system.request;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.service.system.bean.OssSignBean;

public class OssSignRequest extends BaseApi<OssSignBean> {

  public OssSignRequest(String content) {
    super(OssSignBean.class);
    addBodyParam("content", content);
    setMethod(1);
  }

  @Override
  public String getPath() {
    return "v1/oss/sign";
  }
}
