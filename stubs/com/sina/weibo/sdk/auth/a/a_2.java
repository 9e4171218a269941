// Stand-in for the Weibo SDK's SSO handler (com.sina.weibo.sdk.auth.sso.SsoHandler, obfuscated as com.sina.weibo.sdk.auth.a.a_2).
package com.sina.weibo.sdk.auth.a;

import android.content.Intent;

public class a_2 {
    /**
     * authorizeCallBack: no authorization is ever started here, so there is no result to handle.
     */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
