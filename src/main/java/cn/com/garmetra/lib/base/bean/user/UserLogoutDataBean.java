/*
 * Carries the fields of a logout reply: the auth ids and token, two expiry values, the login type
 * and a list of CookieBean entries. Apart from plain accessors, only toString has logic, and it
 * defers to the Robust patch hook before building its own text. Every field except the cookie list
 * is a string, and none is checked or parsed.
 */
package cn.com.garmetra.lib.base.bean.user;

import cn.com.garmetra.lib.base.bean.CookieBean;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

/**-
 * 类说明：用户登出
 */
public class UserLogoutDataBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    private String authGuid;
    private String authUid;
    private String authToken;
    /**
     * expireIn and expireAt are both kept as text; this class does no arithmetic between them and
     * never checks that they agree.
     */
    private String expireIn;
    private String expireAt;
    private String loginType;
    private List<CookieBean> cookie;

    @Override
    public String toString() {
        // Lets an installed Robust patch supply the string; when no patch supports this method,
        // isSupported is false and the normal text is built.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 97, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // The label printed is UserLogoutApiData. cookie is appended through the list's own
        // toString without quotes, so a null list prints as cookie=null and an empty standard list
        // as cookie=[].
        return "UserLogoutApiData{" + "authGuid='" + authGuid + '\'' +
                ", authUid='" + authUid + '\'' + ", authToken='" + authToken + '\'' + ", expireIn='" + expireIn + '\''
                + ", expireAt='" + expireAt + '\'' + ", loginType='" + loginType + '\'' + ", cookie=" + cookie + '}';
    }

    public String getAuthGuid() {
        return authGuid;
    }

    public void setAuthGuid(String authGuid) {
        this.authGuid = authGuid;
    }

    public String getAuthUid() {
        return authUid;
    }

    public void setAuthUid(String authUid) {
        this.authUid = authUid;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(String expireIn) {
        this.expireIn = expireIn;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public List<CookieBean> getCookie() {
        return cookie;
    }

    public void setCookie(List<CookieBean> cookie) {
        this.cookie = cookie;
    }

}
