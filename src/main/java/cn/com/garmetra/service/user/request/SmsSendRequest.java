/*
 * Request that sends an SMS code to a mobile number, with the SMS type passed through unchanged,
 * and returns the push result model.
 */
package cn.com.garmetra.service.user.request;

import cn.com.garmetra.lib.base.bean.user.UserSmsPushDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class SmsSendRequest extends BaseApi<UserSmsPushDataBean> {

    public SmsSendRequest(String mobile, String smsType) {
        super(UserSmsPushDataBean.class);
        addParam("mobile", mobile);
        addParam("smsType", smsType);
    }

    @Override
    public String getPath() {
        return "v1/sms/send";
    }
}
