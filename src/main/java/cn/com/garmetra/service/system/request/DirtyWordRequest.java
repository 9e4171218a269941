/*
 * Describes the v1/check/dirtyword call, whose response is parsed into SensitiveWordBean. The
 * constructor adds no text, so buildQuery must be called with the text to check before the request
 * is sent. Like OssSignRequest, it sets method 1.
 */
package cn.com.garmetra.service.system.request;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.service.system.bean.SensitiveWordBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class DirtyWordRequest extends BaseApi<SensitiveWordBean> {
  public static ChangeQuickRedirect changeQuickRedirect;

  public DirtyWordRequest() {
    super(SensitiveWordBean.class);
    setMethod(1);
  }

  public void buildQuery(String text) {
    if (PatchProxy.proxy(new Object[]{text}, this, changeQuickRedirect, false, 3872,
        new Class[]{String.class}, Void.TYPE).isSupported) {
      return;
    }
    addBodyParam("text", text);
  }

  @Override
  public String getPath() {
    return "v1/check/dirtyword";
  }
}
