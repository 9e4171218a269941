/*
 * Shares to QQ or Qzone through the Tencent SDK and reports the outcome to a CancelListener.
 * share2qq checks that QQ is installed, builds cancelCallback around the current listener and
 * starts the share. Results reach the callbacks via onActivityResult, which the host must forward.
 * QqUiListener subclasses share error and cancel handling and differ only in onComplete.
 */
package com.sn.lib.share.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sn.lib.share.R;
import com.sn.lib.share.callback.CancelListener;
import com.sn.lib.share.callback.FailureListener;
import com.sn.lib.share.callback.UserInfoListener;
import com.sn.lib.share.entity.QQLoginResult;
import com.sn.lib.share.entity.QQUserInfo;
import com.sn.lib.share.entity.ShareParams;
import com.sn.lib.share.entity.ThirdInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public final class QQShareHelper {

    private Activity context;
    private CancelListener shareCancelListener;

    private IUiListener qqListener;

    private QQUserInfo     qqUserInfo;
    private QQLoginResult  loginResult;

    /**
     * Throws RuntimeException on an empty appId; the Tencent instance is tied to the application
     * context.
     */
    QQShareHelper(Activity context, String appId) {
        this.context = context;
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("QQ's appId is empty!");
        }
        tencent = Tencent.createInstance(appId, context.getApplicationContext());
    }


    private Tencent tencent;

    /**
     * Maps SDK errors to onFailure with the SDK's message and cancel to onFailure with the
     * share_cancel string; a cancel is dropped if either the listener or the context is null.
     */
    private static abstract class QqUiListener implements IUiListener {

        private Context         context;
        private FailureListener listener;

        QqUiListener(Context context, FailureListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onError(UiError uiError) {
            if (listener != null) {
                listener.onFailure(uiError.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (listener != null && context != null) {
                listener.onFailure(context.getString(R.string.share_cancel));
            }
        }
    }

    /**
     * Not installed: reports share_qq_uninstall and starts nothing. Otherwise retType 0 goes to
     * shareToQQ and any other value to shareToQzone; params is only read in that branch.
     */
    public void share2qq(CancelListener listener, ShareParams params) {
        this.shareCancelListener = listener;
        if (!ShareUtils.isQqInstalled(context)) {
            if (listener != null) {
                listener.onFailure(context.getString(R.string.share_qq_uninstall));
            }
        } else {
            initShareCallback();
            if (params.getRetType() == 0) {
                tencent.shareToQQ(context, params.getExtras(), cancelCallback);
            } else {
                tencent.shareToQzone(context, params.getExtras(), cancelCallback);
            }
        }
    }

    private IUiListener cancelCallback;

    /**
     * Captures shareCancelListener for error and cancel at creation time, while onComplete reads
     * the field when it fires.
     */
    private void initShareCallback() {
        cancelCallback = new QqUiListener(context, shareCancelListener) {
            @Override
            public void onComplete(Object o) {
                if (shareCancelListener != null) {
                    shareCancelListener.onComplete();
                }
            }
        };
    }

    /**
     * Each existing listener receives the same result data.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ回调
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        if (cancelCallback != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, cancelCallback);
        }
    }

    private UserInfoListener userInfoListener;
    private IUiListener      loginCallback =
            new QqUiListener(context, userInfoListener) {

                // Parses the SDK result's text as QQUserInfo JSON, reports the built ThirdInfo,
                // then logs out; any exception, including a failed parse, is only printed and the
                // listener hears nothing.
                @Override
                public void onComplete(Object o) {
                    try {
                        qqUserInfo = new Gson().fromJson(o.toString(), QQUserInfo.class);
                        if (userInfoListener != null) {
                            userInfoListener.onSuccess(buildThirdInfo());
                        }
                        tencent.logout(QQShareHelper.this.context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Needs loginResult and qqUserInfo set, otherwise a NullPointerException follows; gender is
     * mapped from Chinese and figureurl_qq_2 becomes the avatar.
     */
    public ThirdInfo buildThirdInfo() {
        return ThirdInfo.createQq(loginResult.getPfkey(), tencent.getOpenId(),
                qqUserInfo.getNickname(),
                ShareUtils.mapMaleFromChinese(qqUserInfo.getGender()), qqUserInfo.getFigureurlQq2(),
                qqUserInfo);
    }

    public void release() {
        if (context != null) {
            context = null;
        }
    }
}
