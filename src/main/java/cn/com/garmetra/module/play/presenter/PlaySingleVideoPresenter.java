/*
 * Requests the detail of a single video and, when the matching event-bus reply arrives, gives the
 * resulting list to the detail view. loadPlayList ignores both of its arguments and requests the
 * detail by the id the view returns from getUserId. The reply comes back later as an
 * OnPlayListAction on the main thread. onAction accepts it only for TYPE_SINGLE_VIDEO replies
 * while the view reports page type 3, and 100 ms later shows a placeholder if the list is still
 * empty.
 */
package cn.com.garmetra.module.play.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnPlayListAction;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.contract.PlayDetailView;
import cn.com.garmetra.lib.base.app.AppContext;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单个视频Presenter
 */
public class PlaySingleVideoPresenter extends VideoPresenter {

    @Override
    public void loadPlayList(@NonNull String extra, String group) {

        // The value from getUserId serves as the video id; when it is null or empty, no detail
        // request is sent at all.
        String videoId = view.getUserId();
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        playService.loadVideoDetail(getRequestTag(), videoId);
    }

    /**
     * 单个视频返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnPlayListAction action) {
        // hideLoading runs before the page type and video type filters, so every OnPlayListAction
        // delivered here hides loading, even one meant for another page.
        view.hideLoading();
        if (view.getPageType() != 3) {
            return;
        }

        if (!action.getVideoType().equals("TYPE_SINGLE_VIDEO")) {
            return;
        }
        if (action.isSuccess()) {
            videoList = playService.getVideoDetailList();
            ((PlayDetailView) view).setVideoList(videoList);

            // The deleted-comment hint is checked only when the first item has video data. An empty
            // list is left to the delayed check below.
            if (videoList != null && !videoList.isEmpty()) {
                VideoItemBean data = videoList.get(0);
                if (data != null && data.getVideo() != null) {
                    view.showCommentDeletedHint();
                }
            }
            // The empty check is posted to the main handler and reads the view's list state 100 ms
            // later, not at the moment the list was set.
            AppContext.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((PlayDetailView) view).isListEmpty()) {
                        ((PlayDetailView) view)
                                .showEmptyView(R.drawable.icon_ui_placeholder_no_content,
                                        R.string.play_empty_attention_list, R.string.play_empty_attention_list_hint);
                    }
                }
            }, 100);
            view.completeLoading(true);
        } else {
            // On failure the error toast appears only when nothing is shown yet;
            // completeLoading(false) runs either way.
            if (view.isListEmpty()) {
                view.showErrorToast(R.string.play_empty_error_msg);
            }
            view.completeLoading(false);
        }
    }
}
