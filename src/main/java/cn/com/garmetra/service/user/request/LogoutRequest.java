/*
 * Request with no parameters that calls the logout path and parses the reply into the logout
 * result model.
 */
package cn.com.garmetra.service.user.request;

import cn.com.garmetra.lib.base.bean.user.UserLogoutDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class LogoutRequest extends BaseApi<UserLogoutDataBean> {

    public LogoutRequest() {
        super(UserLogoutDataBean.class);
    }

    @Override
    public String getPath() {
        return "v1/logout/index";
    }
}
