// Stand-in for the Weibo SDK's SSO handler (com.sina.weibo.sdk.auth.sso.SsoHandler).
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {
    /**
     * No authorization is ever started here, so there is no result to handle.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
