/*
 * Tab-selection contract that MainPresenter drives on logout, upload and draft events.
 */
package cn.com.garmetra.module.homepage.view;

import com.sn.lib.mvp.MvpView;

public interface MainView extends MvpView {
    void selectHomeTab();
    void selectMineTab();
}
