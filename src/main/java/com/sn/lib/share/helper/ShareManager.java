/*
 * Front door for sharing: a Builder collects five strings, and each share2* call releases all
 * helpers, creates the one for its platform from builder values and starts the share. So at most
 * one helper is live, and activity results and new intents must be forwarded here to reach it.
 * WeChat results travel instead as package-local broadcasts sent by sendWxAuthCode and
 * sendWxShareResult.
 */
package com.sn.lib.share.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.share.callback.CancelListener;
import com.sn.lib.share.entity.ShareParams;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Description：分享
 */

public final class ShareManager {

    private QQShareHelper     qqHelper;
    private WeChatShareHelper wxHelper;
    private WeiboShareHelper  weiboHelper;

    /**
     * Null until share2wechat runs, and again after release.
     */
    public IWXAPI getWxApi() {
        return wxHelper == null ? null : wxHelper.getWxApi();
    }

    private Builder builder;

    /**
     * Plain holder; setters return the builder for chaining, and build() keeps this instance by
     * reference, so later setter calls still affect the manager.
     */
    public static final class Builder {
        private String title;
        private String text;
        private String imageUrl;
        private String webUrl;
        private String summary;


        public Builder() {

        }

        public String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getText() {
            return text;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public String getSummary() {
            return summary;
        }

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public ShareManager build() {
            return new ShareManager(this);
        }
    }

    private ShareManager(Builder builder) {
        this.builder = builder;
    }

    /**
     * QQShareHelper throws RuntimeException if the builder value it receives is empty, and by then
     * the previous helpers are already released.
     */
    public void share2qq(Activity activity, CancelListener listener, ShareParams params) {
        release();
        qqHelper = new QQShareHelper(activity, builder.getTitle());
        qqHelper.share2qq(listener, params);
    }

    public void share2wechat(Activity activity, CancelListener listener, ShareParams params) {
        release();
        wxHelper = new WeChatShareHelper(activity, builder.getText(), builder.getImageUrl());
        wxHelper.share2wechat(listener, params);
    }

    /**
     * WeiboShareHelper throws RuntimeException if either builder value is empty, after the release
     * above has already run.
     */
    public void share2weibo(Activity activity, CancelListener listener, ShareParams params) {
        release();
        weiboHelper = new WeiboShareHelper(activity, builder.getWebUrl(), builder.getSummary());
        weiboHelper.share2weibo(listener, params);
    }

    /**
     * Only QQ and Weibo helpers take activity results; a released or never-created helper is
     * skipped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqHelper != null) {
            qqHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (weiboHelper != null) {
            weiboHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 新浪的回调机制实现,onNewIntent里回调方法
     */
    @Instrumented
    public void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        if (weiboHelper != null) {
            weiboHelper.onNewIntent(intent);
        }
    }

    // broadcast
    public void sendWxAuthCode(Context context, String code) {
        // An empty or null code is replaced by the cancel marker, so receivers always get a
        // non-empty extra; setPackage keeps the broadcast inside this app.
        Intent intent = new Intent("wx_auth_receiver_action");
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_wx_auth_code",
                TextUtils.isEmpty(code) ? "key_wx_auth_cancel_code" : code);
        context.sendBroadcast(intent);
    }

    /**
     * Same action as the auth code broadcast, told apart by its extra key.
     */
    public void sendWxShareResult(Context context, boolean isSuccess) {
        Intent intent = new Intent("wx_auth_receiver_action");
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_wx_share_call_back", isSuccess);
        context.sendBroadcast(intent);
    }

    /**
     * A second call does nothing, since each helper is nulled after its release.
     */
    public void release() {
        if (qqHelper != null) {
            qqHelper.release();
            qqHelper = null;
        }
        if (wxHelper != null) {
            wxHelper.release();
            wxHelper = null;
        }
        if (weiboHelper != null) {
            weiboHelper.release();
            weiboHelper = null;
        }
    }
}
