/*
 * Hosts the search-results hybrid page and forwards each new search to it as a JavaScript bridge
 * event. newInstance packs the page id and the caller's fromPage and fromPageType into the
 * arguments. initData reads the two source values back, and onPageParams adds them to the page
 * parameter map before passing it to the base implementation. showResult turns a search request
 * into a response payload, dispatches it to the web view and ignores the page's reply.
 */
package cn.com.garmetra.module.search.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.garmetra.lib.base.bean.on.OnGoSearchBean;
import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.search.R;
import cn.com.garmetra.module.search.contract.SearchResultView;
import cn.com.garmetra.module.search.presenter.SearchResultPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 搜索结果
 */
@Route(path = "/search/fragment_show")
public class SearchResultFragment extends BaseHybridFragment implements SearchResultView {
    public static ChangeQuickRedirect changeQuickRedirect;

    private String fromPage;
    private String fromPageType;

    @Override
    public BaseBiuBiuPresenter newPresenter() {
        // newPresenter and getPresenter each build a new presenter through buildPresenter, so a
        // patch on that method affects both.
        return buildPresenter();
    }

    @Override
    public AbsPresenter getPresenter() {
        return buildPresenter();
    }

    public static SearchResultFragment newInstance(String fromPage, String fromPageType) {
        PatchProxyResult proxyResult = PatchProxy
                .proxy(new Object[]{fromPage, fromPageType}, null, changeQuickRedirect, true,
                        2978, new Class[]{String.class, String.class},
                        SearchResultFragment.class);
        if (proxyResult.isSupported) {
            return (SearchResultFragment) proxyResult.result;
        }
        SearchResultFragment showFragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        // pageId names the hybrid page for the base fragment, while fromPage and fromPageType
        // record where the search came from and may be null.
        bundle.putString("pageId", "biubiu_search/index");
        bundle.putString("fromPage", fromPage);
        bundle.putString("fromPageType", fromPageType);
        showFragment.setArguments(bundle);
        return showFragment;
    }

    public SearchResultPresenter buildPresenter() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this,
                changeQuickRedirect, false, 2979, new Class[0],
                SearchResultPresenter.class);
        if (proxyResult.isSupported) {
            return (SearchResultPresenter) proxyResult.result;
        }
        return new SearchResultPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initView(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2980, new Class[]{
                View.class}, void
                .class).isSupported) {
            return;
        }
        super.initView(view);
    }

    @Override
    public void initData(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false,
                2981, new Class[]{Intent.class}, void.class).isSupported) {
            return;
        }
        super.initData(intent);
        // When no arguments were set, both source fields stay null.
        if (getArguments() != null) {
            fromPage = getArguments().getString("fromPage");
            fromPageType = getArguments().getString("fromPageType");
        }
    }

    @Override
    public void onPageParams(Map parmaMap) {
        if (PatchProxy.proxy(new Object[]{parmaMap}, this, changeQuickRedirect, false,
                2982, new Class[]{Map.class}, void.class).isSupported) {
            return;
        }
        // The source values are added before the super call so they are already in the map when
        // the base implementation receives it, and any existing entries with these keys are
        // overwritten.
        parmaMap.put("fromPage", fromPage);
        parmaMap.put("fromPageType", fromPageType);
        super.onPageParams(parmaMap);
    }

    @Override
    public void showResult(OnGoSearchBean onGoSearchBean) {
        if (PatchProxy.proxy(new Object[]{onGoSearchBean}, this, changeQuickRedirect, false,
                2983, new Class[]{OnGoSearchBean.class}, void.class).isSupported) {
            return;
        }
        HashMap data = new HashMap<>();
        data.put("searchContent", onGoSearchBean.getSearchContent());
        data.put("searchType", String.valueOf(onGoSearchBean.getSearchType()));
        // A null or empty shouldShowTab falls back to "1", otherwise the bean's value is sent as
        // it is. searchType is sent in string form, so 2 becomes "2".
        data.put("shouldShowTab", TextUtils.isEmpty(onGoSearchBean.getShouldShowTab()) ? "1" :
                onGoSearchBean.getShouldShowTab());

        // HybridUtils wraps the map into the response string that is sent with the
        // searchContentChanged event. The callback body is empty, so whatever the page returns is
        // discarded.
        String rspData = HybridUtils.buildResponse(data);
        webView.dispatchEvent("hb.search.searchContentChanged", rspData,
                new JsBridgeCallback() {
                    @Override
                    public void onResult(String jsonObject) {
                    }
                });
    }

    @Override
    public boolean useEmptyArgs() {
        return true;
    }

    @Override
    public String getPageName() {
        return "search_result";
    }

    @Override
    public MvpView createLoader() {
        // The fragment itself is the view that the presenter reports to.
        return this;
    }
}
