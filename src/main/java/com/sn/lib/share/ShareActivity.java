/*
 * Shows a bottom sheet that shares one piece of content to QQ, QZone, WeChat friends, WeChat
 * Moments or Weibo, and lets subclasses replace its rows. handleIntent reads the title,
 * description, doc URL and image URL from the launching intent and has Glide download the image,
 * which saveBitmap writes to a cache file whose path is kept in localImagePath. A tap in onClick
 * builds a ShareParams bundle from those fields and hands it to the helper ShareManager obtained
 * in onCreate; its callbacks end in finishShare, which closes the screen. Activity results and new
 * intents are forwarded to that helper, which is released in onDestroy.
 */
package com.sn.lib.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.lib.base.ui.activity.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sn.lib.share.base.ListenerHolder;
import com.sn.lib.share.base.ResultMarker;
import com.sn.lib.share.callback.CancelListener;
import com.sn.lib.share.entity.ShareParams;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The type parameter lets a subclass supply its own presenter through createPresenter; this class
 * only gives it a target and clears it on destroy.
 */
public class ShareActivity<P extends ListenerHolder> extends BaseActivity implements View.OnClickListener, ProxyProvider {

    /**
     * Filled from intent extras in handleIntent and copied into every share bundle; any of them
     * may be null if the extra was absent, except the description, which gets a default.
     */
    protected String shareTitle;
    protected String shareDescription;
    protected String shareDocUrl;
    protected String shareImageUrl;

    /**
     * Set by saveBitmap to the cache file path once storage is mounted and has room; it keeps its
     * initial value until then, and the QQ, WeChat and Weibo bundles read whatever it holds at tap
     * time.
     */
    private String localImagePath = "";

    protected P presenter;
    /**
     * The shared helper object held by the singleton in this package, so every ShareActivity
     * receives the same instance.
     */
    private com.sn.lib.share.helper.ShareManager shareManager;

    private LinearLayout feedLayout;
    private LinearLayout shareLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created and given its target before super.onCreate, so it is already
        // set while the base class runs its setup.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.setTarget(getShareModel());
        }

        super.onCreate(savedInstanceState);
        initEventTracking();
        // Entry animation; finish applies the same pair on exit.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);

        //share config
        shareManager = ShareManager.getInstance().getConfig();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    /**
     * Tags the page with the name from getEventKey and the id from releaseDialog, then binds event
     * sending to the root content view; gated by isTrackingEnabled, which always returns true
     * here.
     */
    protected void initEventTracking() {
        if (isTrackingEnabled()) {
            EventProxyHelper.setPageName(this, getEventKey());
            EventProxyHelper.setPageId(this, releaseDialog());
            EventProxyHelper.setEventVisible(this, true);
            EventProxyHelper.bindEventSender(getContentView(), this);
        }
    }

    protected String getEventKey() {
        return "share";
    }

    private View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    protected void initView(View parentView) {
        // The share rows are set up before the feed rows; both containers come from the
        // activity_share layout.
        initShareLayout(parentView);
        initFeedLayout();

        // Both the cancel text and the dismiss view just close the sheet through onClick.
        parentView.findViewById(R.id.tv_share_cancle).setOnClickListener(this);
        parentView.findViewById(R.id.vw_share_disapper).setOnClickListener(this);
    }

    @Override
    protected void initToolbar(Toolbar toolbar, TextView titleView, TextView rightTxt) {
        hideTitleBar();
    }

    /**
     * Hook for a subclass to supply the page id used in event tracking; null by default.
     */
    protected String releaseDialog() {
        //default is null;
        return null;
    }

    /**
     * Hook for a subclass to supply the target handed to the presenter in onCreate; null by
     * default.
     */
    protected ResultMarker getShareModel() {
        return null;
    }

    /**
     * Hook for a subclass to supply a presenter; with the default null, onCreate and onDestroy
     * skip it.
     */
    protected P createPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent args) {
        // With no intent, every share field stays null and no image is loaded.
        if (args == null) {
            LogUtils.log("ShareActivity", "parseIntent intent == null");
            return;
        }

        shareTitle = args.getStringExtra("share_title");
        shareImageUrl = args.getStringExtra("share_image_url");
        shareDocUrl = args.getStringExtra("share_doc_url");
        shareDescription = args.getStringExtra("share_description");
        // An empty or missing description falls back to a fixed default caption.
        if (TextUtils.isEmpty(shareDescription)) {
            shareDescription = "biubiu\u5206\u4eab";
        }

        // The download is asynchronous, so localImagePath is filled only after the image arrives;
        // a tap before that shares without the new path.
        Glide.with(this)
                .load(shareImageUrl)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        Bitmap rImage = drawableToBitmap(resource);
                        saveBitmap(rImage);
                        LogUtils.log("ShareActivity", "Cover url==" + localImagePath);
                    }
                });
    }

    /**
     * Renders the drawable at its intrinsic size onto a new bitmap. An opaque drawable uses
     * RGB_565 at 2 bytes per pixel, any other ARGB_8888 at 4, so a 200 by 100 opaque image takes
     * 40000 bytes and a translucent one 80000.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap, or draw would paint at whatever size the drawable last
        // had.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data intent are not forwarded to the share helper.
        if (data == null) {
            return;
        }

        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // The analytics agent is notified first, then the platform and the share helper see the
        // intent.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        if (shareManager != null) {
            shareManager.onNewIntent(intent);
        }
    }

    /**
     * Hook: a non-null layout with no parent replaces all share rows; it wins over
     * getDeleteLayout.
     */
    protected LinearLayout getPrivacyLayout() {
        return null;
    }

    /**
     * Hook: used like getPrivacyLayout, only when that one yields nothing usable.
     */
    protected LinearLayout getDeleteLayout() {
        return null;
    }

    /**
     * Hook: a layout appended to the feed container; null adds nothing.
     */
    protected LinearLayout createFeedActions() {
        return null;
    }

    /**
     * Shows the success toast only for a completed share; both paths close the sheet.
     */
    protected void finishShare(boolean isComplete) {
        if (isComplete) {
            ToastUtils.show(R.string.share_success);
        }

        finish();
    }

    /**
     * Empty or null messages skip the toast; the sheet is closed without the success toast.
     */
    private void showErrorAndFinish(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg);
        }

        finishShare(false);
    }

    private void initFeedLayout() {
        feedLayout = (LinearLayout) findViewById(R.id.ll_feed_layout);
        LinearLayout afterInitFeedLayout = createFeedActions();
        // The parent check matters because adding a view that already has a parent throws
        // IllegalStateException.
        if (afterInitFeedLayout != null && afterInitFeedLayout.getParent() == null) {
            LogUtils.log("ShareActivity", "afterInitFeedLayout");
            feedLayout.addView(afterInitFeedLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initShareLayout(View parentView) {
        shareLayout = (LinearLayout) findViewById(R.id.ll_share_layout);
        LinearLayout privacyLayout = getPrivacyLayout();
        LinearLayout deleteLayout = getDeleteLayout();
        // Privacy takes precedence over delete; either replaces the default rows, so the five
        // share click listeners below are then never set.
        if (privacyLayout != null && privacyLayout.getParent() == null) {
            LogUtils.log("ShareActivity", "afterInitShareLayout privacy layout");
            shareLayout.removeAllViewsInLayout();
            shareLayout.addView(privacyLayout);
        } else if (deleteLayout != null && deleteLayout.getParent() == null) {
            LogUtils.log("ShareActivity", "afterInitShareLayout delete layout");
            shareLayout.removeAllViewsInLayout();
            shareLayout.addView(deleteLayout);
        } else {
            parentView.findViewById(R.id.rl_share_qq).setOnClickListener(this);
            parentView.findViewById(R.id.rl_share_qzone).setOnClickListener(this);
            parentView.findViewById(R.id.rl_share_wx).setOnClickListener(this);
            parentView.findViewById(R.id.rl_share_wb).setOnClickListener(this);
            parentView.findViewById(R.id.rl_wx_timeline).setOnClickListener(this);
        }
    }

    private void shareWechatMoments() {
        // Same bundle as shareWechatFriend; only the ShareParams argument differs, 3 here against
        // 2 there.
        ShareParams shareParams = new ShareParams(3);
        Bundle bundle = new Bundle();
        bundle.putInt("key_wx_type", 1);
        bundle.putString("key_wx_local_img", localImagePath);
        bundle.putString("key_wx_title", shareTitle);
        bundle.putString("key_wx_summary", shareDescription);
        bundle.putString("key_wx_web_url", shareDocUrl);
        shareParams.setExtras(bundle);

        // Both callbacks close the sheet: failure through showErrorAndFinish, completion with the
        // success toast.
        shareManager.share2wechat(this, new CancelListener() {
            @Override
            public void onFailure(String errorMsg) {
                showErrorAndFinish(errorMsg);
            }

            @Override
            public void onComplete() {
                finishShare(true);
            }
        }, shareParams);
    }

    private void shareWechatFriend() {
        ShareParams shareParams = new ShareParams(2);
        Bundle bundle = new Bundle();
        bundle.putInt("key_wx_type", 1);
        bundle.putString("key_wx_local_img", localImagePath);
        bundle.putString("key_wx_title", shareTitle);
        bundle.putString("key_wx_summary", shareDescription);
        bundle.putString("key_wx_web_url", shareDocUrl);
        shareParams.setExtras(bundle);
        shareManager.share2wechat(this, new CancelListener() {
            @Override
            public void onFailure(String errorMsg) {
                showErrorAndFinish(errorMsg);
            }

            @Override
            public void onComplete() {
                finishShare(true);
            }
        }, shareParams);
    }

    private void shareQZone() {
        // Unlike shareQQ, QZone gets the remote shareImageUrl wrapped in a one-item list rather
        // than the local file path.
        ShareParams shareParams = new ShareParams(1);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareTitle);
        bundle.putString("summary", shareDescription);
        bundle.putString("targetUrl", shareDocUrl);
        ArrayList<String> imgaeUrls = new ArrayList<>();
        imgaeUrls.add(shareImageUrl);
        bundle.putStringArrayList("imageUrl", imgaeUrls);
        shareParams.setExtras(bundle);
        shareManager.share2qq(this, new CancelListener() {
            @Override
            public void onFailure(String errorMsg) {
                LogUtils.log("ShareActivity", "TYPE_Q_ZONE share error= " + errorMsg);
                showErrorAndFinish(errorMsg);
            }

            @Override
            public void onComplete() {
                LogUtils.log("ShareActivity", "TYPE_Q_ZONE share ok");
                finishShare(true);
            }
        }, shareParams);
    }

    private void shareQQ() {
        ShareParams shareParams = new ShareParams(0);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareTitle);
        bundle.putString("summary", shareDescription);
        bundle.putString("targetUrl", shareDocUrl);
        // QQ uses the locally saved cover, so it depends on the Glide download having finished.
        bundle.putString("imageLocalUrl", localImagePath);
        shareParams.setExtras(bundle);
        shareManager.share2qq(this, new CancelListener() {
            @Override
            public void onFailure(String errorMsg) {
                LogUtils.log("ShareActivity", "TYPE_QQ share error= " + errorMsg);
                showErrorAndFinish(errorMsg);
            }

            @Override
            public void onComplete() {
                LogUtils.log("ShareActivity", "TYPE_QQ share ok");
                finishShare(true);
            }
        }, shareParams);

    }

    private void shareWeibo() {
        ShareParams shareParams = new ShareParams(4);
        Bundle bundle = new Bundle();
        bundle.putInt("key_wb_type", 4);
        bundle.putString("key_wb_web_url", shareDocUrl);
        bundle.putString("key_wb_local_img", localImagePath);
        // The Weibo keys take the fields crosswise: key_wb_text gets shareTitle and key_wb_title
        // gets shareDescription.
        bundle.putString("key_wb_text", shareTitle);
        bundle.putString("key_wb_title", shareDescription);
        shareParams.setExtras(bundle);
        shareManager.share2weibo(this, new CancelListener() {
            @Override
            public void onFailure(String errorMsg) {
                LogUtils.log("ShareActivity", "TYPE_WB share error= " + errorMsg);
                showErrorAndFinish(errorMsg);
            }

            @Override
            public void onComplete() {
                LogUtils.log("ShareActivity", "TYPE_WB share ok");
                finishShare(true);
            }
        }, shareParams);
    }

    /**
     * Writes the bitmap as PNG into a share folder under the external cache dir and records its
     * path. Returns false when storage is not mounted, when free space on the external storage
     * root is under 10000 bytes, or when the file cannot be opened; the caller ignores the result.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        FileOutputStream fos = null;
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                if (Environment.getExternalStorageDirectory().getFreeSpace() < 10000) {
                    LogUtils.log("ShareActivity", "存储空间不够");
                    return false;
                }

                // A millisecond timestamp in the name gives each saved cover its own file rather
                // than overwriting the previous one.
                localImagePath = getExternalCacheDir() + java.io.File.separator
                        + "share" + java.io.File.separator
                        + System.currentTimeMillis() + "_temp.png";

                File file = new File(localImagePath);
                // Creates the share folder on first use so the stream can open the file.
                file.getParentFile().mkdirs();

                fos = new FileOutputStream(localImagePath);

                // PNG is lossless, so the quality value of 100 has no effect on the output.
                return bitmap.compress(compressFormat, 100, fos);
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path that opened it, including after a failed
            // compress.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the analytics agent before dispatching by view id; ids not listed
        // are ignored.
        VdsAgent.onClick(this, view);
        int id = view.getId();
        if (id == R.id.tv_share_cancle || id == R.id.vw_share_disapper) {
            finish();
        } else if (id == R.id.rl_share_wb) {
            shareWeibo();
        } else if (id == R.id.rl_share_qq) {
            shareQQ();
        } else if (id == R.id.rl_share_qzone) {
            shareQZone();
        } else if (id == R.id.rl_share_wx) {
            shareWechatFriend();
        } else if (id == R.id.rl_wx_timeline) {
            shareWechatMoments();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is the shared singleton object, so this release acts on the same instance the
        // next ShareActivity will receive.
        if (shareManager != null) {
            shareManager.release();
        }

        if (presenter != null) {
            presenter.clear();
        }
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }

    private EventProxyHelper eventProxy;

    /**
     * Created lazily on first request and then reused for the life of the activity.
     */
    @Override
    public EventProxyHelper getProxy() {
        if (eventProxy == null) {
            eventProxy = new EventProxyHelper(this);
        }
        return eventProxy;
    }

    private boolean isTrackingEnabled() {
        return true;
    }

}
