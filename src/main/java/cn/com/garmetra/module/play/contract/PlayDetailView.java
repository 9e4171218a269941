/*
 * Screen contract that video presenters drive: they push list, loading, like, comment and
 * empty-state updates into it, and read back page type, source, user, topic and current index to
 * choose what to load and play.
 */
package cn.com.garmetra.module.play.contract;

import android.view.SurfaceView;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.module.play.ui.feed.VideoAdapter;

import com.common.lib.base.ui.callback.LoadingDialogView;
import com.sina.news.event.creator.ProxyProvider;
import com.sn.lib.mvp.MvpView;

import java.util.List;

public interface PlayDetailView extends MvpView, LoadingDialogView {

    void showVideo();

    // 是否是空白列表
    boolean isListEmpty();

    void setCurrentPosition(int currentIndex);

    void setPrivacyVisible(boolean visible);

    void showCover(boolean isShowControl);

    void completeLoading(boolean success);

    void setVideoList(List<VideoItemBean> videoList);

    /**
     * Called on paged loads with the service's whole list and the size reported by the response,
     * while setVideoList replaces the list on a refresh.
     */
    void addVideoList(List<VideoItemBean> videoList, int size);

    void hideCover();

    void setCommentCount(int count);

    void showEmptyView(int emptyImage, int errorTitle);

    void showDeleteDialog(String message);

    /**
     * 空数据显示
     *
     * @param emptyImage
     * @param errorTitle
     * @param errorButton 空按钮显示文案
     */
    void showEmptyView(int emptyImage, int errorTitle, int errorButton);

    void showErrorToast(int messageRes);

    void setLikeInfo(int count, boolean isLike);

    void showDislikePopup();

    void showPlayState();

    void showCommentDeletedHint();

    SurfaceView getSurfaceView();

    void showPauseState();

    boolean isPageVisible();

    void updateProgress(int progress);

    VideoAdapter getVideoAdapter();

    int getPageType();

    String getFrom();

    String getUserId();

    String getCommentMid();

    boolean runWithNetworkCheck(Runnable work);

    int getCurrentIndex();

    int getWebHash();

    String getTopicType();

    String getCommentId();

    ProxyProvider getEventCreator();

    void refresh();

    void increaseShareCount();

    void hideLoading();

    void clearRefreshCallback();
}
