/*
 * Carries the result of an SMS verification: auth ids, token and expiry values, the user's
 * UserInfo, merge data, a new-user value, a state string and a list of CookieBean entries.
 * Accessors only store and return references. toString first offers the call to the Robust patch
 * hook, then builds a text dump that includes the nested UserInfo's own toString.
 */
package cn.com.garmetra.lib.base.bean.user;

import cn.com.garmetra.lib.base.bean.CookieBean;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

/**-
 * 类说明：用户
 */
public class UserSmsVerifyDataBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    private String authGuid;
    private String authUid;
    private String authToken;
    private String expireIn;
    private String expireAt;
    /**
     * The nested UserInfo has its own boolean isNewUser, separate from the String isNewUser below;
     * nothing here keeps the two in step.
     */
    private UserInfo userInfo;
    private String mergeData;
    /**
     * Stored as text, not a boolean, so checks against it must compare strings.
     */
    private String isNewUser;
    private String state;
    private List<CookieBean> cookie;

    @Override
    public String toString() {
        // Returns the patched string when an installed Robust patch supports this method;
        // otherwise control falls through to the text below.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 99, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // userInfo is appended through UserInfo.toString, so the output holds a nested
        // UserGetSelfInfoApiData{...} block, or userInfo=null when unset; the cookie list is
        // appended without quotes in the same way.
        return "UserSmsVerifyApiData{" + "authGuid='" + authGuid + '\'' +
                ", authUid='" + authUid + '\'' + ", authToken='" + authToken + '\'' + ", expireIn='" + expireIn + '\''
                + ", expireAt='" + expireAt + '\'' + ", userInfo=" + userInfo + ", mergeData='" + mergeData + '\''
                + ", isNewUser='" + isNewUser + '\'' + ", state='" + state + '\'' + ", cookie=" + cookie + '}';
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

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getMergeData() {
        return mergeData;
    }

    public void setMergeData(String mergeData) {
        this.mergeData = mergeData;
    }

    public String getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(String isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<CookieBean> getCookie() {
        return cookie;
    }

    public void setCookie(List<CookieBean> cookie) {
        this.cookie = cookie;
    }

}
