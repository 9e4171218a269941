// Stand-in for the Weibo SDK's share handler (com.sina.weibo.sdk.share.WbShareHandler).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Nothing is sent anywhere: a shared message counts as done, and the next result intent reports
 * it to the callback as a success. A result intent with no message sent before reports a cancel.
 */
public class WbShareHandler {
    private final Activity activity;
    private boolean registered;
    private WeiboMultiMessage pendingMessage;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (registered) {
            pendingMessage = message;
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback == null) {
            return;
        }
        if (pendingMessage != null) {
            pendingMessage = null;
            callback.onWbShareSuccess();
        } else {
            callback.onWbShareCancel();
        }
    }
}
