/*
 * Singleton user-service initializer that reacts to two login events on the main thread. A
 * successful login makes sure the settings storage matches the current user. A login-status error
 * logs the current user out with the event's tag and opens the login screen, but only if a user is
 * still logged in.
 */
package cn.com.garmetra.service.user.service;

import cn.com.garmetra.lib.base.action.on.OnUserLoginAction;
import cn.com.garmetra.lib.base.action.on.OnUserLoginStatusErrorAction;
import cn.com.garmetra.lib.base.app.BaseInitializer;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.service.user.manager.UserManager;
import cn.com.garmetra.service.user.storage.UserCacheManager;

import com.sn.lib.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户服务初始化
 */
public class UserService extends BaseInitializer {

    /**
     * Holder idiom: INSTANCE is created the first time getInstance loads this nested class.
     */
    private static class UserServiceHolder {
        private static UserService INSTANCE = new UserService();
    }

    public static UserService getInstance() {
        return UserService.UserServiceHolder.INSTANCE;
    }

    @Override
    public void initCore() {

    }

    @Override
    public void initExtras() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogAction(OnUserLoginAction logAction) {
        // The settings name includes the auth uid, so refreshing after login switches settings to
        // the user who just logged in.
        if (logAction.isSuccess()) {
            UserCacheManager.ensureSettings();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserLoginStatusErrorAction action) {

        String tagId = action.getTagId();
        // A new UserManager is created on each event and used through IUserService for the login
        // check and logout.
        IUserService userService = new UserManager();
        // If no user is logged in, the event is ignored, so repeated error events neither log out
        // twice nor open login twice.
        if (!userService.isLogin()) return;
        LogUtils.log("UserServiceApp", new Object[]{"onAction==type " + action.getType() + "  tagId== " + tagId});

        // Logout runs before navigation, so the login screen opens after the session has been
        // cleared.
        userService.logout(tagId);
        NavRouter.goLogin();
    }

}
