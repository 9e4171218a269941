/*
 * Contract that HomePresenter uses to switch between feed and personal center, lock paging, and
 * show the update dialog.
 */
package cn.com.garmetra.module.homepage.view;

import cn.com.garmetra.lib.base.bean.on.OnLatestVersionBean;

import com.sn.lib.mvp.MvpView;

public interface HomeView extends MvpView {

    void showUpdateDialog(OnLatestVersionBean data);

    void setLocked(boolean locked);

    void showPersonalCenter();

    void showHomePage();
}
