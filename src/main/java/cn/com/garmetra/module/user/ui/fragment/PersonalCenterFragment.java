/*
 * Hosts a hybrid web profile page for a feed author, with a native toolbar laid over it. Feed
 * events arrive on the main thread with author details, which are turned into JSON and sent to the
 * page's JavaScript handlers. Until the page signals ready, those payloads are parked in
 * pendingParams, and sendReadyEvent then flushes them once. The web view's scroll callbacks drive
 * the toolbar's background and the title's visibility. The toolbar's back button navigates back,
 * and its menu forwards clicks to the page.
 */
package cn.com.garmetra.module.user.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.garmetra.lib.base.action.on.OnFeedVideoItemChanged;
import cn.com.garmetra.lib.base.action.on.OnFeedViewPagerScrollingAction;
import cn.com.garmetra.lib.base.action.on.OnFeedViewPagerSwitchAction;
import cn.com.garmetra.lib.base.bean.feed.AuthorBean;
import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;
import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.view.PersonalCenterView;
import cn.com.garmetra.module.user.presenter.PersonalCenterPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under this ARouter path so it can be opened by path rather than by class.
 */
@Route(path = "/user/personalCenter.pg")
public class PersonalCenterFragment extends BaseHybridFragment implements PersonalCenterView {
    private Toolbar toolbar;
    private TextView centerTitle;
    /**
     * Sent to the page as the string "44" through onPageParams; nothing here changes it.
     */
    private int navBarHeight = 44;
    /**
     * Scroll offset past which the toolbar turns opaque and the title shows; it is the value
     * DisplayUtils.dp2px returns for 450.
     */
    private float scrollThreshold;

    /**
     * Maps a handler name to its JSON payload while the page is not ready; non-null means not
     * ready yet. After sendReadyEvent sets it to null, every sender calls the web view directly. A
     * second payload for the same handler replaces the first, so only the latest one is delivered.
     */
    private volatile Map<String, String> pendingParams = new HashMap<>();

    /**
     * Reused map for the author payload: onScrollingAction clears it first, while onAction only
     * overwrites its four keys.
     */
    private HashMap<String, String> profileParams = new HashMap<String, String>();


    @Override
    public BaseBiuBiuPresenter newPresenter() {
        // Each call builds a fresh PersonalCenterPresenter, as getPresenter does; neither method
        // caches the instance.
        return buildPresenter();
    }

    @Override
    public AbsPresenter getPresenter() {
        return buildPresenter();
    }

    public PersonalCenterPresenter buildPresenter() {
        return new PersonalCenterPresenter();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        toolbar = view.findViewById(R.id.toolbar);
        centerTitle = view.findViewById(R.id.tv_center_title);
        // Set here so a threshold exists before any scrolling; initData computes it again with the
        // activity as context.
        scrollThreshold = DisplayUtils.dp2px(450.0f);
        // The title starts hidden, and updateTitleAlpha only shows it once the threshold is
        // passed.
        centerTitle.setAlpha(0);
    }

    @Override
    public boolean useEmptyArgs() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_personal_center;
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        scrollThreshold = DisplayUtils.dp2px(getActivity(), 450.0f);
        setupToolbar();
        // The listener is attached to webView, so webView must already be non-null when initData
        // runs.
        installScrollListener();
    }

    @Override
    public void onPageParams(Map params) {
        // Both values are added before delegating, so they are already in the map when the base
        // implementation handles it.
        params.put("userType", "1");
        params.put("navBarHeight", navBarHeight + "");

        super.onPageParams(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the two calls must stay balanced over the
        // fragment's lifetime.
        ServiceRegistry.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceRegistry.getInstance().unregister(this);
    }

    private void installScrollListener() {
        webView.setScrollListener(new HybridWebView.ScrollListener() {
            // Running total of every dy from both callbacks, starting at 0. It lives in this
            // listener, so installing a new listener starts the count again from 0.
            private int scrollOffset;
            @Override
            public void onScrolledUp(int dy) {
                scrollOffset += dy;
                updateTitleAlpha(scrollOffset);
            }

            @Override
            public void onScrolledDown(int dy) {
                scrollOffset += dy;
                updateTitleAlpha(scrollOffset);
            }
        });
    }

    /**
     * @param scrollY
     * 滑动监听
     */
    public void updateTitleAlpha(int scrollY) {
        // With a threshold of 1350, a scrollY of 1400 gives an opaque 0xFB7299 background and
        // title alpha 1. A scrollY of 1000, or exactly 1350, gives a transparent background and
        // alpha 0, because the test is strict and the lower branch multiplies by 0.
        int opaqueColor = Color.argb(0XFF, 0XFB, 0X72, 0X99);
        // defaultColor only seeds the drawable; the if below sets the colour in both branches, so
        // the result depends only on the threshold test.
        int defaultColor = Color.argb(scrollY > scrollThreshold ? 0XFF : 0X00, 0XFB, 0X72, 0X99);
        ColorDrawable toolbarBackground = new ColorDrawable(defaultColor);
        if (scrollY > scrollThreshold) {
            toolbarBackground.setColor(opaqueColor);
        } else {
            toolbarBackground.setColor(Color.TRANSPARENT);
        }
        // A new drawable is built and set on every scroll callback.
        toolbar.setBackgroundDrawable(toolbarBackground);
        centerTitle.setAlpha(scrollY > scrollThreshold ? 1 : (scrollY/scrollThreshold)*0);
    }


    /**
     * 加载作者主页
     */
    @Override
    public void showUserInfo(UserInfoGetByUidData userInfoByUid) {

        // A null result is logged and dropped; nothing is queued or sent.
        if (userInfoByUid == null) {
            LogUtils.debug("PersonalCenterFragment", "loadUserInfoByUid userInfoByUid= null");
            return;
        }
        LogUtils.debug("PersonalCenterFragment", "loadUserInfoByUid " + GsonUtils.toJson(userInfoByUid));

        // Before the page is ready the payload is queued under its handler name; afterwards it
        // goes straight to the page, with a callback that ignores the reply.
        if (pendingParams != null) {
            pendingParams.put("hb.profile.profileDetailChanged", HybridUtils.buildResponse(userInfoByUid));
        } else {
            webView.callHandler("hb.profile.profileDetailChanged", HybridUtils.buildResponse(userInfoByUid),
                    new JsBridgeCallback() {
                        @Override
                        public void onCallBack(String retValue) {
                        }
                    });
        }
    }


//    authUid 作者id
//    nickname 个人昵称
//    avatar 头像
//    isFocus 关注与否


    /**
     * web页面加载完毕, 触发 ready事件
     */
    @Override
    public void sendReadyEvent() {
        // The base ready handling runs first, then the queue is flushed once. Setting it to null
        // switches all senders to direct calls, and the null check turns a repeated ready event
        // into a no-op for the queue.
        super.sendReadyEvent();
        LogUtils.debug("PersonalCenterFragment", "registerReady= " + System.currentTimeMillis());
        if (pendingParams != null) {
            flushPendingParams();
            // 释放内存
            pendingParams = null;
        }
    }

    /**
     * 已经注册就绪通知
     */
    private void flushPendingParams() {
        // Payloads go out in HashMap iteration order, not in the order they were queued, and each
        // call passes no callback.
        for (String method : pendingParams.keySet()) {
            webView.callHandler(method, pendingParams.get(method), null);
        }
    }

    /**
     * 滑动item更新页头信息
     * @param onFeedVideoItemChanged
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnFeedVideoItemChanged onFeedVideoItemChanged) {
        String type = onFeedVideoItemChanged.getType();
        onFeedVideoItemChanged.getTagId();
        // A switch on a String needs a non-null type. Only VIDEO_ITEM_SWITCH_CHANGED has an
        // effect; other types do nothing.
        switch (type) {
            case "VIDEO_ITEM_SWITCH_CHANGED":
                LogUtils.debug("PersonalCenterFragment", "OnFeedViewPagerSwitchAction  TYPE_SWITCH_TO_PERSONAL_CENTER= ");
                // Events whose source is 2 are ignored, as are events that carry no data.
                if (onFeedVideoItemChanged != null && onFeedVideoItemChanged.getSource() != 2) {
                    if (onFeedVideoItemChanged.getData() == null) {
                        return;
                    }
                    // The data must be an AuthorBean; any other type throws ClassCastException
                    // here.
                    AuthorBean authorBean = (AuthorBean)onFeedVideoItemChanged.getData();
                    String tuid = ((AuthorBean)onFeedVideoItemChanged.getData()).getUid();
                    String nick = ((AuthorBean)onFeedVideoItemChanged.getData()).getNick();
                    String image = ((AuthorBean)onFeedVideoItemChanged.getData()).getImage();
                    String isFocus = ((AuthorBean)onFeedVideoItemChanged.getData()).getIsFocus();
                    LogUtils.debug("PersonalCenterFragment", "OnFeedViewPagerSwitchAction  tuid= " + tuid + " nick= " + nick + " image= " + image + " isFocus= " + isFocus);

                    // This payload includes isFocus, which the scroll-to-center payload leaves
                    // out.
                    profileParams.put("authUid", tuid);
                    profileParams.put("nickname", nick);
                    profileParams.put("avatar", image);
                    profileParams.put("isFocus", isFocus);
                    String json = HybridUtils.buildResponse(profileParams);
                    // Queued or sent directly under profilePrimaryChangedByUpdown, following the
                    // same ready rule as showUserInfo.
                    if (pendingParams != null) {
                        pendingParams.put("hb.profile.profilePrimaryChangedByUpdown", json);
                    } else {
                        webView.callHandler("hb.profile.profilePrimaryChangedByUpdown", json, new JsBridgeCallback() {
                            @Override
                            public void onCallBack(String retValue) {
                            }
                        });
                    }
                }
                break;
        }
    }


    /**
     * 滑动到personal center的时候重新加载页头信息
     * @param feedViewPagerScrollingAction
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollingAction(OnFeedViewPagerScrollingAction feedViewPagerScrollingAction) {
        LogUtils.debug("PersonalCenterFragment", "onAction= " + System.currentTimeMillis());
        String type = feedViewPagerScrollingAction.getType();
        feedViewPagerScrollingAction.getTagId();
        switch (type) {
            // Arriving at the personal center asks the presenter for this author's profile and
            // also sends the basic fields the event already carries.
            case "TYPE_SCROLLING_TO_PERSONAL_CENTER":
                LogUtils.debug("PersonalCenterFragment", "TYPE_SWITCH_TO_PERSONAL_CENTER");
                if (feedViewPagerScrollingAction != null) {
                    if (feedViewPagerScrollingAction.getData() == null) {
                        return;
                    }
                    // The author is read from the event's data; its uid drives the presenter
                    // request and its fields fill the payload.
                    AuthorBean authorBean = feedViewPagerScrollingAction.getData().getAuthor();
                    String tuid = authorBean.getUid();
                    String nick = authorBean.getNick();
                    String image = authorBean.getImage();
                    LogUtils.debug("PersonalCenterFragment", "onVideoPlayChanged  tuid= " + tuid + " nick= " + nick + " image= " + image);

                    // 加载个人的信息
                    ((PersonalCenterPresenter)presenter).requestProfile(tuid);

                    // Cleared first so that keys from an earlier event, such as isFocus from
                    // onAction, are not sent with this payload.
                    profileParams.clear();
                    profileParams.put("authUid", tuid);
                    profileParams.put("nickname", nick);
                    profileParams.put("avatar", image);
                    String json = HybridUtils.buildResponse(profileParams);
                    if (pendingParams != null) {
                        pendingParams.put("hb.profile.profilePrimaryChanged", json);
                    } else {
                        webView.callHandler("hb.profile.profilePrimaryChanged", json, new JsBridgeCallback() {
                            @Override
                            public void onCallBack(String retValue) {
                            }
                        });
                    }

                    // The toolbar title takes the nickname, but whether it is visible still
                    // depends on updateTitleAlpha.
                    centerTitle.setText(nick);
                }
                break;
            // Leaving for the main feed tells the page it is hidden, with an empty payload. This
            // call ignores pendingParams, so it goes straight to the web view even before ready.
            case "TYPE_SCROLLING_TO_MAIN":
                if (webView != null) {
                    webView.callHandler("hb.core.onHide", "", null);
                }
                break;
        }
    }

    /**
     * 个人中心消失 优化
     * @param feedViewPagerScrollingAction
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollingAction(OnFeedViewPagerSwitchAction feedViewPagerScrollingAction) {
        // Shares its name with the scrolling handler but takes the switch action; EventBus tells
        // the two apart by parameter type.
        LogUtils.debug("PersonalCenterFragment", "onAction= " + System.currentTimeMillis());
        String type = feedViewPagerScrollingAction.getType();
        feedViewPagerScrollingAction.getTagId();
        switch (type) {
            // Only TYPE_SWITCH_TO_MAIN is handled, with the same onHide call as the scrolling
            // case.
            case "TYPE_SWITCH_TO_MAIN":
                if (webView != null) {
                    webView.callHandler("hb.core.onHide", "", null);
                }
                break;
        }
    }

    private void setupToolbar() {
        // Uses toolbar and centerTitle, so it must run after initView has found them.
        centerTitle.setTextColor(getResources().getColor(R.color.white));
        ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // Pushes the toolbar down by the title_bar_margin_top dimension, set on its existing
        // layout params.
        marginLP.topMargin = (int) getResources().getDimension(R.dimen.title_bar_margin_top);
        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setNavigationIcon(R.drawable.ab_common_toolbar_back_selector_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click before navigating back.
                BaseBiuBiuActivity.reportToolbarClick(toolbar, v);
                PersonalCenterFragment.this.goBack();
            }
        });
        toolbar.inflateMenu(R.menu.menu_personal_index);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the more item sends anything to the page. The listener returns true for
                // every item, so every menu click counts as consumed.
                if (item.getItemId() == R.id.menu_more) {
                    Map<String, String> responseParams = new HashMap<>();
                    responseParams.put("target", "navBar_more");
                    webView.callHandler("hb.core.onNativeClick", HybridUtils.buildResponse(responseParams), null);
                }
                return true;
            }
        });
    }

    @Override
    public String getPageName() {
        return "other_user";
    }

    /**
     * 创建view的loader
     */
    @Override
    public MvpView createLoader() {
        // The fragment itself is the view the MVP layer drives, since it implements
        // PersonalCenterView.
        return this;
    }

}
