/*
 * Request that performs a follow action for target user tuid, with type chosen by the caller, and
 * parses the reply into the follow status model.
 */
package cn.com.garmetra.service.user.request;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.service.user.bean.FollowUserDataBean;

public class FollowUserRequest extends BaseApi<FollowUserDataBean> {

    public FollowUserRequest(String tuid, String type) {
        super(FollowUserDataBean.class);
        addParam("tuid",tuid);
        addParam("type",type);
    }

    @Override
    public String getPath() {
        return "v1/user/following/act";
    }
}
