/*
 * Implements the system service: it sends requests for notice counts, sensitive-word checks, the
 * latest app version, and video and music tag lists. Each response becomes either an action
 * dispatched through the service registry or a call on a listener the caller supplies. Notice
 * counts are kept in a static list, and tag lists in a shared cache holder whose getters fall back
 * to bundled asset JSON. checkLatestVersion stores the version response in a field that
 * downloadApk's finish callback reads later, so a download started there depends on that earlier
 * response. Downloads run as tasks keyed by URL and hold a partial wake lock from start until they
 * finish, fail or are removed.
 */
package cn.com.garmetra.service.system.manager;

import android.content.Context;
import android.os.PowerManager;

import cn.com.garmetra.lib.base.action.on.OnGetNoticeCountAction;
import cn.com.garmetra.lib.base.action.on.OnMusicTagLoadedAction;
import cn.com.garmetra.lib.base.action.on.OnSystemDownloadApkAction;
import cn.com.garmetra.lib.base.action.on.OnSystemLatestVersionAction;
import cn.com.garmetra.lib.base.action.on.OnVideoTagLoadedAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.NewNoticeCountBean;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.bean.feed.MusicTagInfo;
import cn.com.garmetra.lib.base.bean.feed.NoticeCountBean;
import cn.com.garmetra.lib.base.bean.feed.VideoTagInfo;
import cn.com.garmetra.lib.base.bean.on.OnDownloadApkBean;
import cn.com.garmetra.lib.base.bean.on.OnLatestVersionBean;
import cn.com.garmetra.lib.base.bean.system.LatestVersionBean;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.ResultListener;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.service.system.R;
import cn.com.garmetra.service.system.asset.AssetsUtils;
import cn.com.garmetra.service.system.bean.SensitiveWordBean;
import cn.com.garmetra.service.system.cache.TagInfoCacheHolder;
import cn.com.garmetra.service.system.request.DirtyWordRequest;
import cn.com.garmetra.service.system.request.LatestVersionRequest;
import cn.com.garmetra.service.system.request.MusicTagsRequest;
import cn.com.garmetra.service.system.request.NewNoticeCountRequest;
import cn.com.garmetra.service.system.request.VideoTagsRequest;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.http.dispatcher.Priority;
import com.sina.http.model.Progress;
import com.sina.http.progress.task.FileCallback;
import com.sina.http.progress.task.Task;
import com.sina.http.progress.task.TaskManager;
import com.sina.http.request.GetRequest;
import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * The setup and release hooks below do no work, so the request methods rely only on the singletons
 * they call.
 */
@Route(path = "/system_service/system_handle_service")
public class SystemManager extends BaseService implements ISystemService {

    /**
     * Static, so every instance shares it; it stays null until the first successful response with
     * a non-null body, and each later one replaces the whole list.
     */
    private static List<NoticeCountBean> noticeCounts;

    @Override
    public void setupService(Context context) {
        // nothing to do
    }

    @Override
    public void releaseResources() {
        // nothing
    }

    @Override
    public void fetchNoticeCounts(String type) {
        NewNoticeCountRequest newNoticeCountRequest = new NewNoticeCountRequest();
        // Both callbacks capture the same action, so it is dispatched at most once per request: on
        // success with a body, or on error with an ErrorInfo attached. A success with a null body
        // dispatches nothing.
        OnGetNoticeCountAction action = new OnGetNoticeCountAction(type);
        HttpClient.getInstance().rxRequestBackground(newNoticeCountRequest)
                .subscribe(new BiuBiuObserver<NewNoticeCountBean>(false) {
                    @Override
                    public void onSuccess(HttpResponse response, NewNoticeCountBean noticeCountBean) {
                        handleNoticeCounts(response, noticeCountBean);
                    }

                    public void handleNoticeCounts(HttpResponse response, NewNoticeCountBean newNoticeCountBean) {
                        if (newNoticeCountBean != null) {
                            // The list is stored before the dispatch, so a receiver that calls
                            // getNoticeCounts when the action arrives sees the new value.
                            noticeCounts = newNoticeCountBean.getList();
                            ServiceRegistry.getInstance().dispatch(action);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response, String errorPage, String errorMsg) {
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setMessage(errorMsg);
                        action.setError(error);
                        ServiceRegistry.getInstance().dispatch(action);
                    }
                });
    }

    @Override
    public List<NoticeCountBean> getNoticeCounts() {
        // Returns the stored reference itself, which is null before any successful fetch.
        return noticeCounts;
    }

    @Override
    public void checkSensitiveWords(String groupId, final String content, final ResultListener listener) {
        // onCheckStarted runs on the calling thread, while onPassed and onError are posted to the
        // main handler and so arrive later, in message order.
        if (listener != null) {
            listener.onCheckStarted();
        }
        DirtyWordRequest request = new DirtyWordRequest();
        // Only the content goes into the request; groupId is not used by this method.
        request.buildQuery(content);
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<SensitiveWordBean>() {
                    @Override
                    public void onSuccess(HttpResponse response, SensitiveWordBean result) {
                        handleSensitiveWord(response, result);
                    }

                    public void handleSensitiveWord(final HttpResponse response, final SensitiveWordBean sensitiveWordBean) {
                        //主线程回调
                        AppContext.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    // The check passes only when a body exists and hitStatus is
                                    // exactly "0". A null body, a null status or any other value,
                                    // such as "1", goes down the error path.
                                    if (sensitiveWordBean != null && "0".equals(sensitiveWordBean.hitStatus)) {
                                        listener.onPassed();
                                    } else {
                                        if (listener != null) {
                                            // The resource string is the default message, and a
                                            // non-empty tipMessage from the server replaces it.
                                            // For example, a body with hitStatus "1" and an empty
                                            // tipMessage yields the resource string.
                                            String errorMsg = AppContext.getInstance().getString(R.string.system_sensitive_word);
                                            if (sensitiveWordBean != null) {
                                                if (!StringUtils.isEmpty(sensitiveWordBean.tipMessage)) {
                                                    errorMsg = sensitiveWordBean.tipMessage;
                                                }
                                            }
                                            listener.onError(errorMsg);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final HttpResponse response, String errorPage, final String errorMsg) {
                        //主线程回调
                        AppContext.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    // Request failures reach the same listener onError as a
                                    // sensitive-word hit, carrying the raw error message, so the
                                    // callback alone does not tell the two apart.
                                    listener.onError(errorMsg);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void checkLatestVersion(final String tag, final boolean downloadFirst) {
        LatestVersionRequest request = new LatestVersionRequest();
        HttpClient.getInstance().rxRequest(request)
                .subscribe(new BiuBiuObserver<LatestVersionBean>(false) {
                    @Override
                    public void onSuccess(HttpResponse response, LatestVersionBean result) {
                        handleLatestVersion(response, result);
                    }

                    public void handleLatestVersion(HttpResponse response, LatestVersionBean latestVersionBean) {
                        // The response is stored even when null and overwrites any earlier one.
                        // downloadApk's finish callback reads the message fields from this field.
                        latestVersion = latestVersionBean;
                        // Every link of the msgBox, data, message chain must be non-null before
                        // any message getter runs; if any link is missing, the action is
                        // dispatched with a null bean instead.
                        if (latestVersion != null && latestVersion.getMsgBox() != null
                                && latestVersion.getMsgBox().getMsgBoxData() != null
                                && latestVersion.getMsgBox().getMsgBoxData().getMessage() != null) {

                            if (downloadFirst) {
                                long nowTime = System.currentTimeMillis();
                                // The file name is made unique per call by the millisecond time,
                                // for example 1234567890123 gives BiuBiu_1234567890123.apk.
                                String apkName = "BiuBiu_" + nowTime + ".apk";
                                downloadApk(tag, apkName, latestVersion.getMsgBox().getMsgBoxData().getMessage().getDownloadUrl());
                            } else {
                                // With downloadFirst false no download starts here; the URL and
                                // prompt texts go out in the action. The title comes from the news
                                // id and the content from the short title.
                                OnDownloadApkBean downloadApkBean = new OnDownloadApkBean();
                                downloadApkBean.setUrl(latestVersion.getMsgBox().getMsgBoxData().getMessage().getDownloadUrl());
                                downloadApkBean.setTitle(latestVersion.getMsgBox().getMsgBoxData().getMessage().getNewsId());
                                downloadApkBean.setConfirm(latestVersion.getMsgBox().getMsgBoxData().getMessage().getButtonTxt());
                                downloadApkBean.setContent(latestVersion.getMsgBox().getMsgBoxData().getMessage().getSTitle());
                                OnSystemDownloadApkAction action = new OnSystemDownloadApkAction(tag, downloadApkBean);
                                ServiceRegistry.getInstance().dispatch(action);
                            }

                        } else {
                            OnSystemDownloadApkAction action = new OnSystemDownloadApkAction(tag, null);
                            ServiceRegistry.getInstance().dispatch(action);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response, String errorCode, String errorMsg) {
                        // This uses the tag-only constructor, and sendError from BaseService
                        // attaches the code and message.
                        OnSystemDownloadApkAction actionOnError = new OnSystemDownloadApkAction(tag);
                        sendError(actionOnError, errorCode, errorMsg);
                    }

                });
    }

    /**
     * Downloads the APK into the APK directory, only over Wi-Fi, and reports the
     * result as an {@link OnSystemLatestVersionAction}.
     *
     * @param tag
     */
    public void downloadApk(final String tag, String apkName, String url) {
        final File dir = StorageDirs.getWifiApkDir();
        // A null directory ends the call with no task created and no action dispatched.
        if (dir == null) {
            return;
        }
        try {
            FileUtils.prepareDir(dir);
        } catch (Exception e) {
            // A failure to prepare the directory is only printed, and the method carries on to the
            // network check.
            e.printStackTrace();

        }

        // Both Wi-Fi checks must pass. On any other network the method returns without
        // dispatching, so a downloadFirst caller gets no action in that case.
        if (!(NetworkUtils.isWifiNetworkAvailable() && NetworkUtils.isWifiConnected())) {
            return;
        }

        Task task;
        // The lookup and the creation share one lock, so two calls for the same URL cannot both
        // create a task.
        synchronized (ImageBrowserManager.class) {
            task = TaskManager.getInstance().getTask(url);
            // An existing task for this URL is reused with the folder and file name it was created
            // with, so this call's apkName does not rename it.
            if (task != null) {
                // drop the callback registered earlier for this url
                task.unregister(url);
            } else {
                GetRequest<File> getRequest = new GetRequest<File>(url);
                // Only the first task created since the process started gets NORMAL priority, and
                // every later new task gets HIGH, because the static flag is never set back to
                // true.
                if (isFirstDownload) {
                    isFirstDownload = false;
                    getRequest.priority(Priority.NORMAL);
                } else {
                    getRequest.priority(Priority.HIGH);
                }

                task = TaskManager.getInstance().createTask(url, getRequest).setFolder(dir.getAbsolutePath()).fileName(apkName);
            }
        }
        // The final copy lets the anonymous callback unregister this same task.
        final Task finalTask = task;

        // The callback is set before save and start, so it is in place to receive onStart; on a
        // reused task it takes the place of the callback dropped above.
        task.setCallback(new FileCallback(url) {
            @Override
            public void onStart(Progress progress) {
                // Acquiring first releases any lock still held from an earlier download, since all
                // downloads share the one wakeLock field.
                acquireWakeLock();
            }

            @Override
            public void onProgress(Progress progress) {
                LogUtils.debug(new Object[]{"biubiudownload " + progress.fraction});
            }

            @Override
            public void onError(Progress progress) {
                // Removing the task lets a later call for this URL create a new task instead of
                // reusing the failed one.
                TaskManager.getInstance().removeTask(url);
                finalTask.unregister(url);
                releaseWakeLock();

                ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                error.setMessage("\u4e0b\u8f7d\u5931\u8d25");
                // A failure is sent as the same version action type as success, with a null bean
                // and an error attached.
                OnSystemLatestVersionAction action = new OnSystemLatestVersionAction(tag, null);
                action.setError(error);
                ServiceRegistry.getInstance().dispatch(action);
            }

            @Override
            public void onFinish(File file, Progress progress) {
                onFinished(file, progress);
            }

            public void onFinished(File file, Progress progress) {
                finalTask.unregister(url);
                releaseWakeLock();
                LogUtils.debug(new Object[]{"biubiudownload " + progress.fraction});
                ServiceResult.ErrorInfo error = null;
                // A missing progress or an empty progress tag marks the result with an error, but
                // the bean is still built and dispatched, so receivers get the name and path
                // either way.
                if (progress == null || SNTextUtils.isEmpty(progress.tag)) {
                    error = new ServiceResult.ErrorInfo();
                    error.setMessage("\u4e0b\u8f7d\u5f02\u5e38");
                }
                OnLatestVersionBean onLatestVersionBean = new OnLatestVersionBean();
                onLatestVersionBean.setTitle(latestVersion.getMsgBox().getMsgBoxData().getMessage().getNewsId());
                onLatestVersionBean.setConfirm(latestVersion.getMsgBox().getMsgBoxData().getMessage().getButtonTxt());
                onLatestVersionBean.setContent(latestVersion.getMsgBox().getMsgBoxData().getMessage().getSTitle());
                // The name of the file handed to the callback is used when present; otherwise the
                // name given to this call is used.
                onLatestVersionBean.setApkName(file != null ? file.getName() : apkName);
                // This holds the directory only; the file name travels separately in apkName.
                onLatestVersionBean.setApkPath(dir.getAbsolutePath());
                OnSystemLatestVersionAction action = new OnSystemLatestVersionAction(tag, onLatestVersionBean);
                action.setError(error);
                ServiceRegistry.getInstance().dispatch(action);
            }

            @Override
            public void onRemove(Progress progress) {
                // Removal releases the wake lock and the callback registration but dispatches no
                // action.
                releaseWakeLock();
                finalTask.unregister(url);
            }
        }).save().start();
    }

    @Override
    public void fetchVideoTags(final String tag) {
        // Success stores the result in the cache holder before dispatching, so a receiver that
        // calls getVideoTagInfo sees it. The action is built from the tag alone.
        VideoTagsRequest request = new VideoTagsRequest();
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<VideoTagInfo>() {
                    @Override
                    public void onSuccess(HttpResponse response, VideoTagInfo result) {
                        handleVideoTagInfo(response, result);
                    }

                    public void handleVideoTagInfo(HttpResponse response, VideoTagInfo videoTagInfo) {
                        // Whatever arrives is stored; getVideoTagInfo handles a null or empty
                        // cached value by falling back to the asset.
                        saveVideoTagInfo(videoTagInfo);
                        OnVideoTagLoadedAction action = new OnVideoTagLoadedAction(tag);
                        ServiceRegistry.getInstance().dispatch(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String errorCode, String errorMsg) {
                        OnVideoTagLoadedAction action = new OnVideoTagLoadedAction(tag);
                        sendError(action, errorCode, errorMsg);
                    }
                });
    }

    @Override
    public void fetchMusicTags(final String tag) {

        // Works like fetchVideoTags, but for the music tag list, with its own cache setter and
        // action type.
        MusicTagsRequest request = new MusicTagsRequest();
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<MusicTagInfo>() {
                    @Override
                    public void onSuccess(HttpResponse response, MusicTagInfo result) {
                        handleMusicTagInfo(response, result);
                    }

                    public void handleMusicTagInfo(HttpResponse response, MusicTagInfo musicTagInfo) {
                        saveMusicTagInfo(musicTagInfo);
                        OnMusicTagLoadedAction action = new OnMusicTagLoadedAction(tag);
                        ServiceRegistry.getInstance().dispatch(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String errorCode, String errorMsg) {
                        OnMusicTagLoadedAction action = new OnMusicTagLoadedAction(tag);
                        sendError(action, errorCode, errorMsg);
                    }
                });
    }

    private void saveVideoTagInfo(VideoTagInfo videoTagInfo) {
        TagInfoCacheHolder.getInstance().setVideoTagInfo(videoTagInfo);
    }

    private void saveMusicTagInfo(MusicTagInfo musicTagInfo) {
        TagInfoCacheHolder.getInstance().setMusicTagInfo(musicTagInfo);
    }

    @Override
    public VideoTagInfo getVideoTagInfo() {
        VideoTagInfo videoTagInfo = TagInfoCacheHolder.getInstance().getVideoTagInfo();
        // The fallback runs when the cache is null or its list is empty, so a cached value with
        // zero tags is replaced by the asset. getTagInfos must return a non-null list, or this
        // check throws.
        if (videoTagInfo == null || videoTagInfo.getTagInfos().size() <= 0) {
            LogUtils.debugTagged("SystemManager",
                    new Object[]{AppContext.getInstance().getString(R.string.system_record_publish_video_local_tag)});
            // The asset result is returned but not written back to the cache, so each call made
            // while the cache is empty parses the file again.
            videoTagInfo = AssetsUtils.parseAsset("videotag.json", VideoTagInfo.class);
            // Falling back to an empty object means this method never returns null.
            if (videoTagInfo == null) {
                videoTagInfo = new VideoTagInfo();
            }
        }
        return videoTagInfo;
    }


    @Override
    public MusicTagInfo getMusicTagInfo() {
        // Same order as getVideoTagInfo: the cache, then musictag.json, then an empty object.
        MusicTagInfo musicTagInfo = TagInfoCacheHolder.getInstance().getMusicTagInfo();
        if (musicTagInfo == null || musicTagInfo.getTagInfos().size() <= 0) {
            LogUtils.debugTagged("SystemManager",
                    new Object[]{AppContext.getInstance().getString(R.string.system_music_publish_local_tag)});
            musicTagInfo = AssetsUtils.parseAsset("musictag.json", MusicTagInfo.class);
            if (musicTagInfo == null) {
                musicTagInfo = new MusicTagInfo();
            }
        }
        return musicTagInfo;
    }

    /**
     * One lock serves every download, so a new start replaces the lock of any download still
     * running.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Errors from the power service are logged and swallowed, so the download goes on without a
     * lock.
     */
    private void acquireWakeLock() {
        try {
            releaseWakeLock();
            PowerManager powerManager = (PowerManager) AppContext.getInstance().getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running while the screen may be off. acquire is called
            // with no timeout, so the lock is held until releaseWakeLock runs.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "downloadApk");
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    private void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }
        try {
            // Checking isHeld first means a second release, from another callback of the same
            // download, is skipped instead of calling release again.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    /**
     * Static, so it is shared by every instance and starts as true again only when the process
     * restarts.
     */
    private static boolean isFirstDownload = true;
    /**
     * Set by checkLatestVersion and read by downloadApk's finish callback. It holds the most
     * recent response, which may be null.
     */
    private LatestVersionBean latestVersion;

}
