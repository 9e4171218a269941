/*
 * Describes the v1/notice/count call, which takes no parameters. Its response is parsed into
 * NewNoticeCountBean.
 */
package cn.com.garmetra.service.system.request;

import cn.com.garmetra.lib.base.bean.NewNoticeCountBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class NewNoticeCountRequest extends BaseApi<NewNoticeCountBean> {

    public NewNoticeCountRequest() {
        super(NewNoticeCountBean.class);
    }

    @Override
    public String getPath() {
        return "v1/notice/count";
    }


}
