/*
 * Request with no parameters that fetches recommended users and parses the reply into the hot user
 * page model.
 */
package cn.com.garmetra.service.user.request;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.service.user.bean.HotUserDataBean;

public class HotUserRequest extends BaseApi<HotUserDataBean> {
    public HotUserRequest(){
        super(HotUserDataBean.class);
    }

    @Override
    public String getPath() {
        return "v1/user/recommend";
    }
}
