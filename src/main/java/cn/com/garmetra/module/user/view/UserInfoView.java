package cn.com.garmetra.module.user.view;

import cn.com.garmetra.lib.base.bean.user.UserInfo;

import com.sn.lib.mvp.MvpView;

/**
 * Screen contract for showing a user, sign-in results, errors and loading.
 */
public interface UserInfoView extends MvpView {
    void showUserInfo(UserInfo data);
    void showError(String error);
    void onLoginSuccess(boolean follow, UserInfo data);
    void hideLoading();
    void showLoading();
    void onRefreshComplete();
}
