/*
 * Request that fetches profile info for user tuid and parses the reply into the by-uid user data
 * model.
 */
package cn.com.garmetra.service.user.request;

import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;
import cn.com.garmetra.lib.base.net.BaseApi;

/**
 * 获取个人中心信息
 */
public class UserInfoRequest extends BaseApi<UserInfoGetByUidData> {

    public UserInfoRequest(String tuid) {
        super(UserInfoGetByUidData.class);
        addParam("tuid", tuid);
    }

    @Override
    public String getPath() {
        return "v1/user/info";
    }
}
