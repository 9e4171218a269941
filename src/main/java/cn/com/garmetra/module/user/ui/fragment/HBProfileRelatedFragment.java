/*
 * Hybrid page named "profile_related_hybrid" that works from launch extras. initData reads eleven
 * string extras, logs some of them, and then hands the intent to the base class. onPageParams
 * forwards nine of them to the page; pageId and title are not forwarded. sendShowEvent asks the
 * page to open label editing.
 */
package cn.com.garmetra.module.user.ui.fragment;

import android.content.Intent;

import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;

import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;

import java.util.Map;

/**
 * hb关联
 */
public class HBProfileRelatedFragment extends BaseHybridFragment {

    private String interactType;
    private String musicId;
    private String authUid;
    private String pageId;
    private String userType;
    private String videoId;
    private String title;
    private String type;
    private String fromPage;
    private String praiseCount;
    private String labelId;

    @Override
    public AbsPresenter getPresenter() {
        return newPresenter();
    }

    @Override
    public void initData(Intent intent) {
        // Unlike the profile index page, there is no default here: a missing userType stays null.
        if (intent != null) {
            pageId = intent.getStringExtra("pageId");
            interactType = intent.getStringExtra("interactType");
            musicId = intent.getStringExtra("musicId");
            authUid = intent.getStringExtra("authUid");
            userType = intent.getStringExtra("userType");
            videoId = intent.getStringExtra("videoId");
            title = intent.getStringExtra("title");
            type = intent.getStringExtra("type");
            fromPage = intent.getStringExtra("fromPage");
            praiseCount = intent.getStringExtra("praiseCount");
            labelId = intent.getStringExtra("labelId");
        }
        LogUtils.d("MusicDetailsFragment",
                "interactType= " + interactType + "authUid= " + authUid + "mPageId= " + pageId
                        + "mTitle= " + title + "mPraiseCount= " + praiseCount + "userType= "
                        + userType + " musicId== " + musicId);

        super.initData(intent);
    }

    @Override
    public void onPageParams(Map map) {
        // Extras that were absent are put into the map as null values.
        map.put("interactType", interactType);
        map.put("musicId", musicId);
        map.put("authUid", authUid);
        map.put("userType", userType);
        map.put("videoId", videoId);
        map.put("praiseCount", praiseCount);
        map.put("type", type);
        map.put("fromPage", fromPage);
        map.put("labelId", labelId);
        super.onPageParams(map);
    }

    @Override
    public String getPageName() {
        return "profile_related_hybrid";
    }

    /**
     * Returns null, so getPresenter also yields null.
     */
    @Override
    public BaseBiuBiuPresenter newPresenter() {
        return null;
    }

    @Override
    public MvpView createLoader() {
        return null;
    }

    /**
     * Calls the page's hb.profile.onNavToEditLabel with no data and no callback.
     */
    public void sendShowEvent() {
        webView.callJs("hb.profile.onNavToEditLabel", null, null);
    }
}
