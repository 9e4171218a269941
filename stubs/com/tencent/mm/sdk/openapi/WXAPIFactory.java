// Stand-in for the WeChat Open SDK's API factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * The handle talks to no WeChat client: WeChat counts as not installed and a request is accepted
 * without being sent anywhere.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return registeredAppId != null && req != null;
            }

            @Override
            public void unregisterApp() {
                registeredAppId = null;
            }
        };
    }
}
