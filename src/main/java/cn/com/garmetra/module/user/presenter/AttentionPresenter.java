/*
 * Drives the follow page. It either asks for a refresh of followed content or loads a hot-user
 * list, then feeds the fetched hot users into the view's adapter. Requests go out through the user
 * and system services, tagged with the presenter key. Results come back as bus events handled on
 * the main thread. A user-info event that comes from login re-runs refresh.
 */
package cn.com.garmetra.module.user.presenter;

import cn.com.garmetra.lib.base.action.on.OnAttentionRefreshAction;
import cn.com.garmetra.lib.base.action.on.OnHotUserFetchedAction;
import cn.com.garmetra.lib.base.action.on.OnUserInfoFetchedByUidAction;
import cn.com.garmetra.lib.base.bean.user.HotUserBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.user.view.AttentionView;

import com.common.lib.model.WorkRunnable;
import com.sina.sngrape.core.service.registry.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttentionPresenter extends BaseBiuBiuPresenter<AttentionView> {
    IUserService userService = getService(IUserService.class);
    ISystemService systemService = getService(ISystemService.class);

    /**
     * Last list read from the user service; each hot-user event replaces it wholesale.
     */
    private List<HotUserBean> hotUsers = new ArrayList<>();

    public void requestHotUsers() {
        userService.fetchHotUsers(getPresenterKey());
    }

    /**
     * 有关注且已登录时发送关注刷新事件，否则请求热门用户
     */
    public void refresh() {
        // Both checks must pass. With no follows or no login, the page falls back to hot users.
        if (userService.getFollowCount() > 0 && userService.isLogin()) {
            OnAttentionRefreshAction action = new OnAttentionRefreshAction(getPresenterKey());
            ServiceRegistry.getInstance().post(action);
        } else {
            requestHotUsers();
        }
    }

    public void syncHotUsers() {
        systemService.fetchNoticeCounts(getPresenterKey());
    }

    /**
     * 关注某个用户
     */
    public void updateAttention(String uid, boolean attention) {
        // Maps the flag to the string passed as followUser's third argument: true gives "1", false
        // gives "0".
        String lastId = attention ? "1" : "0";
        userService.followUser(getPresenterKey(), uid, lastId);
    }

    /**
     * 包装成 WorkRunnable 交给用户服务执行
     */
    public boolean runInBackground(Runnable runnable) {
        WorkRunnable workRunnable = new WorkRunnable(runnable);
        // Returns whatever runIfLogin reports; the runnable is handed over wrapped and is not run
        // here.
        return userService.runIfLogin(workRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(final OnHotUserFetchedAction action) {
        hotUsers = userService.getHotUsers();
        // Main-thread delivery lets the adapter be updated directly; the tag id is not checked.
        view.getHotUserAdapter().setHotUsers(hotUsers);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(final OnUserInfoFetchedByUidAction action) {
        if (action.isFromLogin()) {
            refresh();
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
