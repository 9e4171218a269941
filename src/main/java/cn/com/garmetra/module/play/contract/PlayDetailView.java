package cn.com.garmetra.module.play.contract;

import android.view.SurfaceView;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.module.play.ui.feed.VideoAdapter;

import com.common.lib.base.ui.callback.LoadingDialogView;
import com.sina.news.event.creator.ProxyProvider;
import com.sn.lib.mvp.MvpView;

import java.util.List;

public interface PlayDetailView extends MvpView, LoadingDialogView {

    void resetPlayer();

    // 是否是空白列表
    boolean isListEmpty();

    void setCurrentPosition(int currentIndex);

    void setShowEmpty(boolean init);

    void setLoadMore(boolean canLoadMore);

    /**
     * Presenters pass true after a successful load, and false on failure or when no further page
     * remains.
     */
    void setRefreshing(boolean isRefress);

    void setVideoList(List<VideoItemBean> videoList);

    /**
     * Used for incremental loads, with the service's whole list and the page size from the
     * response.
     */
    void addVideoList(List<VideoItemBean> videoList, int size);

    void clearList();

    void showToast(int recommend_msg);

    void showEmptyView(int emptyImage, int errorTitle);

    void showMessage(String message);

    /**
     * 空数据显示
     *
     * @param emptyImage
     * @param errorTitle
     * @param errorButton 空按钮显示文案
     */
    void showEmptyView(int emptyImage, int errorTitle, int errorButton);

    /**
     * Used only when the list is still empty after a failed load.
     */
    void showErrorToast(int play_empty_error_msg);

    void setItemPlaying(int currentIndex, boolean b);

    void pausePlayback();

    void showPlayState();

    void showDeletedHint();

    SurfaceView getSurfaceView();

    void showPauseState();

    boolean isPlaying();

    void setSelectedIndex(int i);

    VideoAdapter getVideoAdapter();

    /**
     * FollowVideoPresenter acts only on page type 1, NewDetailVideoPresenter only on 2.
     */
    int getPageType();

    String getFrom();

    String getUserId();

    String getDescription();

    boolean post(Runnable showList);

    int getCurrentIndex();

    int getVideoType();

    String getTopicType();

    String getTitle();

    ProxyProvider getEventCreator();

    void refresh();

    void loadMore();

    void hideLoading();

    void clearRefreshCallback();
}
