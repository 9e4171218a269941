package com.sina.user.sdk.bean;

/**
 * One login cookie as returned with the user info.
 */
public class CookieBean extends BaseBean {
}
