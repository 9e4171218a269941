/*
 * Callbacks the search page activity exposes to SearchPresenter.
 */
package cn.com.garmetra.module.search.contract;

import com.sn.lib.mvp.MvpView;

public interface SearchView extends MvpView {
    void hideCategory();
    void showResultPage();
    String getHideTab();
    void close();
}
