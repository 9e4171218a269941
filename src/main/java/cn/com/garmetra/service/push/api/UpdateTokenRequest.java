package cn.com.garmetra.service.push.api;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.base.net.BaseBean;

/**
 * 更新token
 */
public class UpdateTokenRequest extends BaseApi<BaseBean> {

    /**
     * SinaPushManager sends this whenever the client ID changes. It carries the same parameters as
     * RegisterTokenRequest and differs only in path.
     */
    public UpdateTokenRequest(String pushToken) {
        super(BaseBean.class);
        addParam("pushToken", pushToken);
        addParam("pushOsType", "1");
    }

    @Override
    public String getPath() {
        return "v1/token/update";
    }
}
