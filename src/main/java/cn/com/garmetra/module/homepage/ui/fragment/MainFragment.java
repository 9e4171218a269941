/*
 * Hosts the bottom tab bar. Once the content view is inflated, it finds the tab layout and hands
 * it to a BottomTabController, with this fragment as host. The controller owns the child fragments
 * and the login check. The MainView calls selectHomeTab and selectMineTab are passed to the tab
 * layout, so they take the same selection path as a tap.
 */
package cn.com.garmetra.module.homepage.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.homepage.R;
import cn.com.garmetra.module.homepage.view.MainView;
import cn.com.garmetra.module.homepage.presenter.MainPresenter;
import cn.com.garmetra.module.homepage.ui.widgets.BottomTabController;
import cn.com.garmetra.module.homepage.ui.widgets.BottomTabLayout;

import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;

/**
 * Host page for the bottom tab bar; selectHomeTab and selectMineTab only switch tabs, they reload
 * nothing here.
 */
public class MainFragment extends BaseBiuBiuFragment implements MainView {
    BottomTabLayout tabLayout;

    BottomTabController tabController;


    @Override
    public AbsPresenter providePresenter() {
        // Goes through createPresenter, so each call builds a new MainPresenter.
        return createPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public String getPageName() {
        return "main_fragment";
    }

    @Override
    public void initContentView(View contentView) {
        tabLayout = contentView.findViewById(R.id.bottom_tab_layout);
        // The controller needs tabLayout already found. init must follow, because it reads the
        // child fragment manager and selects the home tab.
        tabController = new BottomTabController(getActivity(), this, tabLayout);
        tabController.init();
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onIntentReceived(Intent intent) {

    }

    @Override
    public void selectHomeTab() {
        tabLayout.selectHome();
    }

    @Override
    public void selectMineTab() {
        // The layout may refuse this when the user is not logged in, and then the current tab
        // stays selected.
        tabLayout.selectMine();
    }


}
