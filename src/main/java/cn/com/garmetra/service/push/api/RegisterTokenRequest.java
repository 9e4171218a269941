/*
 * Builds the request that registers a push token with the server at v1/token/register, sending the
 * token together with OS type "1".
 */
package cn.com.garmetra.service.push.api;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.base.net.BaseBean;

/**
 * 注册pushToken
 */
public class RegisterTokenRequest extends BaseApi<BaseBean> {

    public RegisterTokenRequest(String pushToken) {
        super(BaseBean.class);
        addParam("pushToken", pushToken);
        addParam("pushOsType", "1");
    }

    @Override
    public String getPath() {
        return "v1/token/register";
    }
}
