package com.sn.lib.share.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sn.lib.share.R;
import com.sn.lib.share.callback.CancelListener;
import com.sn.lib.share.entity.ShareParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

/**
 * One helper per share, like the QQ and Weibo helpers. The WeChat result comes back through the
 * "wx_auth_receiver_action" broadcast that ShareManager.sendWxShareResult sends from the WeChat
 * callback activity; a true result is reported through onComplete, anything else as share_cancel.
 */
final class WeChatShareHelper {
    private Activity activity;
    private final IWXAPI wxApi;
    private CancelListener shareCancelListener;
    private BroadcastReceiver resultReceiver;

    /**
     * An empty appId throws before the API is created. The secret is only needed for the auth-code
     * exchange, which this helper does not do.
     */
    WeChatShareHelper(Activity activity, String appId, String appSecret) {
        this.activity = activity;
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("WeChat's appId is empty!");
        }
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        wxApi.registerApp(appId);
    }

    IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * ShareParams type 3 goes to the moments timeline, any other type to a friend chat. Without
     * WeChat the listener gets a failure and nothing is sent.
     */
    void share2wechat(CancelListener listener, ShareParams params) {
        this.shareCancelListener = listener;
        if (!wxApi.isWXAppInstalled()) {
            if (listener != null) {
                listener.onFailure("未安装微信");
            }
            return;
        }
        Bundle extras = params.getExtras();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = extras.getString("key_wx_web_url");
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = extras.getString("key_wx_title");
        message.description = extras.getString("key_wx_summary");
        if (extras.containsKey("key_wx_local_img")) {
            String localUrl = extras.getString("key_wx_local_img");
            if (TextUtils.isEmpty(localUrl) || !new File(localUrl).exists()) {
                if (listener != null) {
                    listener.onFailure(activity.getString(R.string.share_img_not_found));
                }
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(localUrl);
            if (bitmap != null) {
                // Scaled to 150 px on the long side, within WeChat's thumbnail limit.
                message.thumbData = ShareUtils.compressBitmap(bitmap, true);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = ShareUtils.appendTimestamp("webpage");
        req.message = message;
        req.scene = params.getRetType() == 3 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;

        registerResultReceiver();
        if (!wxApi.sendReq(req)) {
            unregisterResultReceiver();
            if (listener != null) {
                listener.onFailure(activity.getString(R.string.share_error));
            }
        }
    }

    private void registerResultReceiver() {
        unregisterResultReceiver();
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Auth-code broadcasts use the same action but carry no share result.
                if (!intent.hasExtra("key_wx_share_call_back")) {
                    return;
                }
                unregisterResultReceiver();
                if (shareCancelListener == null) {
                    return;
                }
                if (intent.getBooleanExtra("key_wx_share_call_back", false)) {
                    shareCancelListener.onComplete();
                } else if (activity != null) {
                    shareCancelListener.onFailure(activity.getString(R.string.share_cancel));
                }
            }
        };
        IntentFilter filter = new IntentFilter("wx_auth_receiver_action");
        // The broadcast is package-limited by its sender, so it needs no export.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            activity.getApplicationContext().registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(resultReceiver, filter);
        }
    }

    private void unregisterResultReceiver() {
        if (resultReceiver != null && activity != null) {
            try {
                activity.getApplicationContext().unregisterReceiver(resultReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        resultReceiver = null;
    }

    /**
     * Stops waiting for a result and drops the Activity. The API handle is kept for getWxApi.
     */
    void release() {
        unregisterResultReceiver();
        if (activity != null) {
            activity = null;
        }
    }
}
