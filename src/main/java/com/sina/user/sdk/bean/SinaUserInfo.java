/*
 * Holds the login result that UserManager fills from decrypted JSON: the uid, guid, token, expiry
 * fields, cookies and profile. Expiry values are strings of epoch seconds that are parsed on use,
 * and any parse failure is logged rather than thrown.
 */
package com.sina.user.sdk.bean;

import android.text.TextUtils;

import com.sina.log.core.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SinaUserInfo {
	private int loginType = 0;

	private String authUid;
	private String authToken;
	private String expireIn;
	private String expireAt;
	private String expireAt2;

	private UserInfoBean userInfo;

	private List<CookieBean> cookie;
	private String authGuid;
	private String type;
	private String notice;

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

	/**
	 * Falls back to expireAt unless both values parse and differ by more than an hour. For
	 * example, expireAt=1000 and expireAt2=5000 give a delta of 4000, which is above 3600, so it
	 * returns expireAt2.
	 */
	public String getExpireAt2() {
		String ret = expireAt;
		try {
			long at = Long.parseLong(expireAt);
			long at2 = Long.parseLong(expireAt2);
			long delta = Math.abs(at2 - at);
			if (delta > TimeUnit.HOURS.toSeconds(1)) {
				ret = expireAt2;
			}
		} catch (Exception e) {
			Logger.error("Exception: ", e);
		}
		return ret;
	}

	public void setExpireAt(String expireAt) {
		this.expireAt = expireAt;
	}

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	public List<CookieBean> getCookie() {
		return cookie;
	}

	public void setCookie(List<CookieBean> cookie) {
		this.cookie = cookie;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * Both empty and "0" count as having no uid.
	 */
	public boolean hasUid() {
		if (TextUtils.isEmpty(authUid) || authUid.equals("0")) {
			return false;
		}
		return true;
	}

	public boolean hasGuid() {
		if (TextUtils.isEmpty(authGuid) || authGuid.equals("0")) {
			return false;
		}
		return true;
	}

	public boolean hasAuthToken() {
		return !TextUtils.isEmpty(authToken);
	}

	/**
	 * Both values are seconds and are scaled to milliseconds to compare with the clock; the token
	 * is valid if either expiry is still ahead. If either value is missing or does not parse, the
	 * exception leads to false.
	 */
	public boolean isAuthTokenValid() {
		if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(expireAt)) {
			return false;
		}
		try {
			long now = System.currentTimeMillis();
			long e1 = Long.parseLong(expireAt) * 1000;
			long e2 = Long.parseLong(expireAt2) * 1000;
			if (now < e1 || now < e2) {
				return true;
			}
		} catch (Exception e) {
			Logger.error("Exception: ", e);
		}
		return false;
	}

	/**
	 * Recomputes expireAt2 as the current time plus the lifetime. For example, expireIn "7200" at
	 * 1000000 seconds gives "1007200". If there is no token or no expireIn, or expireIn does not
	 * parse, expireAt2 is left as it was.
	 */
	public void adjustExpire() {
		if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(expireIn)) {
			return;
		}
		try {
			long ei = Long.parseLong(expireIn);
			long now = System.currentTimeMillis();
			now /= 1000;
			String expAt2 = String.valueOf(ei + now);
			expireAt2 = expAt2;
		} catch (Exception e) {
			Logger.error("Exception: ", e);
		}
	}
}
