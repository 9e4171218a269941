// Stand-in for the Tencent QQ Open SDK entry point (com.tencent.tauth.Tencent).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * No QQ client is contacted and nothing leaves the device: a share is reported to its listener as
 * completed straight away, and there is never a pending result for onActivityResultData.
 */
public class Tencent {
    private final String appId;
    private final Context context;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Reports completion with an empty JSON response.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        complete(listener);
    }

    /**
     * Reports completion with an empty JSON response.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener);
    }

    /**
     * Forgets the signed-in account.
     */
    public void logout(Context context) {
        openId = null;
    }

    /**
     * Null while no account is signed in, which is always the case here.
     */
    public String getOpenId() {
        return openId;
    }

    /**
     * Results are delivered at share time, so no activity result belongs to the SDK.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void complete(IUiListener listener) {
        if (listener != null) {
            listener.onComplete(new JSONObject());
        }
    }
}
