/*
 * Holds the single token string from an SMS push reply. Its toString first lets a Robust patch
 * replace the result, and otherwise prints UserSmsPushApiData{smsToken='...'}, so a null token
 * shows as 'null'.
 */
package cn.com.garmetra.lib.base.bean.user;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class UserSmsPushDataBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    private String smsToken;

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 98, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return "UserSmsPushApiData{" + "smsToken='" + smsToken + '\'' + '}';
    }
}
