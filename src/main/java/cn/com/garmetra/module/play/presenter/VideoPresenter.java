/*
 * Drives playback and reporting for a paged list of feed videos, and keeps that list and the view
 * in step with app-wide events. attachView wires the user, play, system and list-play services and
 * makes this presenter the shared player's listener, while a subclass fills videoList through
 * loadPlayList. A selection runs selectVideo, startPlayAt, startPlayVideo and
 * startPlayVideoInternal: visibility and position checks first, then the view's network check,
 * then a data-source call posted on the main handler. Player callbacks feed the seek bar,
 * playedTime and event reports. Main-thread EventBus handlers change entries in videoList (follow,
 * praise, comment counts, privacy, removal) and refresh the adapter, sharing currentPosition with
 * the playback path.
 */
package cn.com.garmetra.module.play.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.action.OnTabSelectAction;
import cn.com.garmetra.lib.base.action.on.OnCommentAction;
import cn.com.garmetra.lib.base.action.on.OnDeleteKeyClickAction;
import cn.com.garmetra.lib.base.action.on.OnDeleteVideoAction;
import cn.com.garmetra.lib.base.action.on.OnDisLikeVideoAction;
import cn.com.garmetra.lib.base.action.on.OnDownLoadKeyClickAction;
import cn.com.garmetra.lib.base.action.on.OnDownloadProgressAction;
import cn.com.garmetra.lib.base.action.on.OnDownloadVideoAction;
import cn.com.garmetra.lib.base.action.on.OnFeedVideoItemChanged;
import cn.com.garmetra.lib.base.action.on.OnFeedViewPagerSwitchAction;
import cn.com.garmetra.lib.base.action.on.OnFollowUserAction;
import cn.com.garmetra.lib.base.action.on.OnNetWorkStateChangeAction;
import cn.com.garmetra.lib.base.action.on.OnPraiseAction;
import cn.com.garmetra.lib.base.action.on.OnPrivacySetClickAction;
import cn.com.garmetra.lib.base.action.on.OnPrivacySetVideoAction;
import cn.com.garmetra.lib.base.action.on.OnUserDeleteCommentAction;
import cn.com.garmetra.lib.base.action.on.OnVideoShareAction;
import cn.com.garmetra.lib.base.bean.feed.AuthorBean;
import cn.com.garmetra.lib.base.bean.feed.InteractBean;
import cn.com.garmetra.lib.base.bean.feed.VideoBean;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.on.OnDeleteKeyClickBean;
import cn.com.garmetra.lib.base.bean.on.OnDeleteVideoBean;
import cn.com.garmetra.lib.base.bean.on.OnDownloadProgressBean;
import cn.com.garmetra.lib.base.bean.on.OnFollowBean;
import cn.com.garmetra.lib.base.bean.on.OnPraiseBean;
import cn.com.garmetra.lib.base.bean.on.OnPrivacySetClickBean;
import cn.com.garmetra.lib.base.bean.on.OnPrivacySetVideoBean;
import cn.com.garmetra.lib.base.jscore.AppBootTracker;
import cn.com.garmetra.lib.base.jscore.LogReportHelper;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IPlayService;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.service.IVideoListPlayService;
import cn.com.garmetra.lib.base.service.listener.VideoPlayListener;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.contract.PlayDetailView;

import com.common.lib.model.WorkRunnable;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter层的基类，封装了Video通用的操作.
 */
public abstract class VideoPresenter extends BaseBiuBiuPresenter<PlayDetailView> implements
    VideoPlayListener {
    private static final String TAG = "VideoPresenter";
    /**
     * Index into videoList of the video treated as current. It starts at 0, and shouldSkipPlay
     * treats a request for this same index without isConvert as a repeat, so startPlayVideo(0,
     * false) does nothing until another index has been set; playCurrent starts index 0 through
     * tryResumePlay instead.
     */
    protected int currentPosition = 0;
    protected List<VideoItemBean> videoList = new ArrayList<>();
    /**
     * Set by onTabSelectChange. shouldSkipPlay and tryResumePlay allow playback only while this
     * flag, viewPagerSelected and the view's page visibility are all true.
     */
    private boolean inLeftTab = true;
    /**
     * Set by the feed view-pager switch handler. It works as a second gate next to inLeftTab, so
     * leaving either screen pauses playback, and both must be back before playback resumes.
     */
    private boolean viewPagerSelected = true;
    protected IPlayService playService;
    protected IUserService userService;
    protected ISystemService systemService;
    /**
     * Nothing in this class writes it. showLoadEndHint shows its toast only when the value is 0,
     * so the initial -1 keeps the hint off.
     */
    protected int loadStatus = -1;
    private boolean needRefresh;
    private IVideoListPlayService videoListPlayService;
    /**
     * The most recent pending data-source task. startPlayVideoInternal removes the previous one
     * from the main handler before it posts a new one, so quick switches load only the last
     * requested video. onDestroy removes it as well.
     */
    private Runnable startPlayRunnable;
    /**
     * Last value from onDurationChanged. It stays 0 until the player reports one, and
     * onPositionChanged divides by it only when it is above 0.
     */
    private int videoDuration = 0;
    /**
     * Last progress value from onPositionChanged. onPrepared resets it to 0, and it is sent as
     * current_time in reportProgress.
     */
    private int playedTime = 0;
    /**
     * Lets onError show its toast once per selected video. selectVideo clears it.
     */
    private boolean errorToastShown = false;
    /**
     * Only onDestroy touches this handler here; it drops every callback and message posted through
     * it.
     */
    protected Handler handler = new Handler();
    /**
     * Can be null if the system service lookup fails. isPlayForbidden then falls back to the
     * background check alone.
     */
    private PowerManager powerManager = (PowerManager) AppContext.getInstance()
        .getSystemService(Context.POWER_SERVICE);

    @Override
    public void attachView(PlayDetailView view) {
        // super.attachView runs first so mView is set before attachContext reads the view's
        // context.
        super.attachView(view);
        this.userService = getService(IUserService.class);
        this.playService = getService(IPlayService.class);
        // Each service comes from getService. Later code uses these fields without null checks, so
        // attachView must run before any playback or event method.
        videoListPlayService = getService(IVideoListPlayService.class);
        systemService = getService(ISystemService.class);
        //添加播放监听
        videoListPlayService.attachContext(mView.getContext());

        // Registers the callbacks as soon as the view is attached. startPlayRunnable registers
        // them again right before each data-source change.
        videoListPlayService.setPlayListener(this);
    }


    /**
     * 请求播放列表.
     *
     * @param tagId 标记
     * @param bizParam 请求参数
     */
    public void requestPlayList(@NonNull String tagId, String bizParam) {
        // Without a view, the list request is dropped and loadPlayList is not called.
        if (mView == null) {
            LogUtils.debug("null mView");
            return;
        }
        LogUtils.debug(TAG, "requestPlayList tagId:" + tagId);
        loadPlayList(tagId, bizParam);
    }


    /**
     * 播放当前视频.
     *
     * @param isVolumeOn 音量
     */
    public void playCurrent(boolean isVolumeOn) {
        // Acts only while currentPosition is 0 and the list has items. It publishes the first
        // author, opens the comment fragment for it, and then tryResumePlay either resumes or, if
        // the player is stopped, restarts through startPlayVideo(currentPosition, true), which
        // gets past the same-index skip.
        if (currentPosition == 0 && videoList != null && videoList.size() > 0) {
            //通知数据更新了，显示首个
            notifyAuthorChanged(videoList.get(currentPosition).getAuthor());
            reportPlayStatus(isVolumeOn, videoList.get(currentPosition), mView.getCommentId(), mView.getCommentMid());
            tryResumePlay();
        }
    }


    /**
     * 停止播放视频.
     */
    public void finishVideo(int delayLoadMore, boolean isPrivate) {
        // Reports the "end" event for the current video before anything is stopped, while the
        // current index still points at it. The two arguments then go on to releaseVideo by
        // position.
        reportPlayEvent(getCurrentVideoId(), getCurrentAuthorUid(), "end");
        releaseVideo(delayLoadMore, isPrivate);
    }


    /**
     * 跳转视频.
     *
     * @param isVolumeOn 音量
     * @param firstVideo 第一个视频
     * @param needRefresh 是否刷新
     */
    public void selectVideo(boolean isVolumeOn, int firstVideo, boolean needRefresh) {
        // Does nothing on an empty list or with no view.
        if (mView == null || videoList == null || videoList.isEmpty()) {
            return;
        }

        // Out-of-range indices are ignored here, so the later videoList.get calls are safe from
        // index errors.
        if (firstVideo < 0 || firstVideo >= videoList.size()) {
            return;
        }
        this.needRefresh = needRefresh;
        // Sets the seek bar back to 0 before the new video starts, so the old bar is not left
        // showing until the first position callback.
        mView.updateProgress(0);     // reset the seekbar progress
        // Runs before currentPosition is assigned. startPlayVideo compares the index with
        // currentPosition and would skip an index already stored there. If playback is skipped
        // (page hidden, say), the next line still records the selection, so a later tryResumePlay
        // targets the selected video.
        startPlayAt(firstVideo);

        currentPosition = firstVideo;
        reportPlayStatus(isVolumeOn, videoList.get(firstVideo), mView.getCommentId(), mView.getCommentMid());
        AuthorBean author = videoList.get(firstVideo).getAuthor();
        InteractBean interact = videoList.get(firstVideo).getInteract();
        notifyAuthorChanged(author);
        // Copies the follow flag from the item's interaction data onto its author object after the
        // author has been published.
        if (author != null && interact != null) {
            author.setIsFocus(interact.getIsFocus());
        }
        // This re-arms the one-time error toast in onError for the newly selected video.
        errorToastShown = false;

    }


    /**
     * Despite its name, this asks the adapter to show the comment fragment for the item. A
     * non-empty desc (callers pass the view's comment id) overrides the item's own comment id, and
     * title is passed through unchanged. Nothing is shown when the item, its video or its
     * interaction data is missing.
     */
    private void reportPlayStatus(
        boolean isVolumeOn, VideoItemBean videoItemBean, String desc, String title) {
        if (videoItemBean == null || videoItemBean.getVideo() == null
            || videoItemBean.getInteract() == null) {
            return;
        }
        String commentId = StringUtils.isEmpty(desc) ? videoItemBean.getInteract().getCommentId()
            : desc;
        // A missing author sends a null uid instead of failing.
        mView.getVideoAdapter()
            .showCommentFragment(isVolumeOn, videoItemBean.getVideo().getVideoId(),
                commentId,
                videoItemBean.getAuthor() == null ? null : videoItemBean.getAuthor().getUid(), title,
                videoItemBean.getVideo().getIsPrivacy());
    }

    /**
     * 释放视频资源.
     */
    public void releaseVideo(int delay, boolean needLoadMore) {
        // Stops the player and shows the cover only when currentPosition equals the first
        // argument. Example: with currentPosition 3, releaseVideo(3, true) shows the cover and
        // stops; releaseVideo(2, true) does nothing.
        LogUtils.debug(TAG, "releaseVideo");
        if (currentPosition == delay) {
            mView.showCover(needLoadMore);
            videoListPlayService.stop();
        }
    }

    /**
     * 播放指定位置视频.
     */
    private void startPlayAt(int videoPosition) {
        // Passes false for isConvert, so asking for the index that is already current is a no-op.
        startPlayVideo(videoPosition, false);
    }

    /**
     * 开始播放视频.
     *
     * @param position 视频位置
     * @param isConvert 是否横屏
     */
    public void startPlayVideo(final int position, final boolean isConvert) {
        // All visibility, repeat and range checks happen before any state changes.
        if (shouldSkipPlay(position, isConvert)) {
            return;
        }
        // Stored before the task is handed to the view. The task may run later, after the network
        // prompt, so it checks the index against the list again.
        currentPosition = position;
        // postRunnableToView returns true while the task waits on the view's network prompt, and
        // the pause state is shown. It returns false once the task has run, and the video view is
        // shown.
        if (postRunnableToView(new Runnable() {
            @Override
            public void run() {
                // The list can change between posting and running, for example through
                // removeCurrentVideo, so bounds are checked again here; negative indices are also
                // rejected only here.
                if (videoList == null || position >= videoList.size() || position < 0) {
                    try {
                        Map<String, Object> map = new HashMap<>();
                        map.put("mVideoList", videoList == null ? "null" : videoList);
                        map.put("mVideoList.size()", videoList == null ? 0 : videoList.size());
                        map.put("position", position);
                        logPlayEvent("VideoPresenter StartPlayVideo Runnable", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                VideoItemBean videoItemBean = videoList.get(position);
                VideoBean video = videoItemBean == null ? null : videoItemBean.getVideo();
                // A null item or an item without video data is only logged.
                if (video == null) {
                    try {
                        Map<String, Object> map = new HashMap<>();
                        map.put("video", video == null ? "null" : video);
                        logPlayEvent("VideoPresenter StartPlayVideo Runnable", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // A deleted video shows a toast and does not play.
                if (video.isDeleted()) {
                    ToastUtils.show(R.string.play_video_play_deleted);
                    return;
                }

                // A refused video is logged and skipped without a toast.
                if (video.isReviewRefused()) {
                    try {
                        Map<String, Object> map = new HashMap<>();
                        map.put("video.isReviewRefused()", video.isReviewRefused());
                        logPlayEvent("VideoPresenter StartPlayVideo Runnable", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                //开始播放
                mView.showVideo();
                // The surface view is read when the task runs, not when it was posted.
                startPlayVideoInternal(video.getVideoId(), video.getVideoPlayUrl(),
                        video.getH265Address(), mView.getSurfaceView());
            }
        })) {
            mView.showPauseState();
        } else {
            mView.showVideo();
        }
    }

    /**
     * Every skip reason passes through here as an info log with a map of the values checked.
     */
    private void logPlayEvent(String event, Map<String, Object> content) {
        LogUtils.info(event, content);
    }

    /**
     * Three checks in order, and each skip is logged with its values: page, pager or tab not
     * showing; a repeat request for the current index; an empty list or an index past its end.
     * Example: currentPosition 2 and startPlayVideo(2, false) is skipped, while startPlayVideo(2,
     * true) goes on.
     */
    private boolean shouldSkipPlay(int position, boolean isConvert) {
        LogUtils.debug(TAG, "startPlayVideo### position = " + position + "### isConvert = " + isConvert);
        if (!mView.isPageVisible() || !viewPagerSelected || !inLeftTab) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("mView.getVisibleHint()", mView.isPageVisible());
                map.put("isViewPagerSelected", viewPagerSelected);
                map.put("isInLeftTab", inLeftTab);
                logPlayEvent("VideoPresenter StartPlayVideo", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // isConvert true forces the same index to play again. tryResumePlay uses that when the
        // player is stopped, and playNextDelayed uses it after a removal moves a new item into the
        // same index.
        boolean shouldSkip = position == currentPosition && !isConvert;
        if (shouldSkip) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("position == mCurrentPosition", position == currentPosition);
                map.put("!isConvert", !isConvert);
                logPlayEvent("VideoPresenter StartPlayVideo", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // Negative positions pass this check. The task in startPlayVideo rejects them when it
        // runs.
        if (videoList == null || videoList.isEmpty() || position >= videoList.size()) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("mVideoList", videoList == null ? "null" : videoList);
                map.put("mVideoList.size()", videoList == null ? 0 : videoList.size());
                map.put("position", position);
                logPlayEvent("VideoPresenter StartPlayVideo", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 开始播放视频内部.
     *
     * @param videoId 视频id
     * @param url 视频地址
     * @param urlh265 e265视频地址
     * @param view 视频控件
     */
    private void startPlayVideoInternal(final String videoId, final String url,
        final String urlh265, final SurfaceView view) {
        // Checked before any task is queued, so nothing is posted while the app is in the
        // background or the screen is off.
        if (isPlayForbidden()) {
            //屏幕灭了，不执行play() 避免在后台播放视频
            Map<String, Object> map = new HashMap<>();
            map.put("videoId", videoId);
            map.put("source", url);
            LogUtils.warn("forbidPlayVideo ", map);
            return;
        }
        // Drops any earlier task that has not run yet, so only the newest request reaches
        // setDataSource.
        AppContext.getInstance().getMainHandler()
            .removeCallbacks(startPlayRunnable);
        startPlayRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "startPlayVideoReal videoId:" + videoId + " source: " + url);
                // The player is shared by every video page: its callbacks go to the one playing.
                videoListPlayService.setPlayListener(VideoPresenter.this);
                // The service's URL for this video, chosen from the id, the default URL and the
                // H.265 URL, is used when it is non-empty; otherwise the plain URL is used.
                // getVideoUrl is called twice, once to test and once to pass.
                if (!TextUtils.isEmpty(
                    videoListPlayService.getVideoUrl(videoId, url, urlh265))) {
                    videoListPlayService
                        .setDataSource(videoListPlayService.getVideoUrl(videoId, url, urlh265), view);
                } else {
                    videoListPlayService.setDataSource(url, view);
                }
            }
        };
        // Instances of NewDetailVideoPresenter wait 300 ms before loading; all other presenters
        // post the task at once.
        if (this instanceof NewDetailVideoPresenter) {
            AppContext.getInstance().getMainHandler()
                .postDelayed(startPlayRunnable, 300);
        } else {
            AppContext.getInstance().getMainHandler()
                .post(startPlayRunnable);
        }
    }

    /**
     * 暂停播放视频.
     *
     * @param isVolumeOn 是否恢复原始状态
     */
    public void pauseVideo(boolean isVolumeOn) {
        // When the flag is true, the cover is shown as well as pausing; pauseVideoSilently passes
        // false and only pauses.
        if (isVolumeOn) {
            mView.showCover(true);
        }
        videoListPlayService.pause();
        LogUtils.debug(TAG, "pauseVideo backToOriginalStatus:" + isVolumeOn);
    }

    /**
     * 暂停播放视频.
     */
    private void pauseVideoSilently() {
        // Used by onPause, tab and pager switches, and the last-item removal path.
        pauseVideo(false);
    }

    /**
     * 播放视频.
     */
    public void tryResumePlay() {
        // The same page, pager and tab gates as shouldSkipPlay, so resuming never happens on a
        // hidden page.
        if (!mView.isPageVisible() || !viewPagerSelected || !inLeftTab) {
            return;
        }

        // Nothing resumes in the background or with the screen off; onResume calls this again when
        // the page returns.
        if (isPlayForbidden()) {
            return;
        }
        // An index past the end (for example after a list reload) exits quietly.
        if (currentPosition >= videoList.size()) {
            return;
        }
        VideoItemBean item = videoList.get(currentPosition);

        if (item == null || item.getVideo() == null) {
            return;
        }

        // A video that reports it cannot play shows the play-failure toast instead of starting.
        if (!item.getVideo().canPlay()) {
            ToastUtils.show(R.string.play_video_play_fail);
            return;
        }

        // When the task has already run, showPlayState is used instead of showPauseState.
        if (postRunnableToView(new Runnable() {
            @Override
            public void run() {
                if (videoListPlayService == null) {
                    return;
                }

                // A stopped player needs a new data source, so the call goes through
                // startPlayVideo with isConvert true to get past the same-index skip; otherwise
                // the paused stream is resumed.
                if (videoListPlayService.isStopped()) {
                    startPlayVideo(currentPosition, true);
                } else {
                    videoListPlayService.resume();
                }
                mView.showVideo();
                // Checked again because the task can run after the network prompt, when the list
                // may be shorter.
                if (currentPosition < videoList.size()) {
                    notifyAuthorChanged(videoList.get(currentPosition).getAuthor());
                }
            }
        })) {
            mView.showPauseState();
        } else {
            mView.showPlayState();
        }
    }

    /**
     * 喜欢视频.
     *
     * @param videoId 视频id
     */
    public void likeVideo(String videoId) {
        // Sends action "1" through the user service's praise call, tagged with this presenter's
        // key.
        updateVideoStatus(videoId, "1");
    }

    /**
     * 不喜欢视频.
     *
     * @param videoId 视频id
     */
    public void dislikeVideo(String videoId) {
        // Sends action "0" through the same praise call.
        updateVideoStatus(videoId, "0");
    }

    /**
     * 关注用户.
     *
     * @param uid 用户id
     */
    public void followUser(final String uid) {
        // Sends action "1" for uid; the result comes back as an OnFollowUserAction handled in
        // onFollowUserChanged.
        userService.followUser(getPresenterKey(), uid, "1");
    }

    /**
     * 将运行的任务 放到用户服务sdk中，需要判断是否已经登录.
     *
     * @param runnable 任务
     * @return 成功或者失败
     */
    public boolean postWorkRunnable(Runnable runnable) {
        // Wraps the task and returns what runIfLogin returns for it.
        WorkRunnable workRunnable = new WorkRunnable(runnable);
        return userService.runIfLogin(workRunnable);
    }

    /**
     * 判断是否已经登录.
     */
    public boolean isLoggedIn() {
        return userService.isLogin();
    }

    /**
     * 获取用户ID.
     */
    public String getUserId() {
        return userService.getAuthUid();
    }

    /**
     * Reads the shared player's state, so it reflects whichever video is loaded in it.
     */
    public boolean isVideoPlaying() {
        return videoListPlayService.isPlaying();
    }

    /**
     * 暂停播放.
     */
    public void pausePlayer() {
        // Pauses with no gate and no cover change, unlike pauseVideo(true).
        videoListPlayService.pause();
    }

    /**
     * 继续播放视频.
     */
    public void resumePlayer() {
        // Resuming honours the background and screen-off gate; pausing in pausePlayer does not
        // need one.
        if (isPlayForbidden()) {
            return;
        }
        videoListPlayService.resume();
    }

    /**
     * 是否可以播放当前视频.
     */
    public boolean canPlayCurrentVideo() {
        // Mirrors the checks in tryResumePlay without playing anything: out of range, a missing
        // item or missing video data all give false.
        if (currentPosition >= videoList.size()) {
            return false;
        }

        VideoItemBean item = videoList.get(currentPosition);

        if (item == null || item.getVideo() == null) {
            return false;
        }

        return item.getVideo().canPlay();
    }

    public String getPlayStatus() {
        // Passes through the player's status report; onPositionChanged sends it as video_status.
        return videoListPlayService.getPlayerStatusReport();
    }

    public void notifySystemChange() {
        // Asks the system service for notice counts, tagged with this presenter's key.
        systemService.fetchNoticeCounts(getPresenterKey());
    }

    public void showDislikePopup() {
        mView.showDislikePopup();
    }

    @Override
    public void onDestroy() {
        // Base-class teardown runs first, then the queued play tasks are dropped, so no
        // setDataSource call reaches a released player.
        super.onDestroy();
        // Posts made through this handler are cleared, and the queued startPlayRunnable is
        // removed from the app's main handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        AppContext.getInstance().getMainHandler().removeCallbacks(startPlayRunnable);
        // Releases both services after the pending tasks are gone.
        playService.onRelease();
        videoListPlayService.onRelease();
        // Abandons audio focus with the same listener object that muteMusic(true) used for its
        // request; without a view there is no context to look up the AudioManager.
        if (mView != null) {
            AudioManager am = (AudioManager) mView.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    public void onPause() {
        // Leaving the page pauses without showing the cover.
        super.onPause();
        pauseVideoSilently();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes first, subject to all gates, then asks for transient audio focus; the focus
        // result is ignored.
        tryResumePlay();
        muteMusic(true);
    }

    /**
     * 视频缓冲.
     */
    @Override
    public void onOpened() {
        // The player's opened callback is reported as the "buffer" action.
        reportPlayEvent(getCurrentVideoId(), getCurrentAuthorUid(), "buffer");
    }

    /**
     * 视频准备完成，开始播放.
     */
    @Override
    public void onPrepared() {
        // Hides the cover and sets playedTime back to 0 before the "start" report, so its
        // current_time does not carry the previous video's progress.
        mView.hideCover();
        playedTime = 0;
        reportPlayEvent(getCurrentVideoId(), getCurrentAuthorUid(), "start");
        LogUtils.debug(TAG, "onVideoPrepared");
    }

    /**
     * 视频播放错误处理.
     *
     * @param what errorCode
     * @param extra errorDescribe
     */
    @Override
    public void onError(int what, int extra) {
        // Only the first error per selected video shows a toast; later ones are logged.
        if (!errorToastShown) {
            ToastUtils.show(mView.getContext().getString(R.string.play_video_error));
            errorToastShown = true;
        }
        LogUtils.debug("onVideoErrorReport errorCode:" + what);
    }

    @Override
    public void onCompletion() {
        // Reports "end", then rewinds the shared player to the start.
        reportPlayEvent(getCurrentVideoId(), getCurrentAuthorUid(), "end");
        videoListPlayService.rewind();
        LogUtils.debug(TAG, "onVideoComplete");
    }

    /**
     * Always true here.
     */
    public boolean isVideoEnabled() {
        return true;
    }

    @Override
    public void onVideoSize(int width, int height) {
    }

    /**
     * 播放时间回调.
     *
     * @param progress 播放进度
     */
    @Override
    public void onPositionChanged(int progress) {
        // Before onDurationChanged delivers a duration, videoDuration is 0 and the bar stays at 0.
        // With a duration the bar runs 0..1000, e.g. progress 1500 of 6000 gives
        // 250.
        int seekBarProgress = videoDuration > 0
            ? (int) ((double) progress / videoDuration * 1000) : 0;
        // Stored before reportProgress so the event carries this progress value.
        playedTime = progress;
        reportProgress(getCurrentVideoId(), getCurrentAuthorUid());
        mView.updateProgress(seekBarProgress);
        // The bounds are exclusive, so only callbacks with progress from 3001 to 3049 trigger the
        // play-status report and the exposure report. How often that happens depends on callback
        // spacing: never if no callback lands in the window, more than once if several do.
        if (progress < 3050 && progress > 3000) {
            Map<String, Object> extParams = new HashMap<>();
            extParams.put("video_status", getPlayStatus());
            LogReportHelper
                .reportCustomEvent(null, null, null, "play_status", null, extParams);
            reportVideoExposure(getCurrentVideoId());
        }
    }


    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onDurationChanged(int duration) {
        // This is the divisor for the seek bar ratio in onPositionChanged.
        videoDuration = duration;
        reportProgress(getCurrentVideoId(), getCurrentAuthorUid());
    }

    @Override
    public void onEventWithParams(String event, Map<String, String> params) {

    }

    @Override
    public void onDecodeTypeChanged(int decodeType) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public void onDecoderStatus(int decoderType, String decoderName) {

    }

    @Override
    public void onBufferingUpdate(int percent, int position) {
    }

    @Override
    public void onStallReport(String urlInfo) {

    }

    /**
     * 视频sdk事件上报.
     *
     * @param event 事件
     */
    @Override
    public void onStatsEvent(String event, Map<String, String> params) {
        // Copies the SDK's string map into an Object map, then adds video_id and the auth
        // parameters; later keys overwrite same-named SDK keys. A null params map gives only the
        // added keys.
        Map<String, Object> extParams = new HashMap<>();
        if (params != null) {
            extParams.putAll(params);
        }
        extParams.put("video_id", getCurrentVideoId());
        extParams.putAll(AppBootTracker.getAuthParams());
        LogReportHelper
            .reportCustomEvent("video_sdk", null, null, event, null, extParams);
    }

    /**
     * When params is non-null, the caller's map itself gets the id and auth keys. Any exception
     * while building or logging is printed and swallowed.
     */
    @Override
    public void onReportEvent(String event, Map<String, String> params) {
        try {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("video_id", getCurrentVideoId());
            RequestParams requestParams = RequestParams.getInstance();
            //用户id
            params.put("authUid", requestParams.getAuthUid());
            params.put("authGuid", requestParams.getAuthGuid());
            params.put("authToken", requestParams.getAuthToken());

            // the token stays out of the log
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("authToken");
            LogUtils.debug("视频sdk日志_" + event, logParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subclasses fetch the list for tagId; requestPlayList calls this only when a view is
     * attached.
     */
    public abstract void loadPlayList(@NonNull String tagId, String bizParam);


    /**
     * Moves the index without starting playback, so a later startPlayVideo for this index with
     * isConvert false is skipped.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * feed流tab切换事件.
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnFeedViewPagerSwitchAction event) {
        // Only these two type strings change the pager flag; any other type is ignored.
        switch (event.getType()) {
            case "TYPE_SWITCH_TO_MAIN":
                viewPagerSelected = true;
                tryResumePlay();
                break;
            case "TYPE_SWITCH_TO_PERSONAL_CENTER":
                viewPagerSelected = false;
                pauseVideoSilently();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSelectChange(OnTabSelectAction event) {

        // A null event is ignored; a known type sets inLeftTab and then resumes or pauses.
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case "TYPE_SWITCH_TO_PLAY":
                inLeftTab = true;
                tryResumePlay();
                break;
            case "TYPE_SWITCH_TO_MINE":
                inLeftTab = false;
                pauseVideoSilently();
                break;
            default:
                break;
        }

    }


    /**
     * 关注状态改变事件通知.
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowUserChanged(OnFollowUserAction event) {
        // Handles follow results from any presenter. followBean is read without a null check.
        if (event == null) {
            return;
        }

        OnFollowBean followBean = event.getData();

        String uid = followBean.getAuthUid();
        String isFocus = followBean.getAction();

        // Visits every item by the followed uid, since one author can have several videos in the
        // list.
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getAuthor() == null || !videoList.get(i).getAuthor().getUid()
                .equals(uid)) {
                continue;
            }
            if (videoList.get(i).getInteract() == null) {
                continue;
            }
            // On success the focus flag is stored, and the adapter row is refreshed unless it is
            // the current row and the event came from this presenter.
            if (event.isSuccess()) {
                videoList.get(i).getInteract().setIsFocus(isFocus);
                if (!getPresenterKey().equals(event.getTagId()) || i != currentPosition) {
                    mView.getVideoAdapter().notifyItemChanged(i);
                }
            } else {
                // On failure, a current row whose requested action was not "0" is set back to "0"
                // and refreshed. The error toast is shown once per matching item, so an author
                // with two videos in the list gives two toasts.
                if (!"0".equals(isFocus) && i == currentPosition) {
                    videoList.get(i).getInteract().setIsFocus("0");
                    mView.getVideoAdapter().notifyItemChanged(i);
                }
                ToastUtils.show(event.getError().getMessage());
            }
        }

    }


    /**
     * 网络开关事件通知
     *
     * @param onNetWorkStateChangeAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnNetWorkStateChangeAction onNetWorkStateChangeAction) {
        // On any network change with a connection present, it pauses and then goes through the
        // resume gates; without a connection nothing happens.
        if (NetworkUtils.isNetworkConnected()) {
            pauseVideo(false);
            tryResumePlay();
        }
    }

    /**
     * 不喜欢点击事件
     *
     * @param onDisLikeVideoAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnDisLikeVideoAction onDisLikeVideoAction) {
        // Only a successful result with dislike status "1" removes the current video; every other
        // outcome shows the same error toast.
        if (onDisLikeVideoAction.isSuccess()) {
            if ("1".equals(onDisLikeVideoAction.getData().getDislikeStatus())) {
                // 当前视频从数据流中移除
                removeCurrentVideo();
                ToastUtils.show(AppContext.getInstance()
                    .getResources().getString(R.string.play_dis_like_video_msg));
            } else {
                // 不喜欢失败toast
                ToastUtils
                    .show(AppContext.getInstance().getResources()
                        .getString(R.string.play_empty_error_msg));
            }
        } else {
            // 不喜欢失败toast
            ToastUtils
                .show(AppContext.getInstance().getResources().getString(R.string.play_empty_error_msg));
        }
    }

    /**
     * 删除视频事件，从列表中删除
     *
     * @param onDeleteVideoAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnDeleteVideoAction onDeleteVideoAction) {
        // Events from other presenters remove the matching video from this list without a toast.
        // This presenter's own events show the outcome and remove the current item, since that is
        // the one the delete dialog was opened for.
        LogUtils.debug(TAG, "OnDeleteVideoAction");
        OnDeleteVideoBean deleteVideoBean = onDeleteVideoAction.getData();
        if (deleteVideoBean == null) {
            return;
        }

        if (!getPresenterKey().equals(onDeleteVideoAction.getTagId())) {
            if (videoList == null) {
                return;
            }
            // Returning right after the remove keeps the for-each loop from moving on over a
            // changed list.
            for (VideoItemBean tmp : videoList) {
                if (tmp.getVideo() == null) {
                    continue;
                }

                if (tmp.getVideo().getVideoId().equals(deleteVideoBean.getVideoId())) {
                    videoList.remove(tmp);
                    mView.setVideoList(videoList);
                    return;
                }
            }
            return;
        }

        if (onDeleteVideoAction.isSuccess()) {
            ToastUtils.show(R.string.play_video_delete_success);
            removeCurrentVideo();
        } else {
            ToastUtils.show(R.string.play_video_delete_fail);
        }

    }

    /**
     * 设置视频公开/私密事件，保留在列表中，逻辑显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnPrivacySetVideoAction onPrivacySetVideoAction) {
        // Only this presenter's own privacy events are handled; the rest are ignored.
        LogUtils.debug(TAG, "OnPrivacySetVideoAction");
        OnPrivacySetVideoBean onPrivacySetVideoBean = onPrivacySetVideoAction.getData();
        if (onPrivacySetVideoBean == null) {
            return;
        }

        if (!getPresenterKey().equals(onPrivacySetVideoAction.getTagId())) {
            return;
        }

        if (videoList == null) {
            return;
        }
        // Every entry with the same video id is updated; the view's privacy mark changes only for
        // the current index.
        for (int i = 0; i < videoList.size(); i++) {
            VideoBean video = videoList.get(i).getVideo();
            if (video == null) {
                continue;
            }

            if (onPrivacySetVideoAction.isSuccess()
                && video.getVideoId().equals(onPrivacySetVideoBean.getVideoId())) {
                // The flag follows the event's requested value only when the change succeeded.
                video.setIsPrivacy(onPrivacySetVideoBean.isPrivacy() ? "1" : "0");
                if (i == currentPosition) {
                    mView.setPrivacyVisible(onPrivacySetVideoBean.isPrivacy());
                }
            }
        }

        // The toast is picked from the requested privacy value and the success flag, four cases in
        // all.
        if (onPrivacySetVideoAction.isSuccess()) {
            ToastUtils.show(
                onPrivacySetVideoBean.isPrivacy() ? R.string.play_video_privacy_set_success
                    : R.string.play_video_set_public_success);
        } else {
            ToastUtils.show(onPrivacySetVideoBean.isPrivacy() ? R.string.play_video_privacy_set_fail
                : R.string.play_video_set_public_fail);
        }
    }

    /**
     * 下载视频事件，完成后提示
     *
     * @param onDownloadVideoAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnDownloadVideoAction onDownloadVideoAction) {
        // The progress dialog is closed before the result toast, whichever way it ended.
        mView.dismissDialog();
        if (onDownloadVideoAction.isSuccess()) {
            ToastUtils.show(R.string.play_video_download_success);
        } else {
            ToastUtils.show(R.string.play_video_download_fail);
        }
    }

    /**
     * 点击删除
     *
     * @param onDeleteKeyClickAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnDeleteKeyClickAction onDeleteKeyClickAction) {
        // Opens the delete dialog for the clicked video only when the click came from this
        // presenter.
        if (!getPresenterKey().equals(onDeleteKeyClickAction.getTagId())) {
            return;
        }
        OnDeleteKeyClickBean onDeleteKeyClickBean = onDeleteKeyClickAction.getData();
        mView.showDeleteDialog(onDeleteKeyClickBean.getVideoId());
    }

    /**
     * 点击设为公开/私密
     *
     * @param onPrivacySetClickAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnPrivacySetClickAction onPrivacySetClickAction) {
        // The click is turned into a privacy request through setPrivacy, and the result comes back
        // as an OnPrivacySetVideoAction.
        if (!getPresenterKey().equals(onPrivacySetClickAction.getTagId())) {
            return;
        }

        OnPrivacySetClickBean onPrivacySetClickBean = onPrivacySetClickAction.getData();
        setPrivacy(onPrivacySetClickBean.getVideoId(), onPrivacySetClickBean.isPrivacy());
    }

    /**
     * 下载进度更新
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnDownloadProgressAction event) {
        // Progress is shown only for this presenter and only when the event's video id matches the
        // current video.
        if (!getPresenterKey().equals(event.getTagId())) {
            return;
        }

        if (videoList.size() <= currentPosition || currentPosition < 0) {
            return;
        }

        if (videoList.get(currentPosition).getVideo() == null) {
            return;
        }
        OnDownloadProgressBean onDownloadProgressBean = event.getData();
        if (onDownloadProgressBean == null) {
            return;
        }
        if (!getCurrentVideoId().equals(onDownloadProgressBean.getVideoId())) {
            return;
        }
        // Builds the tip as the downloading label plus, when present, the tip text and a percent
        // sign; for example label plus "40" plus "%".
        StringBuilder sb = new StringBuilder();
        sb.append(mView.getContext().getString(R.string.play_video_downloading));
        if (!TextUtils.isEmpty(onDownloadProgressBean.getProgressTip())) {
            sb.append(onDownloadProgressBean.getProgressTip());
            sb.append("%");
        }
        mView.showTip(sb.toString());

    }


    /**
     * 点击下载
     *
     * @param onDownLoadKeyClickAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnDownLoadKeyClickAction onDownLoadKeyClickAction) {
        if (!getPresenterKey().equals(onDownLoadKeyClickAction.getTagId())) {
            return;
        }

        // Dismissing the dialog, by the user or by dismissDialog in the download result handler,
        // calls cancelDownload.
        mView.showDialog(mView.getContext().getString(R.string.play_video_downloading), false, true,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        cancelDownload();
                    }
                });
        // Both start and cancel read the current item, so they act on the video that is current
        // when each runs.
        startDownload();
    }


    /**
     * 点击分享
     *
     * @param onVideoShareAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnVideoShareAction onVideoShareAction) {
        // Only this presenter's share clicks raise the share count.
        if (!getPresenterKey().equals(onVideoShareAction.getTagId())) {
            return;
        }

        mView.increaseShareCount();
    }

    /**
     * 数据评论提示刷新
     *
     * @param onCommentAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnCommentAction onCommentAction) {
        // Unlike most handlers here, this one ignores events tagged with this presenter's key and
        // applies comments made elsewhere.
        if (onCommentAction == null) {
            return;
        }
        if (onCommentAction.isError()) {
            return;
        }
        if (getPresenterKey().equals(onCommentAction.getTagId())) {
            return;
        }
        String videoId = onCommentAction.getData().getDocId();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getVideo() == null) {
                continue;
            }

            if (getVideoIdAt(i).equals(videoId)) {
                if (videoList.get(i).getInteract() != null) {
                    // The stored count is a string and is parsed, so a non-numeric value throws;
                    // for example "12" becomes "13" and the view shows 13.
                    int commentCount = Integer
                        .valueOf(videoList.get(i).getInteract().getCommentCount());
                    videoList.get(i).getInteract().setCommentCount(String.valueOf(commentCount + 1));
                    mView.setCommentCount(commentCount + 1);
                }
                // Stops at the first matching video id.
                return;
            }
        }
    }

    /**
     * 删除评论，刷新对应评论数量
     *
     * @param onUserDeleteCommentAction 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserDeleteCommentAction onUserDeleteCommentAction) {
        // Mirror of the comment-added handler: events from other presenters lower the count of the
        // matching video.
        if (onUserDeleteCommentAction == null) {
            return;
        }
        if (onUserDeleteCommentAction.isError()) {
            return;
        }
        if (getPresenterKey().equals(onUserDeleteCommentAction.getTagId())) {
            return;
        }
        String videoId = onUserDeleteCommentAction.getData().getVideoId();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getVideo() == null) {
                continue;
            }

            if (getVideoIdAt(i).equals(videoId)) {
                if (videoList.get(i).getInteract() != null) {
                    // For example "5" becomes "4"; no floor is applied here, unlike the praise
                    // count.
                    int commentCount = Integer
                            .valueOf(videoList.get(i).getInteract().getCommentCount());
                    videoList.get(i).getInteract().setCommentCount(String.valueOf(commentCount - 1));
                    mView.setCommentCount(commentCount - 1);
                }
                return;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnPraiseAction onPraiseAction) {
        // onPraiseBean is read without a null check; its video id picks the first matching item.
        if (onPraiseAction == null) {
            return;
        }
        OnPraiseBean onPraiseBean = onPraiseAction.getData();
        String videoId = onPraiseBean.getVideoId();
        boolean hasPraise = false;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getVideo() == null) {
                continue;
            }

            if (getVideoIdAt(i).equals(videoId)) {
                if (videoList.get(i).getInteract() != null) {
                    int praiseCount = Integer
                            .valueOf(videoList.get(i).getInteract().getPraiseCount());
                    String isPraise;

                    // A successful event from this presenter returns before any change, since that
                    // item already holds the new state.
                    if (onPraiseAction.isSuccess() && getPresenterKey()
                            .equals(onPraiseAction.getTagId())) {
                        // 数据已经更新，不做任何操作
                        return;
                    }

                    // Action "1" lowers the count and clears isPraise; any other action raises it
                    // and sets hasPraise.
                    if ("1".equals(onPraiseBean.getAction())) {
                        // The count is decremented first and then floored at 0: 3 becomes 2, and 0
                        // becomes -1 and then 0.
                        praiseCount = --praiseCount < 0 ? 0 : praiseCount;
                        isPraise = "0";
                    } else {
                        isPraise = "1";
                        hasPraise = true;
                        praiseCount++;
                    }
                    videoList.get(i).getInteract().setIsPraise(isPraise);

                    videoList.get(i).getInteract().setPraiseCount(String.valueOf(praiseCount));
                    // The view gets the new count and hasPraise, which is true only on the raising
                    // branch.
                    mView.setLikeInfo(praiseCount, hasPraise);
                    // Failures still change the stored state and then show the error message.
                    if (!onPraiseAction.isSuccess()) {
                        ToastUtils.show(onPraiseAction.getError().getMessage());
                    }
                }
                return;
            }
        }
    }

    /**
     * This returns true while the task waits on the view's mobile-network prompt, and false once it
     * has run. Callers branch on that to set the play or pause state.
     */
    public boolean postRunnableToView(Runnable runnable) {
        return mView.runWithNetworkCheck(runnable);
    }

    /**
     * True asks for transient focus on the music stream with the shared listener; false abandons
     * focus with a null listener. The result is whether the request was granted, and it is only
     * logged.
     */
    private boolean muteMusic(boolean bMute) {
        boolean result = false;

        AudioManager am = (AudioManager) mView.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            int focusResult = am.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            result = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            int focusResult = am.abandonAudioFocus(null);
            result = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        Log.d("HomeActivity",
            "pauseMusic bMute=" + bMute + " result=" + result);
        return result;
    }

    /**
     * Has an empty body. The same instance has to be passed to requestAudioFocus and
     * abandonAudioFocus so that onDestroy releases the request made in muteMusic(true).
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * 收藏视频.
     *
     * @param videoId 视频Id
     */
    public void deleteVideo(final String videoId) {
        // Sends a delete request for videoId tagged with this presenter's key; the handlers here
        // compare event tag ids against the same key.
        playService.deleteVideo(getPresenterKey(), videoId);
    }


    /**
     * 设置视频公开/私密.
     *
     * @param videoId 视频Id
     * @param isPrivate 是否私密
     */
    private void setPrivacy(final String videoId, final boolean isPrivate) {
        // Sends the privacy change tagged with this presenter's key, which the
        // OnPrivacySetVideoAction handler checks.
        playService.setVideoPrivacy(getPresenterKey(), videoId, isPrivate);
    }


    /**
     * 上报视频分享.
     */
    public void dislikeCurrentVideo() {

        // No bounds or null check here: callers must make sure currentPosition indexes an item
        // that has video data.
        playService.dislikeVideo(getPresenterKey(), videoList.get(currentPosition).getVideo().getVideoId());
    }


    private void startDownload() {
        // Called from the download-click handler right after the progress dialog is shown.
        handleDownload(true);
    }

    public void showLoadEndHint() {
        // Shows the end-of-list toast only when loadStatus is exactly 0.
        if (loadStatus == 0) {
            ToastUtils.show(mView.getContext().getResources().getString(R.string.play_video_load_end_hint));
        }
    }


    /**
     * 取消下载.
     */
    private void cancelDownload() {
        // Called from the download dialog's dismiss listener.
        handleDownload(false);
    }


    /**
     * 下载视频.
     *
     * @param start 下载
     */
    private void handleDownload(boolean start) {
        // Both start and cancel need a current item with video data, a video id and a download
        // URL; if any is missing, nothing is sent.
        if (videoList == null) {
            return;
        }

        if (videoList.size() <= currentPosition || currentPosition < 0) {
            return;
        }
        VideoItemBean bean = videoList.get(currentPosition);
        if (bean == null) {
            return;
        }
        VideoBean videoBean = bean.getVideo();
        if (videoBean == null) {
            return;
        }

        if (TextUtils.isEmpty(videoBean.getVideoId()) || TextUtils.isEmpty((videoBean.getDownloadUrl()))) {
            return;
        }
        // Start calls downloadVideo with !start, which is false in this branch; cancel calls
        // setDownloadOverwrite instead.
        if (start) {
            playService.downloadVideo(getPresenterKey(), videoBean.getVideoId(), videoBean.getDownloadUrl(), !start);
        } else {
            playService.setDownloadOverwrite(getPresenterKey());
        }
    }

    /**
     * 移除当前视频
     */
    private void removeCurrentVideo() {
        // Picks one of three cases. Example with [A,B,C,D,E]: removing C at index 2 keeps index 2,
        // now D, and plays it; removing E at index 4 moves to index 3, D. A single-item list takes
        // the last branch and shows the empty view.
        if (currentPosition < videoList.size() - 1) {
            removeCurrentItem();
            mView.setCurrentPosition(currentPosition);
            notifyAuthorChanged(videoList.get(currentPosition).getAuthor());
            // The index has not changed, so playNextDelayed passes isConvert true to play the item
            // that moved into it.
            playNextDelayed();
        } else if (currentPosition != 0) {
            // 最后一个视频
            removeCurrentItem();
            // Pre-decrement: the view and currentPosition both move to the new last item before
            // its author is published.
            mView.setCurrentPosition(--currentPosition);
            notifyAuthorChanged(videoList.get(currentPosition).getAuthor());
            playNextDelayed();
        } else {
            // Pauses before removing, since there is nothing left to play, then shows the empty
            // view and clears the refresh callback.
            pauseVideoSilently();
            videoList.remove(currentPosition);
            mView.getVideoAdapter().notifyItemRemoved(currentPosition);
            mView.showEmptyView(R.drawable.icon_ui_placeholder_no_content,
                    R.string.play_empty_default);
            mView.clearRefreshCallback();

        }

    }

    /**
     * 视频播放上报.
     */
    private void reportVideoExposure(String videoId) {
        // Reports a play for the video id, tagged with this presenter's key.
        playService.reportPlay(getPresenterKey(), videoId);
    }

    private void removeCurrentItem() {
        // Removes the entry and tells the adapter about that exact index, so both stay in step.
        videoList.remove(currentPosition);
        mView.getVideoAdapter().notifyItemRemoved(currentPosition);
    }


    private void playNextDelayed() {
        // Posted with no delay, so it runs after the current main-thread work, including the
        // adapter removal. It stops the player before loading the new item.
        AppContext.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoListPlayService.stop();
                startPlayVideo(currentPosition, true);
            }
        }, 0);
    }


    /**
     * Shared by likeVideo and dislikeVideo; only the action string differs.
     */
    private void updateVideoStatus(String videoId, String action) {
        userService
                .praiseVideo(getPresenterKey(), videoId, action);
    }

    private void notifyAuthorChanged(AuthorBean author) {
        // The play service gets the author only when non-null, but the change event is posted even
        // for a null author.
        if (playService != null && author != null) {
            playService.setAuthor(author);
        }
        postAuthorChanged(author);

    }

    private void postAuthorChanged(AuthorBean author) {
        // The event carries this presenter's key, a fixed type string and the author, with the
        // view's page type as source.
        OnFeedVideoItemChanged itemChanged = new OnFeedVideoItemChanged(getPresenterKey(),
            "VIDEO_ITEM_SWITCH_CHANGED", author);
        itemChanged.setSource(mView.getPageType());
        ServiceRegistry.getInstance().post(itemChanged);
    }

    /**
     * 应用在后台或屏幕已关闭时禁止播放.
     */
    private boolean isPlayForbidden() {
        // True when the app is in the background or the screen is off. Without a PowerManager,
        // only the background state counts.
        if (powerManager != null) {
            return AppContext.isInBackground() || !powerManager.isScreenOn();
        } else {
            return AppContext.isInBackground();
        }
    }

    /**
     * Without a current video id or a view nothing is reported. It builds the progress parameters
     * first, then sends a view event with the given action under "video_play".
     */
    private void reportPlayEvent(String videoId, String authorId, String action) {
        if (videoId == null) {
            return;
        }
        if (mView == null) {
            return;
        }

        reportProgress(videoId, authorId);
        ProxyProvider provider = mView.getEventCreator();
        LogReportHelper
                .reportViewEvent(EventProxyHelper.getViewEvent(provider), action, "video_play",
                        videoId);
    }


    /**
     * 构造页面事件扩展参数.
     */
    public Map<String, Object> buildEventParams(ProxyProvider provider, String videoId,
            String authorId, String musicId, String status, String privacy) {
        // Adds video, author, music, privacy and status keys to the map returned by the provider's
        // proxy and returns that map; "from" is added only when a view is attached.
        Map<String, Object> params = provider.getProxy().getExtraInfo();
        params.put("video_id", videoId);
        params.put("author_id", authorId);
        params.put("music_id", musicId);
        params.put("privacy", privacy);
        params.put("video_status", status);
        if (mView != null) {
            params.put("from", mView.getFrom());
        }
        return params;
    }

    /**
     * The parameters are built from the current index's music id, status and privacy.
     */
    private void reportProgress(String videoId, String authorId) {
        if (videoId == null) {
            return;
        }
        String musicId = getCurrentMusicId();

        Map<String, Object> extParams = buildEventParams(mView.getEventCreator(),
                videoId, authorId, musicId, getCurrentVideoStatus(), getCurrentPrivacy());

        // current_time is the last progress from onPositionChanged, reset to 0 by onPrepared.
        // total_time comes from onDurationChanged.
        extParams.put("current_time", playedTime);
        extParams.put("total_time", videoDuration);
    }

    private String getCurrentVideoId() {
        // Uses the current index, so it gives null past the end of the list.
        return getVideoIdAt(currentPosition);
    }

    /**
     * An index past the end gives null. Any exception, such as a negative index or an item without
     * video data, stops the player and also gives null.
     */
    private String getVideoIdAt(int index) {
        try {
            if (index >= videoList.size()) {
                return null;
            }
            return videoList.get(index).getVideo().getVideoId();
        } catch (Exception e) {
            e.printStackTrace();
            videoListPlayService.stop();
            LogUtils.error(e);
            return null;
        }
    }

    /**
     * 判断是否为自己.
     *
     * @param authorUid 用户id
     * @return true 是自己
     */
    public boolean isCurrentUser(String authorUid) {
        // False for an empty uid, a missing user service or no logged-in uid; otherwise the two
        // uids are compared exactly.
        if (TextUtils.isEmpty(authorUid)) {
            return false;
        }
        if (userService == null) {
            return false;
        }
        String currentUid = userService.getAuthUid();
        if (TextUtils.isEmpty(currentUid)) {
            return false;
        }
        return currentUid.equals(authorUid);
    }

    /**
     * Any failure, such as an empty list or an index out of range, is logged and gives null.
     */
    private String getCurrentAuthorUid() {
        AuthorBean author = null;
        try {
            author = videoList.get(currentPosition).getAuthor();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
        return author == null ? null : author.getUid();
    }

    /**
     * Any failure along the chain, such as missing music data, is logged and gives null.
     */
    private String getCurrentMusicId() {
        try {
            return videoList.get(currentPosition)
                .getMusic().getMusicId();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
        return null;
    }

    /**
     * Returns the privacy string as stored, or null after logging any failure.
     */
    private String getCurrentPrivacy() {
        try {
            return videoList.get(currentPosition)
                .getVideo().getIsPrivacy();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
        return null;
    }

    /**
     * Same pattern as getCurrentPrivacy, reading the video status instead.
     */
    private String getCurrentVideoStatus() {
        try {
            return videoList.get(currentPosition)
                    .getVideo().getVideoStatus();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
        return null;
    }

}
