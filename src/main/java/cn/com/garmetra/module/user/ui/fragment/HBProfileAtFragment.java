/*
 * Hybrid page named "profile_at_hybrid" that uses the profile layout. initData copies five string
 * extras into fields and then passes the intent to the base class. Page parameters go to the base
 * class unchanged.
 */
package cn.com.garmetra.module.user.ui.fragment;

import android.content.Intent;

import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.user.R;

import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;

import java.util.Map;

/**
 * hb@
 */
public class HBProfileAtFragment extends BaseHybridFragment {

    private String pageId;
    private String link;
    private String authUid;
    private String title;
    private String fromPage;

    @Override
    public AbsPresenter getPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_index;
    }

    @Override
    public void initData(Intent intent) {
        // With a null intent, all five fields stay null; a missing extra also leaves its field
        // null.
        if (intent != null) {
            pageId = intent.getStringExtra("pageId");
            link = intent.getStringExtra("link");
            authUid = intent.getStringExtra("authUid");
            title = intent.getStringExtra("title");
            fromPage = intent.getStringExtra("fromPage");
        }
        // The base class is called after the extras are read, so the fields are already set when
        // the base runs.
        super.initData(intent);
    }

    @Override
    public void onPageParams(Map map) {
        super.onPageParams(map);
    }

    @Override
    public String getPageName() {
        return "profile_at_hybrid";
    }

    /**
     * Returns null, so getPresenter also gives null and this page has no presenter.
     */
    @Override
    public BaseBiuBiuPresenter newPresenter() {
        return null;
    }

    /**
     * No loader view is supplied.
     */
    @Override
    public MvpView createLoader() {
        return null;
    }
}
