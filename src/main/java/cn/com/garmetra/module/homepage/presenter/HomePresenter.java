/*
 * Presenter for the home screen that starts the version check and the video and music tag fetches
 * when created, plus the signed-in user's profile fetch when an auth uid exists. It then reacts to
 * bus events on the main thread by steering HomeView between the feed and the personal center. In
 * the other direction, the activity reports pager changes through switchFeedPager and
 * scrollFeedPager. These wrap the position and the play service's current author into actions
 * dispatched through the service registry. The three services are looked up once in the
 * constructor and reused by every handler.
 */
package cn.com.garmetra.module.homepage.presenter;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.OnHomeTabSwitchPersonCenter;
import cn.com.garmetra.lib.base.action.OnTabSelectAction;
import cn.com.garmetra.lib.base.action.on.OnFeedViewPagerScrollingAction;
import cn.com.garmetra.lib.base.action.on.OnFeedViewPagerSwitchAction;
import cn.com.garmetra.lib.base.action.on.OnMusicEditPublishSuccessAction;
import cn.com.garmetra.lib.base.action.on.OnSaveDraftAction;
import cn.com.garmetra.lib.base.action.on.OnSystemLatestVersionAction;
import cn.com.garmetra.lib.base.action.on.OnVideoUploadAction;
import cn.com.garmetra.lib.base.bean.on.OnFeedViewPagerScrollingBean;
import cn.com.garmetra.lib.base.bean.on.OnMusicPublishedBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IPlayService;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.homepage.R;
import cn.com.garmetra.module.homepage.view.HomeView;

import com.sina.sngrape.core.service.registry.ServiceRegistry;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePresenter extends BaseBiuBiuPresenter<HomeView> {

    private IPlayService playService;
    private ISystemService systemService;
    private IUserService userService;

    public HomePresenter() {
        playService = getService(IPlayService.class);
        systemService = getService(ISystemService.class);
        userService = getService(IUserService.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSelectChange(OnTabSelectAction onTabSelectAction) {
        if (onTabSelectAction != null) {
            // paging is locked on every tab except the home page tab
            int id = onTabSelectAction.getData() == null ? 0 : onTabSelectAction.getData().intValue();
            view.setLocked(id == R.id.tab_home_page ? false : true);
        }
    }

    /**
     * 切换路由不同模块跳转传递的通知
     *
     * @param onHomeTabSwitchPersonCenter
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnTabSelectPersonCenter(
        OnHomeTabSwitchPersonCenter onHomeTabSwitchPersonCenter) {
        if (onHomeTabSwitchPersonCenter != null) {
            // Pages the activity to index 1, the personal center.
            view.showPersonalCenter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSystemLatestVersionAction(OnSystemLatestVersionAction onSystemLatestVersionAction) {
        // Only a successful check opens the dialog, and its payload carries the apk directory and
        // file name that the dialog's update button installs.
        if (onSystemLatestVersionAction.isSuccess()) {
            view.showUpdateDialog(onSystemLatestVersionAction.getData());
        }
    }

    /**
     * 开始上传视频
     *
     * @param onVideoUploadAction
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoUpload(OnVideoUploadAction onVideoUploadAction) {
        if (onVideoUploadAction != null
            && onVideoUploadAction.getType() == "TYPE_VIDOE_UPLOAD_START") {
            // Returns to the feed page when an upload starts; MainPresenter answers the same
            // action by selecting its home tab.
            view.showHomePage();
        }
    }

    /**
     * 保存草稿成功的响应
     *
     * @param onSaveDraftAction
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSaveDraftSuccess(OnSaveDraftAction onSaveDraftAction) {
        if (onSaveDraftAction != null
            && onSaveDraftAction.getType() == "TYPE_SAVE_DRAFT_CHNAGE_HOME_PAGE") {
            // This is the first of two steps: this presenter pages back to the feed, then
            // re-dispatches the save under the MAIN_PAGE type, which MainPresenter listens for to
            // select the mine tab.
            view.showHomePage();
            ServiceRegistry.getInstance().dispatch(OnSaveDraftAction.newAction(view.getPageId(), "TYPE_SAVE_DRAFT_CHNAGE_MAIN_PAGE"));
        }
    }

    /**
     * 发表音乐发送成功的响应
     *
     * @param onPublishMusicAction
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPublishMisicSuccess(OnMusicEditPublishSuccessAction onPublishMusicAction) {
        if (onPublishMusicAction != null) {
            OnMusicPublishedBean data = onPublishMusicAction.getData();
            if (data != null) {
                // Only the musicHome target navigates, passing the published music id; any other
                // target value does nothing.
                if (data.getWillOpenPage().equals("musicHome")) {
                    NavRouter.goMusicHome("home", null, "myMusic", data.getMusicId());
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        systemService.checkLatestVersion(getPresenterKey(), true);
        systemService.fetchVideoTags(getPresenterKey());
        systemService.fetchMusicTags(getPresenterKey());
        // Without an auth uid the profile fetch is skipped, so a signed-out start sends three
        // requests instead of four.
        if (!TextUtils.isEmpty(userService.getAuthUid())) {
            userService.fetchUserInfo(getPresenterKey(), userService.getAuthUid());
        }
    }

    /**
     * 页面切换响应
     *
     * @param pageId pageId
     * @param position position
     */
    public void switchFeedPager(String pageId,int position){
        // Position 0 is the feed and any other index the personal center; the current author goes
        // along, or null when no play service was found.
        OnFeedViewPagerSwitchAction action = new OnFeedViewPagerSwitchAction(pageId,
            position==0? "TYPE_SWITCH_TO_MAIN":"TYPE_SWITCH_TO_PERSONAL_CENTER",
            playService == null ? null : playService.getAuthor());
        ServiceRegistry.getInstance().dispatch(action);
    }

    /**
     * 页面滑动响应
     *
     * @param pageId pageId
     * @param position position
     */
    public void scrollFeedPager(String pageId,int position) {
        OnFeedViewPagerScrollingBean bean = new OnFeedViewPagerScrollingBean();
        bean.setAuthor(playService == null ? null : playService.getAuthor());
        // Position is the page left of the drag, so 0 with a rising offset, the only case the
        // activity reports, means moving from the feed toward the personal center.
        OnFeedViewPagerScrollingAction action = new OnFeedViewPagerScrollingAction(pageId,position==0?
            "TYPE_SCROLLING_TO_PERSONAL_CENTER": "TYPE_SCROLLING_TO_MAIN" ,
            bean);
        ServiceRegistry.getInstance().dispatch(action);
    }

    @Override
    public boolean isRegisterEventBus() {
        // The @Subscribe handlers above rely on this object being registered with the event bus;
        // returning true is the presenter's opt-in.
        return true;
    }
}
