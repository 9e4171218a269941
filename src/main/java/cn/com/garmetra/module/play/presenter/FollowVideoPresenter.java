/*
 * Loads and shows the follow feed for page type 1. loadPlayList asks the play service for a page,
 * and a main-thread event-bus handler fills the screen when the follow list result arrives.
 * loadStatus carries the paging state between the two, and a published-video event puts the new
 * item first and plays it.
 */
package cn.com.garmetra.module.play.presenter;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.action.on.OnInsertPublishVideoAction;
import cn.com.garmetra.lib.base.action.on.OnPlayListAction;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.contract.PlayDetailView;

import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关注列表视频播放
 *
 */
public class FollowVideoPresenter extends VideoPresenter {

  @Override
  public void loadPlayList(@NonNull String videoType, String type) {
    // Type "2" is a full refresh: -1 requests from the start and later makes the result replace
    // the list rather than append to it.
    if ("2".equals(type)) {
      loadStatus = -1;
    }
    // A status of 0, taken from the last response's pull type, means nothing more is left, so
    // loading ends without a request.
    if (loadStatus == 0) {
      view.completeLoading(false);
      return;
    }
    if (view.getPageType() == 1) {
      playService.loadFollowFeed(videoType, String.valueOf(loadStatus));
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAction(OnPlayListAction action) {
    if (view.getPageType() == 1 && action.getVideoType().equals("TYPE_VIDEO_FOLLOW")) {
      view.hideLoading();

      if (action.isSuccess()) {
        videoList = playService.getFollowList();
        if (loadStatus != -1) {
          ((PlayDetailView) view).addVideoList(videoList, action.getData().getSize());
        } else {
          ((PlayDetailView) view).setVideoList(videoList);
        }
        // Stores the response's pull type for the next request; for example a refresh sends "-1",
        // and a reply with pull type "0" stops further paging.
        loadStatus = Integer.parseInt(action.getData().getPullType());
        // On the presenter's handler, which onDestroy clears: the check needs the screen.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (((PlayDetailView) view).isListEmpty()) {
              ((PlayDetailView) view).showEmptyView(R.drawable.ic_follow_empty,
                  R.string.play_empty_attention_list, R.string.play_empty_attention_list_hint);
            }
          }
        }, 100);
        view.completeLoading(true);
      } else {
        if (view.isListEmpty()) {
          view.showErrorToast(R.string.play_empty_error_msg);
        } else {
          // 获取错误信息
          String message = action.getError() == null ? null : action.getError().getMessage();
          if (!StringUtils.isEmpty(message)) {
            ToastUtils.show(message);
          }
        }
        view.completeLoading(false);
      }
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAction(OnInsertPublishVideoAction action) {
    view.hideLoading();
    if (view.getPageType() == 1) {
      // Releases the playing video before the prepend shifts every position by one, then plays
      // index 0 on a later message.
      releaseVideo(currentPosition, true);
      VideoItemBean data = action.getData();
      view.getVideoAdapter().prependVideoItem(data);
      view.setCurrentPosition(0);
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          startPlayVideo(0, true);
        }
      }, 0);
    }
  }
}
