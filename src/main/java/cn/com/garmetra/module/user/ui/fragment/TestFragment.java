/*
 * Loads the page named by the intent's link extra into the hybrid fragment and adds the intent's
 * id to the page parameters, with no presenter, no loader and no event binding.
 */
package cn.com.garmetra.module.user.ui.fragment;

import android.content.Intent;

import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;

import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;

import java.util.Map;

public class TestFragment extends BaseHybridFragment {

    private String itemId;

    @Override
    public AbsPresenter getPresenter() {
        return newPresenter();
    }


    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        String mLink = intent.getStringExtra("link");
        // itemId is null until initData runs, and onPageParams puts whatever value it holds at
        // that moment.
        itemId = intent.getStringExtra("id");
        LogUtils.debug("TestFragment", "mId= " + itemId + " mLink= " + mLink);
        webView.loadUrl(mLink);
    }


    @Override
    public void onPageParams(Map params) {
        params.put("id", itemId);

        super.onPageParams(params);
    }

    @Override
    public BaseBiuBiuPresenter newPresenter() {
        // getPresenter delegates here, so it returns null too.
        return null;
    }

    @Override
    public MvpView createLoader() {
        return null;
    }

    @Override
    public boolean shouldBindEvents() {
        return false;
    }
}
