/*
 * Loads and plays video lists for detail pages of page type 2. On the first load it picks a list
 * service from the screen's source and seeds it with a list from a web view interceptor, then
 * requests pages by loadStatus. The main-thread event handler fills the screen with each result
 * and, on the first result, starts playback at the screen's current index.
 */
package cn.com.garmetra.module.play.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnPlayListAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.hybrid.interceptor.FetchVideoListInterceptor;
import cn.com.garmetra.lib.base.hybrid.interceptor.VideoInterceptorManager;
import cn.com.garmetra.lib.base.service.IDetailPostVideoListService;
import cn.com.garmetra.lib.base.service.IDetailPraiseVideoListService;
import cn.com.garmetra.lib.base.service.IDetailVideoListService;
import cn.com.garmetra.lib.base.service.ISearchGeneralService;
import cn.com.garmetra.lib.base.service.ITopicListByTopicIdService;
import cn.com.garmetra.lib.base.service.IVideoListByMusicIdService;
import cn.com.garmetra.lib.base.service.IVideoListByTagIdService;
import cn.com.garmetra.lib.base.service.IVideoSearchService;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.contract.PlayDetailView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 二级页视频播放
 *
 */
public class NewDetailVideoPresenter extends VideoPresenter {

  /**
   * Chosen lazily by initListService on the first loadPlayList call, since the choice depends on
   * the screen's source and user.
   */
  private IDetailVideoListService listService;
  /**
   * Set after the first list result, success or failure, so initial playback starts only once.
   */
  private boolean initialized = false;

  @Override
  public void loadPlayList(@NonNull String videoType, String type) {
    if (listService == null) {
      initListService();
    }

    if ("2".equals(type)) {
      loadStatus = -1;
    }
    if (loadStatus == 0) {
      view.completeLoading(false);
      return;
    }
    if (view.getPageType() == 2) {
      // The topic type is passed only when the screen has one.
      if (!TextUtils.isEmpty(view.getTopicType())) {
        listService.loadVideoPage(getPresenterKey(), String.valueOf(loadStatus),
            listService.getListKey(), view.getTopicType());
      } else {
        listService.loadVideoPage(getPresenterKey(), String.valueOf(loadStatus),
            listService.getListKey());
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressWarnings("unused")
  public void onAction(OnPlayListAction action) {
    if (view.getPageType() == 2 && action.getVideoType()
        .equals("TYPE_VIDEO_OTHER")) {
      view.hideLoading();
      if (action.isSuccess()) {
        videoList = listService.getVideoList();
        if (loadStatus != -1) {
          ((PlayDetailView) view).addVideoList(videoList, action.getData().getSize());
        } else {
          ((PlayDetailView) view).setVideoList(videoList);
        }
        // The next request sends this pull type, and a value of 0 ends paging.
        loadStatus = Integer.parseInt(action.getData().getPullType());
        AppContext.getInstance().getMainHandler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // The view may be gone by the time this runs 100 ms later on the app's main handler.
            if (view == null) {
              return;
            }
            if (((PlayDetailView) view).isListEmpty()) {
              ((PlayDetailView) view)
                  .showEmptyView(R.drawable.icon_ui_placeholder_no_content,
                      R.string.play_empty_detail_list);
            }
          }
        }, 100);
        view.completeLoading(true);
      } else {
        if (view.isListEmpty()) {
          view.showErrorToast(R.string.play_empty_error_msg);
        }
        view.completeLoading(false);
      }

      if (!initialized) {
        initialized = true;
        // Uses the index the screen opened at; playback is posted so it runs after the list update
        // above.
        currentPosition = view.getCurrentIndex();
        view.setCurrentPosition(view.getCurrentIndex());
        AppContext.getInstance().getMainHandler().postDelayed(new Runnable() {
          @Override
          public void run() {
            startPlayVideo(((PlayDetailView) view).getCurrentIndex(), true);
          }
        }, 0);
      }
    }
  }

  /**
   * Maps the source to a list service and an interceptor list type: favourite gives 3 for the
   * signed-in user's own id and 2 otherwise, production 1 or 0 the same way, music 4,
   * search_common 5, search_video 6, videoTag 7, and topic 8 when the topic type is "1", else 9.
   * For example, production with the user's own id gives type 1 and the post list service. Other
   * sources leave listService null.
   */
  public void initListService() {
    int type = 0;
    if ("favourite".equals(view.getFrom())) {
      type = view.getUserId().equals(userService.getAuthUid()) ? 3 : 2;
      listService = getService(IDetailPraiseVideoListService.class);
    } else if ("production".equals(view.getFrom())) {
      type = view.getUserId().equals(userService.getAuthUid()) ? 1 : 0;
      listService = getService(IDetailPostVideoListService.class);
    } else if ("music".equals(view.getFrom())) {
      type = 4;
      listService = getService(IVideoListByMusicIdService.class);
    } else if ("search_common".equals(view.getFrom())) {
      type = 5;
      listService = getService(ISearchGeneralService.class);
    } else if ("search_video".equals(view.getFrom())) {
      type = 6;
      listService = getService(IVideoSearchService.class);
    } else if ("videoTag".equals(view.getFrom())) {
      type = 7;
      listService = getService(IVideoListByTagIdService.class);
    } else if ("topic".equals(view.getFrom())) {
      type = "1".equals(view.getTopicType()) ? 8 : 9;
      listService = getService(ITopicListByTopicIdService.class);
    }

    if (listService != null) {
      // The user id doubles as the service's list key, which loadPlayList passes back on every
      // page request.
      listService.setListKey(view.getUserId());
      listService.setVideoList(startPlayAt(type));
    }
  }

  /**
   * The interceptor key is the web view's hash followed by "FetchVideoListInterceptor", as
   * VideoInterceptorManager registers it.
   */
  private List<VideoItemBean> startPlayAt(int type) {
    // 为空拦截器不存在
    FetchVideoListInterceptor fetchVideoListInterceptor =
        (FetchVideoListInterceptor) VideoInterceptorManager.getInstance()
            .getInterceptor(view.getWebHash() + "FetchVideoListInterceptor");
    // In this case setVideoList receives a null list.
    if (fetchVideoListInterceptor == null) {
      return null;
    }
    return fetchVideoListInterceptor.getVideoList(type);
  }
}
