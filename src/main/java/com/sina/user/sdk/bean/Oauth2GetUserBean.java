package com.sina.user.sdk.bean;

/**
 * Response of the OAuth2 get-user request.
 */
public class Oauth2GetUserBean extends BaseBean {
}
