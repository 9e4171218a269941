/*
 * Request that updates profile fields and returns the updated user info. Each field is added only
 * when it is non-empty, so callers can send a partial update. Gender is mapped from display text
 * to a code. The optional auth token and uid are sent only when given.
 */
package cn.com.garmetra.service.user.request;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.net.BaseApi;

/**
 * 更新个人信息
 */
public class UserUpdateRequest extends BaseApi<UserInfo> {

	public UserUpdateRequest(String avatar, String nickname, String gender, String birthday, String description) {
		// Passes null for both auth values, which TextUtils.isEmpty treats as empty, so neither
		// authToken nor authUid is added.
		this(avatar, nickname, gender, birthday, description, null, null);
	}

    public UserUpdateRequest(String avatar, String nickname, String gender, String birthday, String description, String authToken, String authUid) {
        super(UserInfo.class);

        if (!TextUtils.isEmpty(avatar)) {
            addParam("avatar", avatar);
        }
        if (!TextUtils.isEmpty(nickname)) {
            addParam("nickname", nickname);
        }
        if (!TextUtils.isEmpty(gender)) {
            // Only the exact text "男" maps to "1"; any other non-empty value, for example "女",
            // maps to "2".
            addParam("gender", "男".equals(gender) ? "1" : "2");
        }
        if (!TextUtils.isEmpty(birthday)) {
            addParam("birthday", birthday);
        }
        if (!TextUtils.isEmpty(description)) {
            addParam("description", description);
        }

        // Auth parameters follow the same rule as the profile fields: a null or empty value is
        // left out of the request.
        if (!TextUtils.isEmpty(authToken) && !"".equals(authToken)) {
            addParam("authToken", authToken);
        }
        if (!TextUtils.isEmpty(authUid) && !"".equals(authUid)) {
			addParam("authUid", authUid);
		}
    }

    @Override
    public String getPath() {
        return "v1/user/update";
    }
}
