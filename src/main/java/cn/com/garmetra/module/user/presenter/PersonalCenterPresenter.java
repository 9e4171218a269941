/*
 * Loads and shows any user's profile by a given uid. requestProfile asks the user service, and a
 * successful user-info event pushes the service's last fetched data to the view.
 */
package cn.com.garmetra.module.user.presenter;

import cn.com.garmetra.lib.base.action.on.OnUserInfoFetchedByUidAction;
import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.user.view.PersonalCenterView;

import com.sn.lib.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalCenterPresenter extends DraftRequestPresenter<PersonalCenterView>{

    private IUserService userService = getService(IUserService.class);

    public void requestProfile(String tuid) {
        LogUtils.debug("PersonalCenterPresenter", new Object[]{"requestProfileApi== tuid== " + tuid});
        userService.fetchUserInfo(getPresenterKey(), tuid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserInfoFetchedByUidAction action) {
        String tagId = action.getTagId();
        LogUtils.debug("PersonalCenterPresenter", new Object[]{"onAction==type " + action.getType() + "  tagId== " + tagId});
        // Only success is checked, not the tag id; the data shown is whatever the service fetched
        // last.
        if (action.isSuccess()) {
            LogUtils.debug("PersonalCenterPresenter", new Object[]{"onAction == sucess"});
            UserInfoGetByUidData data = userService.getLastFetchedUserInfo();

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
