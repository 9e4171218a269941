/*
 * Shares a text, image and web page message to Weibo and reports the result to a CancelListener.
 * The constructor installs the Weibo SDK; share2weibo checks the client is installed, prepares
 * shareCallback and a registered WbShareHandler, builds the message from the params extras and
 * sends it. The result returns via the activity's new intent, so onNewIntent must be forwarded
 * here to reach shareCallback. A missing local image aborts the share after reporting
 * share_img_not_found. uiHandler turns its messages into weiboListener calls, and buildThirdInfo
 * turns weiboUserInfo into a ThirdInfo.
 */
package com.sn.lib.share.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.sn.lib.share.R;
import com.sn.lib.share.callback.CancelListener;
import com.sn.lib.share.callback.UserInfoListener;
import com.sn.lib.share.entity.ShareParams;
import com.sn.lib.share.entity.ThirdInfo;
import com.sn.lib.share.entity.WBUserInfo;

import java.io.File;

public final class WeiboShareHelper {
    private String appKey;
    private Activity activity;
    private CancelListener shareCancelListener;

    private WBUserInfo weiboUserInfo;
    private UserInfoListener weiboListener;

    private SsoHandler weiboAuth;

    private WbShareHandler multiMessageSender;

    /**
     * Ignores every message once the activity or the listener is null, e.g. after release; an info
     * message with no weiboUserInfo is reported as a cancel.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null || weiboListener == null) {
                return;
            }
            switch (msg.what) {
                // 用户信息获取完成
                case 10003:
                    if (weiboUserInfo != null) {
                        weiboListener.onSuccess(buildThirdInfo());
                    } else {
                        weiboListener.onFailure(activity.getString(R.string.share_cancel));
                    }
                    break;
                // 取消
                case 10002:
                    weiboListener.onFailure(activity.getString(R.string.share_cancel));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Throws RuntimeException if appKey or url is empty; the SDK is installed with the application
     * context and the fixed scope "email".
     */
    WeiboShareHelper(Activity activity, String appKey, String url) {
        this.activity = activity;
        this.appKey = appKey;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(url)) {
            throw new RuntimeException("WeBo's appId or redirectUrl is empty!");
        }

        AuthInfo sinaAuth = new AuthInfo(activity.getApplicationContext(),
                appKey, url,
                "email");
        WbSdk.install(activity.getApplicationContext(), sinaAuth);

    }

    /**
     * Has effect only once weiboAuth is set; otherwise the result is ignored.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (weiboAuth != null) {
            weiboAuth.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Needs weiboUserInfo set, otherwise a NullPointerException follows; idstr becomes openId and
     * gender goes through mapMaleFromLetter.
     */
    public ThirdInfo buildThirdInfo() {
        return ThirdInfo.createWeibo(appKey, weiboUserInfo.getIdstr(),
                weiboUserInfo.getScreenName(),
                ShareUtils.mapMaleFromLetter(weiboUserInfo.getGender()),
                weiboUserInfo.getAvatarLarge(), weiboUserInfo);
    }

    /**
     * The listener is stored first because the install check, the image checks and shareCallback
     * all report to it. When buildMessage returns null the share stops silently here, the failure
     * having already gone through isImageMissing.
     */
    public void share2weibo(CancelListener shareCancelListener, ShareParams params) {
        this.shareCancelListener = shareCancelListener;
        if (!WbSdk.isWbInstall(activity)) {
            if (shareCancelListener != null) {
                shareCancelListener.onFailure(activity.getString(R.string.share_wb_uninstall));
            }
            return;
        }
        // shareCallback is created before the sender exists, so onNewIntent never pairs the sender
        // with a null callback.
        initShareCallback();
        multiMessageSender = new WbShareHandler(activity);
        multiMessageSender.registerApp();

        WeiboMultiMessage weiboMessage = buildMessage(params.getExtras());
        if (weiboMessage == null) {
            return;
        }
        multiMessageSender.shareMessage(weiboMessage, false);
    }

    private WbShareCallback shareCallback;

    /**
     * onWbShareSuccess() reports completion through onComplete. onWbShareCancel() and onWbShareFail()
     * reach onFailure only while the activity is still held.
     */
    private void initShareCallback() {
        shareCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                if (shareCancelListener != null) {
                    shareCancelListener.onComplete();
                }
            }

            @Override
            public void onWbShareCancel() {
                if (shareCancelListener != null && activity != null) {
                    shareCancelListener.onFailure(activity.getString(R.string.share_cancel));
                }
            }

            @Override
            public void onWbShareFail() {
                if (shareCancelListener != null && activity != null) {
                    shareCancelListener.onFailure(activity.getString(R.string.share_error));
                }
            }
        };
    }


    /**
     * Returns null only when the local image is missing; otherwise text, image and web page
     * objects are all set, though the web page object itself is null if fillMediaObject reports a
     * missing image.
     */
    private WeiboMultiMessage buildMessage(Bundle params) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        params.getInt("key_wb_type");
        weiboMessage.textObject = buildTextObject(params);
        ImageObject imageObject = buildImageObject(params);
        if (imageObject == null) {
            return null;
        }
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = buildWebpageObject(params);
        return weiboMessage;
    }

    private TextObject buildTextObject(Bundle params) {
        TextObject textObject = new TextObject();
        textObject.text = params.getString("key_wb_text");
        return textObject;
    }

    /**
     * Without the local image key, returns an ImageObject with no path; with it, the path must be
     * a non-empty existing file or null is returned.
     */
    private ImageObject buildImageObject(Bundle params) {
        ImageObject imageObject = new ImageObject();
        if (params.containsKey("key_wb_local_img")) {
            String localUrl = params.getString("key_wb_local_img");
            if (isImageMissing(localUrl)) {
                return null;
            }
            imageObject.imagePath = localUrl;
        }
        return imageObject;
    }

    /**
     * Each call gets a fresh GUID as identify; title and actionUrl are read directly here, and
     * title again by fillMediaObject.
     */
    private WebpageObject buildWebpageObject(Bundle params) {
        WebpageObject webObject = new WebpageObject();
        webObject.identify = Utility.generateGUID();
        webObject.actionUrl = params.getString("key_wb_web_url");
        webObject.title = params.getString("key_wb_title");
        if (fillMediaObject(webObject, params)) {
            return null;
        }
        return webObject;
    }

    /**
     * Returns true only for a missing local image, meaning stop; the local file wins over
     * key_wb_img_res when both are present. A decoded bitmap is shrunk to at most 150 px per side
     * and recycled by compressBitmap.
     */
    private boolean fillMediaObject(BaseMediaObject mediaObject, Bundle extras) {
        if (extras.containsKey("key_wb_title")) {
            mediaObject.title = extras.getString("key_wb_title");
        }

        if (extras.containsKey("key_wb_summary")) {
            mediaObject.description = extras.getString("key_wb_summary");
        }

        if (extras.containsKey("key_wb_local_img") ||
                extras.containsKey("key_wb_img_res")) {
            Bitmap bitmap;
            if (extras.containsKey("key_wb_local_img")) {
                String localUrl = extras.getString("key_wb_local_img");
                if (isImageMissing(localUrl)) {
                    return true;
                }
                // A file that does not decode gives null, and then no thumbnail is set.
                bitmap = BitmapFactory.decodeFile(localUrl);
            } else {
                int res = extras.getInt("key_wb_img_res");
                // Uses the activity's resources, so activity must still be set.
                bitmap = BitmapFactory.decodeResource(this.activity.getResources(), res);
            }
            if (bitmap != null) {
                mediaObject.thumbData = ShareUtils.compressBitmap(bitmap, true);
            }
        }
        return false;
    }

    /**
     * 新浪的回调机制实现,onNewIntent里回调方法
     */
    @Instrumented
    void onNewIntent(Intent intent) {
        // Does nothing before the first share2weibo has created the sender.
        VdsAgent.onNewIntent(this, intent);
        if (multiMessageSender != null) {
            multiMessageSender.doResultIntent(intent, shareCallback);
        }
    }

    /**
     * Reports share_img_not_found to the listener as a side effect before returning true, so a
     * caller only needs to stop.
     */
    private boolean isImageMissing(String path) {
        if (!TextUtils.isEmpty(path)
                && new File(path).exists()) {
            return false;
        } else if (shareCancelListener != null) {
            shareCancelListener.onFailure(activity.getString(R.string.share_img_not_found));
        }
        return true;
    }

    /**
     * Clears pending handler messages and drops the activity, which also silences uiHandler.
     */
    public void release() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (activity != null) {
            activity = null;
        }
    }


}
