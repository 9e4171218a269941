/*
 * Contract for a view that renders the search request carried in an OnGoSearchBean.
 */
package cn.com.garmetra.module.search.contract;

import cn.com.garmetra.lib.base.bean.on.OnGoSearchBean;

import com.sn.lib.mvp.MvpView;

public interface SearchResultView extends MvpView {
    void showResult(OnGoSearchBean onGoSearchBean);
}
