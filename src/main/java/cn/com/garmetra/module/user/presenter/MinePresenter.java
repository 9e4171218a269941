/*
 * Loads and shows the signed-in user's own profile. requestProfile fetches it by the held auth
 * uid, and a successful user-info event pushes the service's current-user data to the view.
 * Draft-message handling comes from the parent class.
 */
package cn.com.garmetra.module.user.presenter;

import cn.com.garmetra.lib.base.action.on.OnUserInfoFetchedByUidAction;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.user.view.MineView;

import com.sn.lib.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的
 */

public class MinePresenter extends DraftRequestPresenter<MineView> {

    private IUserService userService = getService(IUserService.class);

    /**
     * Returns an empty string when the service holds no user info, instead of reading through
     * null.
     */
    public String getAuthUid() {
        if (userService.getUserInfo() != null) {
            return userService.getUserInfo().getAuthUid();
        }

        return "";
    }

    public UserInfo getUserInfo() {
        return userService.getUserInfo();
    }

    public String getTitle()
    {
        return userService.getNickname();
    }

    public void requestProfile() {
        LogUtils.debug("MinePresenter", new Object[]{"requestProfileApi== tuid== " + getAuthUid()});
        userService.fetchUserInfo(getPresenterKey(), getAuthUid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserInfoFetchedByUidAction action) {
        String tagId = action.getTagId();
        LogUtils.debug("MinePresenter", new Object[]{"onAction==type " + action.getType() + "  tagId== " + tagId});
        // Only success is checked. The tag id is just logged, so a successful fetch started by any
        // requester refreshes this view.
        if (action.isSuccess()) {
            LogUtils.debug("MinePresenter", new Object[]{"onAction == sucess"});
            UserInfoGetByUidData data = userService.getCurrentUserInfo();

            // A null result leaves the view untouched.
            if (data != null) {
                view.showUserInfo(data);
            }
        }

    }


    @Override
    public boolean useEventBus() {
        return true;
    }

}
