/*
 * Preferences store for login data: the user id, the token and the full user detail model, each
 * kept under its own key.
 */
package cn.com.garmetra.service.user.storage;

import android.content.Context;

import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;

import com.common.lib.base.BasePreferences;

public class UserPrefs extends BasePreferences {

    public UserPrefs(Context context, String prefsName) {
        super(context, prefsName);
    }

    /**
     * 保存用户id
     */
    public void setUserGid(String mid) {
        // Written under a key that nothing in this class reads back.
        putString("KEY_USER_GID", mid);
    }

    /**
     * 保存用户token
     */
    public void setUserToken(String token) {
        putString("KEY_USER_TOKEN", token);
    }

    /**
     * 设置登录用户详情
     */
    public void setUserInfoDetail(UserInfoGetByUidData user) {
        // Stored through the base class's model support and read back by getUserInfoDetail under
        // the same key and type.
        putModel("KEY_USER_INFO_DETAIL", user);
    }

    /**
     * 登录用户详情
     */
    public UserInfoGetByUidData getUserInfoDetail() {
        return getModel("KEY_USER_INFO_DETAIL", UserInfoGetByUidData.class);
    }

    /**
     * 获取保存的登录令牌: UserManager.getAuthToken() reads it, and its callers (updateUserInfo,
     * AppContext.initApiParams) send it as authToken.
     */
    public String getCachedToken() {
        // Returns the same value as getUserToken, so both methods see any token written by
        // setUserToken.
        return getUserToken();
    }

    /**
     * 获取用户令牌
     */
    public String getUserToken() {
        // Returns "" rather than null when no token has been saved.
        return getString("KEY_USER_TOKEN", "");
    }
}
