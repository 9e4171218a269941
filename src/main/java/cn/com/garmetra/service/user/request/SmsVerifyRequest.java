/*
 * Request that checks an SMS code for a mobile number, sending the mobile, the code and a
 * caller-chosen state, and returns the verify result model.
 */
package cn.com.garmetra.service.user.request;

import cn.com.garmetra.lib.base.bean.user.UserSmsVerifyDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class SmsVerifyRequest extends BaseApi<UserSmsVerifyDataBean> {

    public SmsVerifyRequest(String mobile, String smscode, String state) {
        super(UserSmsVerifyDataBean.class);
        addParam("mobile", mobile);
        addParam("smscode", smscode);
        addParam("state", state);
    }

    @Override
    public String getPath() {
        return "v1/sms/verify";
    }
}
