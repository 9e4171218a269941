package com.sina.user.sdk.bean;

/**
 * The user profile part of SinaUserInfo.
 */
public class UserInfoBean extends BaseBean {
}
