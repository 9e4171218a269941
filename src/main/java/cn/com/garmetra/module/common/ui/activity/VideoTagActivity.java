/*
 * Hosts the video topic detail page as a hybrid container that places a VideoTagFragment in its
 * layout. It sets up the toolbar with the tag name, a user-count subtitle, a white back button and
 * a share button. initToolbar only shows the tag name if initData has already set tagName. The
 * activity is itself the MessageCallback view of its VideoTagPresenter: the subtitle starts at
 * "0", and each showMessage call from the presenter reformats it with the reported count. Tapping
 * share forwards to the fragment's sendShowEvent, which notifies the web page.
 */
package cn.com.garmetra.module.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.common.R;
import cn.com.garmetra.module.common.ui.contract.MessageCallback;
import cn.com.garmetra.module.common.ui.fragment.VideoTagFragment;
import cn.com.garmetra.module.common.ui.presenter.VideoTagPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.ViewUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.view.SNTextView;

/**
 * 视频话题详情界面
 */
@Route(path = "/common/videoTag.pg")
public class VideoTagActivity extends BaseHybridContainerActivity<VideoTagPresenter> implements MessageCallback {
    /**
     * Robust patch slot used by this class's PatchProxy.proxy checks; a patch reporting
     * isSupported replaces the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Stays null until initData reads the "tagName" extra, and stays null if that extra is
     * missing.
     */
    private String tagName = null;
    /**
     * Set in initView and read later by the share button's click listener.
     */
    private BaseBiuBiuFragment fragment;

    @Override
    public AbsPresenter createPresenter() {
        // Delegates to getPresenter, which builds a new VideoTagPresenter on each call unless a
        // patch returns one.
        return getPresenter();
    }

    @Override
    public MvpView createModel() {
        // The view handed to the MVP layer is this activity itself, typed as MessageCallback.
        return getViewInterface();
    }

    public VideoTagPresenter getPresenter() {
        // A patch may supply its own presenter instance instead of a fresh one.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1323, new Class[0], VideoTagPresenter.class);
        if (result.isSupported) {
            return (VideoTagPresenter) result.result;
        } else {
            return new VideoTagPresenter();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_video_tag;
    }

    @Override
    public void initView(View contentView) {
        if (PatchProxy.proxy(new Object[]{contentView}, this, changeQuickRedirect, false, 1324, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Kept in a field, not just added, so the share button can call into it later.
        fragment = new VideoTagFragment();
        addFragment(R.id.fl_video_tag, fragment);
    }

    private void setupShareButton(){
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1325, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        SNTextView shareButton = getRightButton();

        // Without a right button nothing is shown and no share listener is attached.
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setBackground(getResources().getDrawable(R.drawable.icon_ui_share_white));

            shareButton.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1330, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // The instanceof test is false while fragment is still null, so a tap before
                    // initView does nothing.
                    if (fragment != null && fragment instanceof VideoTagFragment) {
                        ((VideoTagFragment) fragment).sendShowEvent();
                    }
                }
            });
        }
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView leftView, TextView rightView) {
        if (PatchProxy.proxy(new Object[]{toolbar, leftView, rightView}, this, changeQuickRedirect, false, 1326, new Class[]{Toolbar.class, TextView.class, TextView.class}, Void.TYPE).isSupported) {
            return;
        }
        // With no tag name the left text keeps whatever the base class set.
        if (tagName != null) {
            leftView.setText(tagName);
        }
        // Clears the default navigation icon; the visible back control is the separate back button
        // configured below.
        toolbar.setNavigationIcon(null);

        // Gives the toolbar a fixed 65dp height, converted to pixels for the current screen.
        ViewUtils.setHeight(toolbar, DisplayUtils.dp2px(65f));

        // Uses the same format string as showMessage, with "0" as the count until the presenter
        // reports a real one.
        String str = String.format(getContext().getString(R.string.video_tag_number), "0");
        setSubtitle(str);
        setTitleColor(getResources().getColor(R.color.white));
        getBackButton().setVisibility(View.VISIBLE);
        getBackButton().setImageDrawable(getResources().getDrawable(R.drawable.ab_common_toolbar_back_selector_white));

        getBackButton().setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1331, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Back taps go through onBackPressed, the same path as the system back key.
                onBackPressed();
            }
        });

        //右上角的分享按钮 可控制显示与否
        setupShareButton();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Swipe-back is turned off for this page.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1327, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1328, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // Must run before initToolbar for the title to show; link and pageId are read only for
        // logging.
        tagName = intent.getStringExtra("tagName");

        String link = intent.getStringExtra("link");
        String pageId = intent.getStringExtra("pageId");

        LogUtils.log("VideoTagActivity", "init data link== " + link + " pageId== " + pageId);
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void showMessage(String num) {
        if (PatchProxy.proxy(new Object[]{num}, this, changeQuickRedirect, false, 1329, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The count string is formatted in unchanged, replacing the earlier subtitle.
        String str = String.format(getContext().getString(R.string.video_tag_number), num);
        setSubtitle(str);
    }

    @Override
    public Context getContext() {
        // The activity is its own context, which is used for the string resources above.
        return this;
    }

    public MessageCallback getViewInterface() {
        return this;
    }
}
