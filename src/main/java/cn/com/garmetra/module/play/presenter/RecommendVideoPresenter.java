/*
 * Fetches the recommended video feed and applies each reply to the detail view. loadPlayList
 * passes extra and group to the play service, first setting loadStatus to -1 when group is "2".
 * The reply comes back as an OnPlayListAction on the main thread. onAction takes only recommend
 * replies on page type 0 and either appends to or replaces the list, depending on pull type. On
 * failure it shows a generic toast or the server's message. A logout event triggers a fresh
 * request with group "2".
 */
package cn.com.garmetra.module.play.presenter;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.action.on.OnPlayListAction;
import cn.com.garmetra.lib.base.action.on.OnUserLogoutAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.contract.PlayDetailView;

import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推荐视频
 */
public class RecommendVideoPresenter extends VideoPresenter {

    @Override
    public void loadPlayList(@NonNull String extra, String group) {
        if ("2".equals(group)) {
            loadStatus = -1;
        }
        playService.loadRecommendFeed(extra, group);
    }

    /**
     * 推荐视频返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnPlayListAction action) {
        // Both filters run before hideLoading, so refresh finishes only for recommend events in
        // load type 0.
        if (view.getPageType() != 0) {
            return;
        }
        if (!action.getVideoType().equals("TYPE_VIDEO_RECOMMEND")) {
            return;
        }
        view.hideLoading();
        if (action.isSuccess()) {
            videoList = playService.getRecommendList();
            // Pull type "1" appends the new items using the reply's size; any other pull type,
            // null included, replaces the whole list.
            if ("1".equals(action.getData().getPullType())) {
                ((PlayDetailView) view).addVideoList(videoList, action.getData().getSize());
            } else {
                ((PlayDetailView) view).setVideoList(videoList);
            }
            // With a zero delay the empty check still runs on a later turn of the main loop, after
            // onAction has returned and completeLoading(true) has run.
            AppContext.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((PlayDetailView) view).isListEmpty()) {
                        ((PlayDetailView) view)
                                .showEmptyView(R.drawable.icon_ui_placeholder_no_content,
                                        R.string.play_empty_recommend_video_msg);
                    }
                }
            }, 0);
            view.completeLoading(true);
        } else {
            // With an empty list a generic error toast is shown; otherwise only a non-empty server
            // message is toasted, and a null error object gives no toast.
            if (view.isListEmpty()) {
                view.showErrorToast(R.string.play_empty_error_msg);
            } else {
                String errorMsg = action.getError() == null ? null : action.getError().getErrorMsg();
                if (!StringUtils.isEmpty((CharSequence) errorMsg)) {
                    ToastUtils.show(errorMsg);
                }
            }
            view.completeLoading(false);
        }
    }

    /**
     * 退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserLogoutAction onUserLogoutAction) {
        // Reloads with group "2", which resets loadStatus in loadPlayList.
        requestPlayList(getRequestTag(), "2");
    }

    public void prepare() {
        // 无需处理
    }
}
