/*
 * Wraps a single UserInfo result that can only be read through its getter.
 */
package cn.com.garmetra.lib.base.bean.record.topicAt;

import cn.com.garmetra.lib.base.bean.user.UserInfo;

import com.common.lib.model.BaseModel;

public class AtUserSearchBean implements BaseModel {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
