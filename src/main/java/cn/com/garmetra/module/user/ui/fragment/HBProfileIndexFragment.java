/*
 * Hybrid user-profile page. It reads authUid, userType and title from the launch intent and from
 * an optional external intent, and sends authUid, userType and navBarHeight to the page. As the
 * web view scrolls, the host toolbar fades to a fixed pink and the centre title fades in. A
 * "hb.profile.title" JS handler sets the title text when the host is ProfileIndexActivity.
 * setExternalIntent must be called before initData, and initView must set fadeHeight before
 * scrolling starts.
 */
package cn.com.garmetra.module.user.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.ui.activity.ProfileIndexActivity;

import com.common.lib.base.ui.activity.BaseActivity;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sina.news.jsbridge.JsHandler;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.LogUtils;
import com.sina.snbaselib.SNTextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hb个人信息
 */
public class HBProfileIndexFragment extends BaseHybridFragment {

    private String authUid;
    private String userType;
    private String title;
    /**
     * Tag used by the JS title handler's log lines.
     */
    private String logTag = "HBProfileIndexFragment";
    /**
     * Scroll distance in pixels (240dp) at which the toolbar becomes fully opaque.
     */
    private float collapseHeight;
    /**
     * Scroll distance in pixels (100dp) at which the title reaches full opacity.
     */
    private float fadeHeight;
    /**
     * Sent to the page as the string "44".
     */
    private int navBarHeight = 44;
    /**
     * Optional second source of profile extras; it only takes effect if set before initData runs.
     */
    private Intent externalIntent;
    private String defaultUserType = "1";

    @Override
    public AbsPresenter getPresenter() {
        return newPresenter();
    }

    @Override
    public void initData(Intent intent) {
        // The external intent is parsed second, so its values win. parseProfileIntent rewrites all three
        // fields, so an extra missing there becomes null, and userType becomes "1".
        if (intent != null) {
            parseProfileIntent(intent);
        }
        if (externalIntent != null) {
            parseProfileIntent(externalIntent);
        }
        LogUtils.d("MusicDetailsFragment",
                "authUid= " + authUid + "mTitle= " + title + "userType= " + userType);

        // collapseHeight is recomputed here from the activity; it is 240dp, the same as in
        // initView.
        collapseHeight = DisplayUtils.dpToPx(getActivity(), 240f);
        // Uses the inherited webView, so that view must already exist when initData runs.
        installScrollListener();

        super.initData(intent);
    }

    /**
     * Missing extras become null. A null or empty userType falls back to "1".
     */
    private void parseProfileIntent(Intent intent) {
        authUid = intent.getStringExtra("authUid");
        userType = intent.getStringExtra("userType");
        title = intent.getStringExtra("title");

        if (SNTextUtils.isEmpty(userType)) {
            userType = defaultUserType;
        }
    }

    public void setExternalIntent(Intent intent) {
        externalIntent = intent;
    }

    private void installScrollListener() {
        webView.setScrollListener(new HybridWebView.ScrollListener() {
            // Running sum of every dy from both callbacks; the alpha is computed from this sum,
            // not from the web view's own scroll position.
            private int totalScroll;

            @Override
            public void onScrolledUp(int dy) {
                totalScroll += dy;
                updateTitleAlpha(totalScroll);
            }

            @Override
            public void onScrolledDown(int dy) {
                totalScroll += dy;
                updateTitleAlpha(totalScroll);
            }
        });

        // The page sends JSON with a nickName. If the JSON is bad, the error is logged and the
        // title is set to "". A missing key also gives "" through optString.
        webView.registerHandler("hb.profile.title", new JsHandler() {

            @Override
            public void handler(String data, JsBridgeCallback callback) {
                LogUtils.d(logTag, "registerHandler data=" + data);
                FragmentActivity activity = getActivity();
                String nickName = "";

                try {
                    JSONObject object = new JSONObject(data);
                    nickName = object.optString("nickName");

                } catch (JSONException e) {
                    LogUtils.e(e);
                }

                if (activity != null && activity instanceof ProfileIndexActivity) {
                    ((ProfileIndexActivity) activity).setTitleText(nickName);
                }
            }
        });
    }

    /**
     * At density 2, collapseHeight is 480px: a height of 240 gives toolbar alpha
     * (int)(0.5*255)=127, and anything over 480 gives 255. With fadeHeight of 200px, a height of
     * 100 gives title alpha 0.5, and anything over 200 stays 1. Throws ClassCastException if the
     * host is not a BaseActivity.
     */
    public void updateTitleAlpha(int height) {
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity == null) {
            return;
        }

        int alpha = height > collapseHeight ? 255 : (int) ((height / collapseHeight) * 255);
        int currentColor = Color.argb(alpha, 0xfb, 0x72, 0x99);
        ColorDrawable drawable = new ColorDrawable(currentColor);

        activity.getToolbar().setBackgroundDrawable(drawable);

        TextView titleText = activity.getCenterTitleView();

        float ratio = 1f;

        if (height <= fadeHeight) {
            ratio = height / fadeHeight * ratio;
        }

        titleText.setAlpha(ratio);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_index;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        collapseHeight = DisplayUtils.dpToPx(240f);
        fadeHeight = DisplayUtils.dpToPx(100f);

        BaseActivity activity = (BaseActivity) getActivity();

        if (activity == null) {
            return;
        }

        // The title starts invisible and white, and updateTitleAlpha fades it in as the page
        // scrolls.
        activity.getCenterTitleView().setAlpha(0.0f);

        activity.getCenterTitleView()
                .setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The three values are added before delegating, so the base receives them in the same map.
     */
    @Override
    public void onPageParams(Map map) {
        map.put("authUid", authUid);
        map.put("userType", userType);
        map.put("navBarHeight", String.valueOf(navBarHeight));
        super.onPageParams(map);
    }

    @Override
    public String getPageName() {
        return "other_user";
    }

    @Override
    public BaseBiuBiuPresenter newPresenter() {
        return null;
    }

    @Override
    public MvpView createLoader() {
        return null;
    }

    /**
     * Tells the page that the nav bar "more" button was clicked, passing {target: "navBar_more"}
     * to hb.core.onNativeClick with no callback.
     */
    public void sendShowEvent() {
        Map<String, String> map = new HashMap<>();
        map.put("target", "navBar_more");
        webView.callJs("hb.core.onNativeClick", HybridUtils.buildResponse(map), null);
    }
}
