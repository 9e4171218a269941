/*
 * Contract the mine presenter uses to show the signed-in user's fetched profile.
 */
package cn.com.garmetra.module.user.view;

import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;

import com.sn.lib.mvp.MvpView;

public interface MineView extends MvpView {
    void showUserInfo(UserInfoGetByUidData userInfoGetByUidData);
}
