// Stand-in for the Weibo SDK's share handler (com.sina.weibo.sdk.share.WbShareHandler, obfuscated as com.sina.weibo.sdk.share.b).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * a() = registerApp, a(message, clientOnly) = shareMessage, a(intent, callback) = doResultIntent.
 * Nothing is sent anywhere: a shared message counts as done, and the next result intent reports
 * it to the callback as a success. A result intent with no message sent before reports a cancel.
 */
public class b {
    private final Activity activity;
    private boolean registered;
    private WeiboMultiMessage pendingMessage;

    public b(Activity activity) {
        this.activity = activity;
    }

    public boolean a() {
        registered = true;
        return true;
    }

    public void a(WeiboMultiMessage message, boolean clientOnly) {
        if (registered) {
            pendingMessage = message;
        }
    }

    public void a(Intent intent, a_2 callback) {
        if (callback == null) {
            return;
        }
        if (pendingMessage != null) {
            pendingMessage = null;
            callback.a();
        } else {
            callback.b();
        }
    }
}
