/*
 * Hosts the message detail screen by placing a MessageDetailFragment into the fl_message_detail
 * container and filling the toolbar with a title and a right-hand button. parseIntent copies the
 * launching intent's string extras into fields. The button's click listener later passes authUid
 * to NavRouter.goProfileInteract together with the fixed "following" type and a count of "0". The
 * activity is also its own MessageDetailView and Context for the presenter made in
 * createPresenter, and refreshChatList forwards a uid to the hosted fragment. Each patched method
 * first asks PatchProxy whether a patch registered in changeQuickRedirect takes over, and returns
 * early if so.
 */
package cn.com.garmetra.module.message.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.message.R;
import cn.com.garmetra.module.message.contract.MessageDetailView;
import cn.com.garmetra.module.message.presenter.MessageDetailPresenter;
import cn.com.garmetra.module.message.ui.fragment.MessageDetailFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.ViewUtils;
import com.sn.lib.utils.LogUtils;

/**
 * 消息详情页
 */
@Route(path = "/message/detail")
public class MessageDetailActivity extends BaseHybridContainerActivity<MessageDetailPresenter> implements
        MessageDetailView {
    /**
     * Patch hook that every PatchProxy.proxy call in this class consults, each call passing its
     * own method number.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set by parseIntent from the "authUid" extra and passed unchanged to NavRouter by the right
     * toolbar button, so it is null there if the extra was absent.
     */
    private String authUid;
    private String pageId;
    private String commentNumber;
    private String likeNumber;
    private String fanNumber;
    private String mentionNumber;
    /**
     * Fixed interaction type that the right toolbar button passes to NavRouter.goProfileInteract.
     */
    private final String followType = "following";
    /**
     * Stored in initView so refreshChatList can reach the fragment later; initView must have run
     * before refreshChatList, which casts this back to MessageDetailFragment.
     */
    private BaseBiuBiuFragment fragment;
    /**
     * Count string passed to NavRouter alongside followType.
     */
    private final String defaultCount = "0";

    @Override
    public MessageDetailView getMessageView() {
        // The presenter reaches the view through here, and the activity itself implements
        // MessageDetailView.
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return false;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public MessageDetailPresenter createPresenter() {
        // When an installed patch supports this method, the patch's presenter is returned instead
        // of a new one.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1438, new Class[]{}, MessageDetailPresenter.class);
        if (proxyResult.isSupported) {
            return (MessageDetailPresenter) proxyResult.result;
        }
        return new MessageDetailPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initView(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1439, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // The fragment is added to the layout and also kept in a field, because refreshChatList
        // calls into it afterwards.
        fragment = new MessageDetailFragment();
        addFragment(R.id.fl_message_detail, fragment);
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView tvTitle, TextView tvRight) {
        if (PatchProxy.proxy(new Object[]{toolbar, tvTitle, tvRight}, this, changeQuickRedirect, false, 1440, new Class[]{Toolbar.class, TextView.class, TextView.class}, Void.TYPE).isSupported) {
            return;
        }
        tvTitle.setText(getResources().getString(R.string.message_detail_title));
        tvRight.setTextColor(getResources().getColor(R.color.white));
        tvRight.setText(getResources().getString(R.string.message_detail_title_right_btn));
        // A negative right margin of 10dp, converted to pixels, pulls the button outward past its
        // usual slot; at a density of 3 this is -30px.
        ViewUtils.setMargins(getTitleRightView(), 0, 0, -DisplayUtils.dp2px(10f), 0);
        getTitleRightView().setVisibility(View.VISIBLE);
        // With the background cleared, only the white text shows on the button.
        getTitleRightView().setBackground(null);
        getTitleRightView().setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is reported to the analytics agent before the patch check, so tracking
                // happens even when a patch replaces the handler.
                VdsAgent.onClick(this, v);
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1444, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Opens the profile interaction screen for authUid with the "my follow" title
                // string, a count of "0" and an empty last argument.
                NavRouter.goProfileInteract(followType, authUid, null, getString(R.string.message_my_follow), defaultCount, "");
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // If a patch takes over, super.onCreate is skipped as well, so the patch has to make that
        // lifecycle call itself.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1441, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void parseIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1442, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // Each extra is read with getStringExtra, so a missing extra, or one that is not a String,
        // leaves its field null.
        authUid = intent.getStringExtra("authUid");
        pageId = intent.getStringExtra("pageId");
        commentNumber = intent.getStringExtra("commentNumber");
        likeNumber = intent.getStringExtra("likeNumber");
        fanNumber = intent.getStringExtra("fanNumber");
        mentionNumber = intent.getStringExtra("mentionNumber");
    }

    @Override
    public void refreshChatList(String uid) {
        if (PatchProxy.proxy(new Object[]{uid}, this, changeQuickRedirect, false, 1443, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The uid is logged and then handed to the fragment, which is cast on the assumption that
        // it is the MessageDetailFragment created in initView.
        LogUtils.debug("MessageDetailActivity", "uid=" + uid);
        ((MessageDetailFragment) fragment).sendRefreshChatlistUid(uid);
    }
}
