/*
 * Serves as the app's single-video play service: it loads the follow feed, the recommend feed and
 * one video's detail into three in-memory lists, sends delete, privacy, dislike, play-report and
 * share-report requests, and saves a video file to local storage. Each network call goes through
 * HttpClient, and its success or error callback posts an action through ServiceRegistry tagged
 * with the caller's sessionTag. Callers learn of results by listening for those actions, then read
 * the data through the list getters. setupService must run before any load, because the callbacks
 * clear and fill the lists it creates. The save path keeps one task in a field, holds a partial
 * wake lock while it runs, posts progress and finish actions, and then asks the media scanner to
 * index the file.
 */
package cn.com.garmetra.service.play.manager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnDeleteVideoAction;
import cn.com.garmetra.lib.base.action.on.OnDisLikeVideoAction;
import cn.com.garmetra.lib.base.action.on.OnDownloadProgressAction;
import cn.com.garmetra.lib.base.action.on.OnDownloadVideoAction;
import cn.com.garmetra.lib.base.action.on.OnPlayListAction;
import cn.com.garmetra.lib.base.action.on.OnPrivacySetVideoAction;
import cn.com.garmetra.lib.base.action.on.OnVideoShareAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.bean.feed.AuthorBean;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.bean.on.OnDeleteVideoBean;
import cn.com.garmetra.lib.base.bean.on.OnDisLikeVideoBean;
import cn.com.garmetra.lib.base.bean.on.OnDownloadProgressBean;
import cn.com.garmetra.lib.base.bean.on.OnDownloadVideoBean;
import cn.com.garmetra.lib.base.bean.on.OnListDataBean;
import cn.com.garmetra.lib.base.bean.on.OnPrivacySetVideoBean;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.IPlayService;
import cn.com.garmetra.lib.base.service.IVideoListPlayService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.service.play.request.DestroyVideoRequest;
import cn.com.garmetra.service.play.request.DislikeVideoRequest;
import cn.com.garmetra.service.play.request.FollowFeedRequest;
import cn.com.garmetra.service.play.request.ModifyVideoRequest;
import cn.com.garmetra.service.play.request.PlayReportRequest;
import cn.com.garmetra.service.play.request.PlayVideoRequest;
import cn.com.garmetra.service.play.request.RecommendFeedRequest;
import cn.com.garmetra.service.play.request.ShareReportRequest;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.http.model.Progress;
import com.sina.http.progress.task.FileCallback;
import com.sina.http.progress.task.Task;
import com.sina.http.progress.task.TaskManager;
import com.sina.http.request.GetRequest;
import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 单视频播放相关数据管理者
 */
@Route(path = "/play_service/play.sv")
public class PlayManager extends BaseService implements IPlayService {

    /**
     * Static hook passed to every PatchProxy.proxy guard in this class and in its anonymous
     * callbacks; the guards read it to decide whether a patch takes over a call.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 推荐的视频列表
     */
    private List<VideoItemBean> recommendVideos;
    /**
     * 关注的视频列表
     */
    private List<VideoItemBean> followVideos;
    /**
     * 当前播放的单个视频内容列表（只存在一项）
     */
    private List<VideoItemBean> singleVideos;
    /**
     * 推荐视频列表请求
     */
    private RecommendFeedRequest recommendRequest;
    /**
     * 关注视频列表请求
     */
    private FollowFeedRequest followRequest;
    /**
     * 单个视频的详情请求
     */
    private PlayVideoRequest singleVideoRequest;

    /**
     * 视频保存至相册的任务。
     */
    private Task downloadTask;
    /**
     * 视频保存扫描广播
     */
    private MediaScannerConnection mediaScanner;

    /**
     * 唤醒锁
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 视频作者的资料，是创作者的资料
     */
    private static AuthorBean author;

    /**
     * Creates the three lists that the load callbacks later clear and fill. A load whose callback
     * fires before this has run would hit a null list. The getters hand out these same objects, so
     * a caller holding one sees later loads in place.
     */
    @Override
    public void setupService(Context context) {
        // When a loaded patch handles this call, isSupported is true and the body below is
        // skipped. Most methods and callbacks in this class open with the same guard.
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 3573, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        recommendVideos = new ArrayList<>();
        followVideos = new ArrayList<>();
        singleVideos = new ArrayList<>();
    }

    /**
     * Cancels only the follow, recommend and detail requests kept in fields. Delete, privacy,
     * dislike and report requests and the save task are not tracked, so they are not cancelled
     * here. Each field holds only the latest request of its kind, so one replaced by a newer call
     * cannot be cancelled here.
     */
    @Override
    public void releaseResources() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3574, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (recommendRequest != null) {
            HttpClient.getInstance().cancel(recommendRequest);
        }
        if (followRequest != null) {
            HttpClient.getInstance().cancel(followRequest);
        }
        if (singleVideoRequest != null) {
            HttpClient.getInstance().cancel(singleVideoRequest);
        }
    }

    /**
     * Returns the live list that loadRecommendFeed refills, not a copy; it is null until
     * setupService has run.
     */
    @Override
    public List<VideoItemBean> getRecommendList() {
        return recommendVideos;
    }

    /**
     * Returns the live list that loadFollowFeed refills; a caller holding it sees each new page
     * appended or the whole list replaced.
     */
    @Override
    public List<VideoItemBean> getFollowList() {
        return followVideos;
    }

    @Override
    public List<VideoItemBean> getVideoDetailList() {
        // Returns the live list holding at most one item, the last video loaded by loadVideoDetail.
        return singleVideos;
    }

    /**
     * The cursor "-1" asks for a first page: the list is cleared and refilled. Any other cursor
     * appends a page. Either way one TYPE_VIDEO_FOLLOW action is posted, with an error only on
     * failure.
     */
    @Override
    public void loadFollowFeed(String sessionTag, final String cursor) {
        if (PatchProxy.proxy(new Object[]{sessionTag, cursor}, this, changeQuickRedirect, false, 3575, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Kept in a field only so releaseResources can cancel it; a new call replaces the
        // reference to the previous request.
        followRequest = new FollowFeedRequest(cursor);
        HttpClient.getInstance().rxRequestBackground(followRequest)
                .subscribe(new BiuBiuObserver<VideoListDataBean>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSuccess(HttpResponse response, VideoListDataBean result) {
                        if (PatchProxy.proxy(new Object[]{response, result}, this, changeQuickRedirect, false, 3596, new Class[]{HttpResponse.class, VideoListDataBean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Both stay null when the response has no body. The action then reports
                        // size 0 and no cursor, with no error set.
                        List<VideoItemBean> videos = null;
                        String nextCursor = null;

                        if (result != null) {
                            videos = result.getVideos();
                            nextCursor = result.getNextCursor();
                            // Cursor "-1" with 10 results leaves exactly those 10 in the list; a
                            // cursor such as "c2" with 10 results grows a 20-item list to 30.
                            if (!"-1".equals(cursor)) {
                                followVideos.addAll(videos);
                            } else {
                                followVideos.clear();
                                followVideos.addAll(videos);
                            }
                        }
                        //通知列表页面刷新数据
                        postFollowListAction(sessionTag, videos, nextCursor, null);
                        //通知其他列表适配器更新数据，供切换视频使用
                        Navigator.getInstance().create(IVideoListPlayService.class).preloadVideos(videos);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String msg) {
                        if (PatchProxy.proxy(new Object[]{response, code, msg}, this, changeQuickRedirect, false, 3597, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Unlike the recommend and detail errors, this one carries the server code
                        // as well as the message. Videos and cursor are null, so the action
                        // reports size 0.
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setCode(code);
                        error.setMessage(msg);
                        postFollowListAction(sessionTag, null, null, error);
                    }
                });
    }

    /**
     * Packs the next cursor and page size into an OnListDataBean. For example, 10 videos with next
     * cursor "c2" give ("c2", 10), and a null list gives size 0. On success the error is null.
     */
    private void postFollowListAction(String sessionTag, List<VideoItemBean> videos, String cursor, ServiceResult.ErrorInfo error) {
        if (PatchProxy.proxy(new Object[]{sessionTag, videos, cursor, error}, this, changeQuickRedirect, false, 3576, new Class[]{String.class, List.class, String.class, ServiceResult.ErrorInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        int size = videos != null ? videos.size() : 0;
        OnPlayListAction followAction =
                OnPlayListAction.newAction(sessionTag, "TYPE_VIDEO_FOLLOW",
                        new OnListDataBean(cursor, size));
        followAction.setError(error);
        ServiceRegistry.getInstance().post(followAction);
    }

    /**
     * This loads the recommend feed for the given video id.
     */
    @Override
    public void loadRecommendFeed(String sessionTag, String currentVideoId) {
        if (PatchProxy.proxy(new Object[]{sessionTag, currentVideoId}, this, changeQuickRedirect, false, 3577, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        // An empty or null id returns before any request, so no action is posted and listeners
        // hear nothing.
        if (TextUtils.isEmpty(currentVideoId)) {
            return;
        }

        // Kept so releaseResources can cancel it; each call overwrites the previous request.
        recommendRequest = new RecommendFeedRequest(currentVideoId);
        // Built before the request and captured by both callbacks, so the success and error
        // actions carry the same bean. It starts with the video id as its first value and size 0,
        // and onSuccess later sets the size.
        final OnListDataBean listData = new OnListDataBean(currentVideoId, 0);
        HttpClient.getInstance().rxRequestBackground(recommendRequest)
                .subscribe(new BiuBiuObserver<VideoListDataBean>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSuccess(HttpResponse response, VideoListDataBean result) {
                        if (PatchProxy.proxy(new Object[]{response, result}, this, changeQuickRedirect, false, 3600, new Class[]{HttpResponse.class, VideoListDataBean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        List<VideoItemBean> videos = null;
                        if (result != null) {
                            videos = result.getVideos();
                            // The id "1" appends to what is held; any other id clears the list
                            // first. For example, 5 results for id "1" on top of 8 held give 13,
                            // while 5 results for any other id leave 5.
                            if ("1".equals(currentVideoId)) {
                                recommendVideos.addAll(videos);
                            } else {
                                recommendVideos.clear();
                                recommendVideos.addAll(videos);
                            }
                        }
                        int size = videos != null ? videos.size() : 0;
                        // The size is the count from this response, not the list total; after
                        // appending 5 to 8 the bean still reports 5.
                        listData.setSize(size);
                        //通知其他列表适配器更新数据，供切换视频使用
                        postRecommendListAction(sessionTag, listData, null);
                        // Passes the same page to the list-play service; this is null when the
                        // response had no body.
                        Navigator.getInstance().create(IVideoListPlayService.class).preloadVideos(videos);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String msg) {
                        if (PatchProxy.proxy(new Object[]{response, code, msg}, this, changeQuickRedirect, false, 3601, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Only the message is copied here, not the code, so listeners see a null
                        // code on recommend failures.
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setMessage(msg);
                        postRecommendListAction(sessionTag, listData, error);
                    }
                });
    }

    private void postRecommendListAction(String sessionTag, OnListDataBean bean, ServiceResult.ErrorInfo error) {
        if (PatchProxy.proxy(new Object[]{sessionTag, bean, error}, this, changeQuickRedirect, false, 3578, new Class[]{String.class, OnListDataBean.class, ServiceResult.ErrorInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        // The bean built in loadRecommendFeed is posted unchanged, with its id and size, under the
        // TYPE_VIDEO_RECOMMEND type.
        OnPlayListAction followAction =
                OnPlayListAction.newAction(sessionTag,
                        "TYPE_VIDEO_RECOMMEND", bean);
        followAction.setError(error);
        ServiceRegistry.getInstance().post(followAction);
    }

    /**
     * This loads one video's detail into singleVideos.
     */
    @Override
    public void loadVideoDetail(String sessionTag, final String videoId) {
        if (PatchProxy.proxy(new Object[]{sessionTag, videoId}, this, changeQuickRedirect, false, 3579, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Unlike the other loaders, videoId is not checked for emptiness before the request is
        // built. The request is kept so releaseResources can cancel it.
        singleVideoRequest = new PlayVideoRequest(videoId);
        HttpClient.getInstance().rxRequestBackground(singleVideoRequest)
                .subscribe(new BiuBiuObserver<VideoItemBean>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSuccess(HttpResponse response, VideoItemBean result) {
                        if (PatchProxy.proxy(new Object[]{response, result}, this, changeQuickRedirect, false, 3602, new Class[]{HttpResponse.class, VideoItemBean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // A null result keeps the previously loaded video. The success action is
                        // still posted with no error, so a listener reading the list then sees the
                        // old video.
                        if (result != null) {
                            singleVideos.clear();
                            singleVideos.add(result);
                        }

                        postSingleVideoAction(sessionTag, null);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String msg) {
                        if (PatchProxy.proxy(new Object[]{response, code, msg}, this, changeQuickRedirect, false, 3603, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setMessage(msg);
                        postSingleVideoAction(sessionTag, error);
                    }
                });
    }

    private void postSingleVideoAction(String sessionTag, ServiceResult.ErrorInfo error) {
        if (PatchProxy.proxy(new Object[]{sessionTag, error}, this, changeQuickRedirect, false, 3580, new Class[]{String.class, ServiceResult.ErrorInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        // The action carries no data bean; listeners fetch the video through getVideoDetailList
        // after it arrives.
        OnPlayListAction followAction =
                OnPlayListAction.newAction(sessionTag, "TYPE_SINGLE_VIDEO", null);
        followAction.setError(error);
        ServiceRegistry.getInstance().post(followAction);
    }

    /**
     * 删除视频
     */
    @Override
    public void deleteVideo(String sessionTag, final String videoId) {
        if (PatchProxy.proxy(new Object[]{sessionTag, videoId}, this, changeQuickRedirect, false, 3581, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // An empty id returns without a request or an action.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        DestroyVideoRequest request = new DestroyVideoRequest(videoId);
        // Both callbacks set the video id on this shared bean before posting, so listeners can
        // match the result to a video. The error is null on success.
        final OnDeleteVideoBean deleteBean = new OnDeleteVideoBean();
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<BaseModel>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSuccess(HttpResponse response, BaseModel result) {
                        if (PatchProxy.proxy(new Object[]{response, result}, this, changeQuickRedirect, false, 3604, new Class[]{HttpResponse.class, BaseModel.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        deleteBean.setVideoId(videoId);
                        postDeleteAction(sessionTag, deleteBean, null);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String msg) {
                        if (PatchProxy.proxy(new Object[]{response, code, msg}, this, changeQuickRedirect, false, 3605, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        deleteBean.setVideoId(videoId);
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setMessage(msg);
                        postDeleteAction(sessionTag, deleteBean, error);
                    }
                });
    }

    /**
     * This sends a privacy change for the video.
     */
    @Override
    public void setVideoPrivacy(String sessionTag, final String videoId, final boolean privacy) {
        // The boolean is passed to the guard boxed as a Byte, 1 for true and 0 for false, while
        // the type array still declares boolean.
        if (PatchProxy.proxy(new Object[]{sessionTag, videoId, new Byte(privacy ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 3582, new Class[]{String.class, String.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        // An empty id returns with no request and no action.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        ModifyVideoRequest request = new ModifyVideoRequest(videoId, privacy);
        final OnPrivacySetVideoBean privacyBean = new OnPrivacySetVideoBean();
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<BaseModel>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSuccess(HttpResponse response, BaseModel result) {
                        if (PatchProxy.proxy(new Object[]{response, result}, this, changeQuickRedirect, false, 3606, new Class[]{HttpResponse.class, BaseModel.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Both callbacks copy the requested id and privacy flag, so a failed
                        // change still tells listeners which value did not apply.
                        privacyBean.setVideoId(videoId);
                        privacyBean.setPrivacy(privacy);
                        postPrivacyAction(sessionTag, privacyBean, null);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String msg) {
                        if (PatchProxy.proxy(new Object[]{response, code, msg}, this, changeQuickRedirect, false, 3607, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        privacyBean.setVideoId(videoId);
                        privacyBean.setPrivacy(privacy);
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setMessage(msg);
                        postPrivacyAction(sessionTag, privacyBean, error);
                    }
                });
    }

    /**
     * 不喜欢该视频
     */
    @Override
    public void dislikeVideo(String sessionTag, final String videoId) {
        if (PatchProxy.proxy(new Object[]{sessionTag, videoId}, this, changeQuickRedirect, false, 3583, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // An empty id returns with no request and no action.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        DislikeVideoRequest request = new DislikeVideoRequest(videoId);
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<OnDisLikeVideoBean>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSuccess(HttpResponse response, OnDisLikeVideoBean result) {
                        if (PatchProxy.proxy(new Object[]{response, result}, this, changeQuickRedirect, false, 3608, new Class[]{HttpResponse.class, OnDisLikeVideoBean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // On success the server's response bean itself is posted as the action
                        // data.
                        postDisLikeAction(sessionTag, result, null);
                    }


                    @Override
                    public void onError(HttpResponse response, String code, String msg) {
                        if (PatchProxy.proxy(new Object[]{response, code, msg}, this, changeQuickRedirect, false, 3609, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // On error the posted bean is null, and both the message and the code are
                        // kept.
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setMessage(msg);
                        error.setCode(code);
                        postDisLikeAction(sessionTag, null, error);
                    }
                });
    }

    /**
     * Wraps the result in a dislike action; exactly one of bean or error is normally set by the
     * callers above.
     */
    private void postDisLikeAction(String sessionTag, OnDisLikeVideoBean bean, ServiceResult.ErrorInfo error) {
        if (PatchProxy.proxy(new Object[]{sessionTag, bean, error}, this, changeQuickRedirect, false, 3584, new Class[]{String.class, OnDisLikeVideoBean.class, ServiceResult.ErrorInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        OnDisLikeVideoAction disLikeAction = new OnDisLikeVideoAction(sessionTag, bean);
        disLikeAction.setError(error);
        ServiceRegistry.getInstance().post(disLikeAction);
    }

    /**
     * Posts the delete outcome; the bean always holds the video id, and the error is null on
     * success.
     */
    private void postDeleteAction(String sessionTag, OnDeleteVideoBean bean, ServiceResult.ErrorInfo error) {
        if (PatchProxy.proxy(new Object[]{sessionTag, bean, error}, this, changeQuickRedirect, false, 3585, new Class[]{String.class, OnDeleteVideoBean.class, ServiceResult.ErrorInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        OnDeleteVideoAction deleteAction = new OnDeleteVideoAction(sessionTag, bean);
        deleteAction.setError(error);
        ServiceRegistry.getInstance().post(deleteAction);
    }

    /**
     * Posts the privacy outcome; the bean carries the id and requested flag in both cases.
     */
    private void postPrivacyAction(String sessionTag, OnPrivacySetVideoBean bean, ServiceResult.ErrorInfo error) {
        if (PatchProxy.proxy(new Object[]{sessionTag, bean, error}, this, changeQuickRedirect, false, 3586, new Class[]{String.class, OnPrivacySetVideoBean.class, ServiceResult.ErrorInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        OnPrivacySetVideoAction privacyAction = new OnPrivacySetVideoAction(sessionTag, bean);
        privacyAction.setError(error);
        ServiceRegistry.getInstance().post(privacyAction);
    }

    /**
     * This sends a play report. It is fire and forget: both callbacks ignore the
     * outcome and nothing is posted.
     */
    @Override
    public void reportPlay(String sessionTag, String videoId) {
        if (PatchProxy.proxy(new Object[]{sessionTag, videoId}, this, changeQuickRedirect, false, 3587, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        PlayReportRequest reportRequest = new PlayReportRequest(videoId);
        // Reports go out on the foreground request method, while the feed loaders and video
        // actions use the background one.
        HttpClient.getInstance().rxRequestForeground(reportRequest)
                .subscribe(new BiuBiuObserver<BaseModel>(false) {

                    @Override
                    public void onSuccess(HttpResponse response, BaseModel result) {

                    }

                    @Override
                    public void onError(HttpResponse response, String code, String msg) {

                    }
                });
    }

    @Override
    public void reportShare(String sessionTag, String videoId) {
        if (PatchProxy.proxy(new Object[]{sessionTag, videoId}, this, changeQuickRedirect, false, 3588, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        // The share action is posted before the report request is sent and does not depend on it,
        // so listeners are told of a share even if the report then fails.
        OnVideoShareAction shareAction = new OnVideoShareAction(sessionTag);
        ServiceRegistry.getInstance().post(shareAction);

        ShareReportRequest request = new ShareReportRequest(videoId);
        HttpClient.getInstance().rxRequestForeground(request)
                .subscribe(new BiuBiuObserver<BaseModel>(false) {

                    @Override
                    public void onSuccess(HttpResponse response, BaseModel result) {

                    }

                    @Override
                    public void onError(HttpResponse response, String code, String msg) {

                    }
                });
    }

    /**
     * This only marks the pending save task to overwrite an existing file.
     */
    @Override
    public void setDownloadOverwrite(String sessionTag) {
        if (PatchProxy.proxy(new Object[]{sessionTag}, this, changeQuickRedirect, false, 3589, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // With no task created, or after the last one finished and cleared the field, this does
        // nothing.
        if (downloadTask == null) {
            return;
        }
        downloadTask.setOverwrite(true);

    }

    @Override
    public void downloadVideo(final String sessionTag, final String videoId, String path, boolean overwrite) {
        if (PatchProxy.proxy(new Object[]{sessionTag, videoId, path, new Byte(overwrite ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 3590, new Class[]{String.class, String.class, String.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        // An empty id or path returns without creating a task or posting anything.
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(path)) {
            return;
        }

        // The timestamp is appended with '&', so a path ending "?k=v" becomes
        // "?k=v&time=<millis>". The same string is passed to createTask and FileCallback, and
        // because it differs per call, each save gets its own key.
        String currentTime = "&time=" + System.currentTimeMillis();
        final String videoPath = path + currentTime;
        GetRequest<File> request = new GetRequest<>(videoPath);
        // Starting a new save replaces the field, so setDownloadOverwrite and onFinish only act
        // on the latest task.
        downloadTask = TaskManager.getInstance()
                .createTask(videoPath, request)
                .setFolder(getDownloadDirectory())
                .setFilePath("BiuBiu_" + System.currentTimeMillis() + ".mp4")
                .setCallback(new FileCallback(videoPath) {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onStart(Progress progress) {
                        if (PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, 3610, new Class[]{Progress.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Acquiring first releases any lock still held, so back-to-back saves do
                        // not stack wake locks.
                        acquireWakeLock();
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        if (PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, 3611, new Class[]{Progress.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        LogUtils.debug("biubiudownload " + progress.fraction);

                        OnDownloadProgressBean bean = new OnDownloadProgressBean();
                        bean.setVideoId(videoId);
                        // The fraction is scaled and truncated: 0.456 gives (int) 45.6 = 45,
                        // posted as "45". Each progress callback posts a fresh action.
                        bean.setProgressTip(String.valueOf((int) (progress.fraction * 100)));

                        OnDownloadProgressAction downloadAction = new OnDownloadProgressAction(sessionTag, bean);
                        ServiceRegistry.getInstance().post(downloadAction);
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        if (PatchProxy.proxy(new Object[]{file, progress}, this, changeQuickRedirect, false, 3613, new Class[]{File.class, Progress.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The wake lock is released before the outcome is posted, whether or not
                        // the save succeeded.
                        releaseWakeLock();
                        LogUtils.debug("biubiudownload " + progress.fraction);
                        // Success is judged by a non-null progress with a non-empty tag; anything
                        // else posts the error message instead.
                        if (progress != null && !SNTextUtils.isEmpty(progress.tag)) {
                            postDownloadAction(sessionTag, videoId, null);
                        } else {
                            ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                            error.setMessage("下载异常");
                            postDownloadAction(sessionTag, videoId, error);
                        }

                        // The file is handed to the media scanner in both branches, success or
                        // error.
                        scanMediaFile(file);

                        // Clearing the task makes later setDownloadOverwrite calls no-ops until
                        // the next save starts.
                        downloadTask = null;
                    }

                    @Override
                    public void onRemove(Progress progress) {
                        if (PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, 3614, new Class[]{Progress.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Removal only frees the wake lock; no action is posted, so listeners are
                        // not told the save stopped.
                        releaseWakeLock();
                    }

                    @Override
                    public void onError(Progress progress) {
                        if (PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, 3612, new Class[]{Progress.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        releaseWakeLock();
                        // An error is posted only when progress has a non-empty tag; otherwise the
                        // failure reaches no listener.
                        if (progress != null && !SNTextUtils.isEmpty(progress.tag)) {
                            ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                            error.setMessage("下载失败");
                            postDownloadAction(sessionTag, videoId, error);
                        }
                    }
                })
                .save();
        // The field is assigned before start, so setDownloadOverwrite called while the save runs
        // reaches this task.
        downloadTask.start();
    }

    private void postDownloadAction(String sessionTag, String videoId, ServiceResult.ErrorInfo error) {
        if (PatchProxy.proxy(new Object[]{sessionTag, videoId, error}, this, changeQuickRedirect, false, 3591, new Class[]{String.class, String.class, ServiceResult.ErrorInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        // The bean holds only the video id; success or failure is told apart by whether the error
        // is null.
        OnDownloadVideoBean bean = new OnDownloadVideoBean();
        bean.setVideoId(videoId);

        OnDownloadVideoAction downloadAction = new OnDownloadVideoAction(sessionTag, bean);
        downloadAction.setError(error);
        ServiceRegistry.getInstance().post(downloadAction);
    }

    @Override
    public void setAuthor(AuthorBean authorBean) {
        // The author is kept in a static field, so it is shared by every PlayManager instance and
        // outlives any one of them.
        author = authorBean;
    }

    @Override
    public AuthorBean getAuthor() {
        return author;
    }

    private void acquireWakeLock() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3592, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Any lock held from an earlier save is dropped before a new one is made. A partial wake
        // lock keeps the CPU running with the screen off. An exception is only printed, so the
        // save goes on without a lock.
        try {
            releaseWakeLock();
            PowerManager powerManager = (PowerManager) AppContext.getInstance().getSystemService(Context.POWER_SERVICE);
            this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "downloadApk");
            this.wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseWakeLock() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3593, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Nothing to release before the first acquire; the field is never reset to null, so later
        // calls rely on isHeld instead.
        if (wakeLock == null) {
            return;
        }
        try {
            // isHeld keeps a second release, from onFinish after onError for example, from
            // releasing a lock that is no longer held.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanMediaFile(final File file) {

        if (PatchProxy.proxy(new Object[]{file}, this, changeQuickRedirect, false, 3594, new Class[]{File.class}, Void.TYPE).isSupported) {
            return;
        }
        // The connection is kept in a field, and each call replaces the field. The callbacks use
        // their own connection through a local holder.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        mediaScanner = new MediaScannerConnection(
                AppContext.getContext(),
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onMediaScannerConnected() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3598, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        try {
                            connection[0].scanFile(file.getAbsolutePath(), "video/*");
                        } catch (Exception e) {
                            e.printStackTrace();
                            connection[0].disconnect();
                        }
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (PatchProxy.proxy(new Object[]{path, uri}, this, changeQuickRedirect, false, 3599, new Class[]{String.class, Uri.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The connection is closed after the scan completes, or when requesting
                        // the scan fails. If the scan never reports back, it stays bound.
                        connection[0].disconnect();
                    }
                });
        // Filled after construction but before connect, so the holder is set before
        // onMediaScannerConnected can use it.
        connection[0] = mediaScanner;
        mediaScanner.connect();
    }

    /**
     * 获取下载视频文件夹路径
     */
    private static String getDownloadDirectory() {
        // Being static, the method passes null as the receiver and true as the static flag to the
        // guard, and returns the patched path when a patch handles it.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3595, new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Prefers a "video" folder from the download storage; for example, a base of "/data/app"
        // would give "/data/app/video". When that folder is null, a "video" folder under the
        // uncleanable path is used instead.
        File file = StorageDirs.getDownloadFile("video");
        if (file != null) {
            return file.getAbsolutePath();
        } else {
            return StorageDirs.getUncleanablePath() + File.separator + "video";
        }
    }
}
