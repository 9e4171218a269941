/*
 * Shows the user's own profile as a hybrid web page under a native toolbar whose pink background
 * and title switch on once the web content scrolls past 350dp. Profile data comes from the
 * presenter's showUserInfo callback and from sticky tab-switch events, and is sent to the page as
 * JS calls. Until sendReadyEvent runs, those calls are held in pendingParams, keyed by JS method
 * name, and sent then. The fragment registers with ServiceRegistry between onCreate and onDestroy
 * so its @Subscribe handlers receive events.
 */
package cn.com.garmetra.module.user.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.garmetra.lib.base.action.OnTabSelectAction;
import cn.com.garmetra.lib.base.action.on.OnFeedViewPagerSwitchAction;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;
import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.view.MineView;
import cn.com.garmetra.module.user.presenter.MinePresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人页面, 即我页面
 */
@Route(path = "/user/mine.pg")
public class MineFragment extends BaseHybridFragment implements MineView {

private TextView titleView;
private Toolbar toolbar;
/**
 * Scroll offset in pixels (350dp converted in initView) beyond which the toolbar turns opaque and
 * the title shows.
 */
private float scrollThreshold;
/**
 * Passed to the page in onPageParams as a plain number string, "44".
 */
private int navBarHeight = 44;
/**
 * Non-null only until sendReadyEvent; null afterwards marks the page as ready, so callers test it
 * to choose between queueing and calling JS directly. Keying by method means a second queued call
 * of the same method replaces the first payload.
 */
private volatile Map<String, String> pendingParams = new HashMap<>();
/**
 * Reused across tab switches; each switch overwrites the same three keys.
 */
private HashMap<String, String> profileParams = new HashMap<>();


@Override
public BaseBiuBiuPresenter newPresenter() {
    // obtainPresenter builds a new MinePresenter on every call, so newPresenter and getPresenter
    // never return the same instance.
    return obtainPresenter();
}

@Override
public AbsPresenter getPresenter() {
    return obtainPresenter();
}

public MinePresenter obtainPresenter() {
    return new MinePresenter();
}

@Override
public void sendReadyEvent() {
    super.sendReadyEvent();
    LogUtils.d("MineFragment", "registerReady= " + System.currentTimeMillis());
    // The null check makes the flush happen once; later ready events find the queue gone and do
    // nothing here.
    if (pendingParams != null) {
        // The queue is sent before the field is cleared, because flushPendingParams reads
        // pendingParams itself.
        flushPendingParams();
        pendingParams = null;
    }
}

@Override
public void initView(View view) {
    super.initView(view);
    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    titleView = (TextView) view.findViewById(R.id.tv_center_title);
    // titleView starts invisible and toolbar transparent, matching an offset of 0 in
    // applyScrollOffset.
    scrollThreshold = DisplayUtils.dp2px(350f);
    titleView.setAlpha(0f);
    setupToolbar();
    setPageBackground(new ColorDrawable(getResources().getColor(R.color.white)));
    afterInitView(view);
}

@Override
public boolean useEmptyArgs() {
    return true;
}

@Override
public int getLayoutId() {
    return R.layout.fragment_mine;
}

@Override
public void initData(@Nullable Intent args) {
    super.initData(args);
}

@Override
public void onPageParams(Map params) {

    // The keys are added before super so they travel with the params the base class sends to the
    // page.
    params.put("userType", "0");
    params.put("navBarHeight", String.valueOf(navBarHeight));
    params.put("authUid", ((MinePresenter) presenter).getAuthUid());
    super.onPageParams(params);
}

@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration lets the @Subscribe methods below receive events; it is undone in onDestroy.
    ServiceRegistry.getInstance().register(this);
}

@Override
public void onDestroy() {
    super.onDestroy();
    ServiceRegistry.getInstance().unregister(this);
}

private void installScrollListener() {
    // The guard keeps a repeated onPageReady from replacing the listener and resetting its running
    // offset to 0.
    if (webView.getScrollListener() == null) {
        webView.setScrollListener(new HybridWebView.ScrollListener() {
            // Running total of every scroll callback's argument, used as the page's vertical
            // position.
            private int offset;

            @Override
            public void onScrolledUp(int i) {
                this.offset += i;
                applyScrollOffset(this.offset);
            }

            @Override
            public void onScrolledDown(int i) {
                this.offset += i;
                applyScrollOffset(this.offset);
            }
        });
    }
}


/**
 * 滑动改变顶部title
 */
public void applyScrollOffset(int offset) {
    // The change is a step, not a fade: for example, with a threshold of 700px, an offset of 701
    // gives alpha 255 and 700 gives 0.
    int alpha = offset > scrollThreshold ? 255 : 0;
    int pinkColor = Color.argb(alpha, 251, 114, 153);
    ColorDrawable colorDrawable = new ColorDrawable(pinkColor);
    if (offset > scrollThreshold) {
        colorDrawable.setColor(pinkColor);
    } else {
        // A colour of 0 is fully transparent, so below the threshold the toolbar shows the page
        // behind it.
        colorDrawable.setColor(0);
    }
    toolbar.setBackgroundDrawable(colorDrawable);
    // Below the threshold the expression multiplies by 0, so the title alpha is 0 there and 1
    // above it.
    titleView.setAlpha(offset > scrollThreshold ? 1 : offset / scrollThreshold * 0);
}


/**
 * 把页面就绪前缓存的调用发给 H5
 */
private void flushPendingParams() {
    // Calls go out in HashMap iteration order, not in the order they were queued, and no callback
    // is attached.
    for (String method : pendingParams.keySet()) {
        webView.callJs(method, pendingParams.get(method), null);
    }
}

@Override
public void showUserInfo(UserInfoGetByUidData userInfoByUid) {
    if (userInfoByUid == null) {
        LogUtils.d("MineFragment", "loadUserInfoByUid userInfoByUid= null");
        return;
    }
    LogUtils.d("MineFragment", "loadUserInfoByUid " + GsonUtils.toJson(userInfoByUid));
    // Before the page is ready the JSON payload is queued; it is sent from sendReadyEvent.
    if (pendingParams != null) {
        pendingParams.put("hb.profile.profileDetailChanged", HybridUtils.buildResponse(userInfoByUid));
    } else {
        webView.callJs("hb.profile.profileDetailChanged", HybridUtils.buildResponse(userInfoByUid), new JsBridgeCallback() {
            @Override
            public void onCallback(String response) {

            }
        });
    }

}

/**
 * Sticky delivery means a tab switch posted before this fragment registered is still handled on
 * registration.
 */
@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
public void onTabSelectChange(OnTabSelectAction action) {
    LogUtils.d("MineFragment", "onTabSelectChange= " + System.currentTimeMillis());
    if (action != null) {
        switch (action.getType()) {
            case "TYPE_SWITCH_TO_MINE":
                LogUtils.d("MineFragment", "满足条件 uid= UserInfo");
                UserInfo userInfo = ((MinePresenter) presenter).getUserInfo();
                // Returning here skips removeStickyEvent below, so the event stays sticky.
                if (userInfo == null) {
                    return;
                }
                String uid = userInfo.getAuthUid();
                String nick = userInfo.getNickname();
                String image = userInfo.getAvatar();
                LogUtils.d("MineFragment", "onTabSelectChange  tuid= " + uid + " nick= " + nick + " image= " + image);
                ((MinePresenter) presenter).requestProfile();
                profileParams.put("authUid", uid);
                profileParams.put("nickname", nick);
                profileParams.put("avatar", image);
                String jsonProfileParams = HybridUtils.buildResponse(profileParams);
                if (pendingParams != null) {
                    pendingParams.put("hb.profile.profilePrimaryChanged", jsonProfileParams);
                } else {
                    webView.callJs("hb.profile.profilePrimaryChanged", jsonProfileParams, new JsBridgeCallback() {
                        @Override
                        public void onCallback(String response) {

                        }
                    });
                }
                break;


            case "TYPE_SWITCH_TO_PLAY":
                if (webView != null) {
                    webView.callJs("hb.core.onHide", "", null);
                }
                break;

            default:
                break;
        }
        // Removing the event stops it from being delivered again to a later subscriber
        // registration.
        ServiceRegistry.getInstance().removeStickyEvent(action);
    }
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onAction(OnFeedViewPagerSwitchAction action) {
    String type = action.getType();
    // The tag id is read but not used; only the type is logged.
    action.getTagId();
    switch (type) {
        case "TYPE_SWITCH_TO_PERSONAL_CENTER":
            LogUtils.d("MineFragment", "TYPE_SWITCH_TO_PERSONAL_CENTER");
            break;
        default:
            break;
    }
}


@Override
public void onResume() {
    super.onResume();
    // The title is re-read from the presenter on each resume, not only during setupToolbar.
    titleView.setText(((MinePresenter) presenter).getTitle());
}

@Override
public void onPageReady() {
    super.onPageReady();
    // The scroll listener is installed only once the page is ready, since it drives
    // applyScrollOffset on toolbar and titleView.
    installScrollListener();
}

/**
 * 设置toolbar
 */
private void setupToolbar() {
    toolbar.setNavigationIcon(null);
    toolbar.setBackgroundResource(R.color.transparent);
    //解决toolbar拦截touch事件的问题
    toolbar.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Forwarding every toolbar touch to the web view, and returning its result, lets the
            // page under the overlaid toolbar still get taps and scrolls.
            return webView.dispatchTouchEvent(event);
        }
    });

    titleView.setText(((MinePresenter) presenter).getTitle());

    titleView.setTextColor(getResources().getColor(R.color.white));
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
    // Sets the top margin on the toolbar's current layout params object from the
    // title_bar_margin_top dimension.
    params.topMargin = (int) getResources().getDimension(R.dimen.title_bar_margin_top);
}

@Override
public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    reloadPage();
}


@Override
public String getPageName() {
    return "mine";
}

@Override
public MvpView createLoader() {
    // The fragment serves as its own MvpView, so presenter results such as showUserInfo arrive
    // here.
    return this;
}

@Override
public boolean isCacheEnabled() {
    return true;
}
}
