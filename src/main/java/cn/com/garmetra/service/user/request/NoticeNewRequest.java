/*
 * Request with no parameters that asks for new notices and parses the reply into a count model.
 */
package cn.com.garmetra.service.user.request;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.service.user.bean.NoticeNewDataBean;

public class NoticeNewRequest extends BaseApi<NoticeNewDataBean> {
  public NoticeNewRequest() {
    super(NoticeNewDataBean.class);
  }

  @Override
  public String getPath() {
    return "v1/notice/new";
  }
}
