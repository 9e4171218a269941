/*
 * Runs a video publish job: uploadVideo resets per-job fields in initParams, then a new
 * single-thread executor transcodes when needed, measures the video, ensures a cover, and uploads
 * the cover. The cover upload's success callback starts the video upload, and the video upload's
 * success callback sends the publish request, so the later steps run in callbacks rather than on
 * the executor. Every outcome is sent through ServiceRegistry as an action carrying one shared
 * PublishCallbackBean. The progress field drives both a PublishCountdown, whose onFinish ends the
 * job as a timeout, and the network handler, which restarts a failed video upload after
 * reconnection. searchTopics is a separate request that shares none of this state.
 */
package cn.com.garmetra.service.record.manager;

import android.content.Context;
import android.util.Log;

import cn.com.garmetra.lib.base.action.on.OnDraftMsgChangeAction;
import cn.com.garmetra.lib.base.action.on.OnNetWorkStateChangeAction;
import cn.com.garmetra.lib.base.action.on.OnRecordVideoPublishAction;
import cn.com.garmetra.lib.base.action.on.OnSearchTopicAction;
import cn.com.garmetra.lib.base.action.on.OnVideoUploadAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.FileCloudErrorBean;
import cn.com.garmetra.lib.base.bean.PublishUploadState;
import cn.com.garmetra.lib.base.bean.SearchTopticBean;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.record.PublishCallbackBean;
import cn.com.garmetra.lib.base.bean.record.PublishLogBean;
import cn.com.garmetra.lib.base.bean.record.VideoPublishParams;
import cn.com.garmetra.lib.base.bean.record.VideoUploadParams;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.base.configcenter.manager.CloudTransConfigManager;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.IFileCloudStoreService;
import cn.com.garmetra.lib.base.service.IRecordService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.FileCloudListener;
import cn.com.garmetra.lib.base.service.listener.IDraftService;
import cn.com.garmetra.service.record.R;
import cn.com.garmetra.service.record.api.TopicSearchRequest;
import cn.com.garmetra.service.record.api.VideoPublishRequest;
import cn.com.garmetra.service.record.util.PublishCountdown;
import cn.com.garmetra.service.record.util.PublishCountdown.CountdownListener;
import cn.com.garmetra.service.record.util.RecordFiles;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sinavideo.ProgressInfoCallback;
import com.sina.sinavideo.VideoSdkShortVideo;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;

import java.io.File;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Router path under which this service is registered; the class is also the countdown's listener
 * and the video SDK's percent callback.
 */
@Route(path = "/record_service/service")
public class PublishManager extends BaseService implements IRecordService, CountdownListener, ProgressInfoCallback {

    /**
     * Robust redirect consulted by every PatchProxy.proxy guard in this class; when the guard
     * reports isSupported, the patched result is used and the original body is skipped.
     */
    public static ChangeQuickRedirect changeRedirect;

    public static String TAG = "PublishManager";

    /**
     * Last progress value dispatched; notifyUploadProgress skips repeats of it, isUploadInProgress
     * reads it, and initParams and notifyUploadFail reset it to STEP1_PROGRESS_UNSTART.
     */
    private int progress = PublishCallbackBean.STEP1_PROGRESS_UNSTART;
    /**
     * Starts as the draft's video path and is replaced by the transcoded file's path when
     * transcoding produces a non-empty file; every later step reads whatever it then holds.
     */
    private String videoPath;
    /**
     * The draft's cover; an empty path yields File(""), which createDefaultCover replaces with a
     * generated gif when RecordFiles reports it empty.
     */
    private File coverFile;
    /**
     * Cloud key made once per job in initParams, so a re-upload after a network drop writes the
     * same key that later becomes the videoId.
     */
    private String videoFileName;
    private String sourceId;
    private String draftId;

    /**
     * Set by onAction when the network is seen as lost during the video upload phase; cleared only
     * when a re-upload starts.
     */
    private boolean netBroken;
    /**
     * Set only by the video upload's onError and cleared at the start of every uploadVideo call; a
     * reconnect restarts the upload only while it is true.
     */
    private boolean needReupload;
    private String localVideoPath; //私有化本地视频存储地址
    /**
     * Copied from the upload params; 1004 and 1002 are the two values for which transcodeVideo
     * runs.
     */
    private int fromType;
    private VideoPublishParams publishParams;
    private VideoDraftBean draftBean;
    /**
     * When true, notifyUploadSuccess applies RecordUtils.addWatermark to the uploaded video path.
     */
    private boolean needSaveLocal;

    /**
     * Listener for the current video upload, replaced on every uploadVideo call, including
     * re-uploads.
     */
    private FileCloudListener uploadCallback;

    private PublishLogBean logBean;
    private boolean isCloudTransCode; //是否处理云端合成
    private boolean isUseHardwareTransCode; //是否使用硬件方式合成

    //IUserService
    private IUserService userService;

    //IFileCloudStoreService
    private IFileCloudStoreService fileCloudStore;

    /**
     * Volatile so that a write in onFinish is visible to the upload callbacks whatever thread they
     * run on; once true, those callbacks drop their results until initParams clears it.
     */
    private volatile boolean cancelled;

    /**
     * One instance per job, mutated and redispatched for every progress, failure and success, so
     * listeners receive the same object each time.
     */
    private PublishCallbackBean callbackBean;

    /**
     * Built with this as its listener, so its expiry arrives in onFinish.
     */
    private PublishCountdown progressNotifier = new PublishCountdown(this);

    /**
     * Registers this instance with the same ServiceRegistry that every dispatch in this class goes
     * through.
     */
    public PublishManager() {
        ServiceRegistry.getInstance().register(this);
    }

    /**
     * Must complete before the worker starts, because the executor steps and callbacks read only
     * these fields; it runs synchronously inside uploadVideo for that reason.
     */
    private void initParams(VideoUploadParams params) {
        if (PatchProxy.proxy(new Object[]{params}, this, changeRedirect, false, 3682, new Class[]{VideoUploadParams.class},
                Void.TYPE).isSupported) {
            return;
        }
        // Both transcoding switches are read fresh for each job, so a configuration change takes
        // effect on the next upload.
        isCloudTransCode = CloudTransConfigManager.getInstance().isShowCloudTrans();
        // 是否使用硬件进行转码处理
        isUseHardwareTransCode = CloudTransConfigManager.getInstance().isUseHardwareTransCode();
        LogUtils.d(TAG, "isCloudTransCode:" + isCloudTransCode);

        LogUtils.d(TAG, "isUseHardwareTransCode:" + isUseHardwareTransCode);
        // Resetting progress, netBroken and cancelled keeps a timeout or network drop from an
        // earlier job from affecting this one.
        progress = PublishCallbackBean.STEP1_PROGRESS_UNSTART;
        netBroken = false;
        cancelled = false;

        if ((draftBean = params.mVideoDraftBean) != null &&
                draftBean.publishDraftBean != null) {
            videoPath = draftBean.publishDraftBean.videoPath;
            LogUtils.d(TAG, "mVideoPath init:" + videoPath);
            draftId = draftBean.id; //草稿id

            String videoCoverPath = draftBean.publishDraftBean.videoCoverPath;
            // A null or empty path becomes "" because new File(null) throws NullPointerException;
            // createDefaultCover later swaps in a generated cover if this one counts as empty.
            videoCoverPath = StringUtils.isEmpty(videoCoverPath) ? "" : videoCoverPath;
            coverFile = new File(videoCoverPath);
        }
        needSaveLocal = params.isNeedToSaveLocal;
        fromType = params.fromType;
        publishParams = params.publishParams;
        logBean = params.mPublishLogBean;
        // The log bean is tagged with the source type and, when publish params exist, their extra
        // info and music id, and is later attached to fail and publish actions.
        if (logBean != null) {
            logBean.fromType = fromType;
            if (publishParams != null) {
                logBean.setExtraInfo(publishParams.getExtraInfo());
                logBean.musicId = publishParams.getMusicId();
            }
        }
        // The file store service must be resolved here, since the next line uses it to generate
        // the video key and later steps upload through it.
        fileCloudStore = Navigator.getInstance().getService(IFileCloudStoreService.class);//云存储服务
        videoFileName = fileCloudStore.generateFileKey(".mp4");
        userService = Navigator.getInstance().getService(IUserService.class);
        // A fresh bean per job keeps fields such as progressError from an earlier job out of this
        // job's dispatches.
        callbackBean = new PublishCallbackBean();
    }

    @Override
    public void uploadVideo(final String sourceId, final VideoUploadParams params) {
        if (PatchProxy.proxy(new Object[]{sourceId, params}, this, changeRedirect, false, 3683,
                new Class[]{String.class, VideoUploadParams.class}, Void.TYPE).isSupported) {
            return;
        }
        this.sourceId = sourceId;
        initParams(params);
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3701, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Only these two source types are transcoded; any other fromType goes straight to
                // measuring the video as stored.
                if ((fromType == 1004 || fromType == 1002) &&
                        !transcodeVideo()) {
                    return;
                }
                if (!createVideoParams()) {
                    return;
                }
                uploadVideoCover();
            }
        });
    }

    @Override
    public void searchTopics(String keyword, final String sourceId) {
        if (PatchProxy.proxy(new Object[]{keyword, sourceId}, this, changeRedirect, false, 3684,
                new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        TopicSearchRequest request = new TopicSearchRequest();
        request.buildQuery(keyword);
        HttpClient.getInstance().rxRequestBackground(request).subscribe(new BiuBiuObserver() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(HttpResponse response, Object data) {
                handleResponse(response, (SearchTopticBean) data);
            }

            public void handleResponse(HttpResponse response, SearchTopticBean data) {
                if (PatchProxy.proxy(new Object[]{response, data}, this, changeQuickRedirect, false, 3702,
                        new Class[]{HttpResponse.class, SearchTopticBean.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (data == null) {
                    return;
                }
                OnSearchTopicAction action = new OnSearchTopicAction(sourceId, data);
                ServiceRegistry.getInstance().dispatch(action);
            }

            @Override
            public void onError(HttpResponse response, String errCode, String errMsg) {
            }
        });
    }

    @Override
    public void setupService(Context context) {

    }

    @Override
    public void releaseResources() {

    }

    /**
     * Returns true when the pipeline may continue with videoPath pointing at usable data. The SDK
     * function is chosen by fromType, then isCloudTransCode, then isUseHardwareTransCode. A
     * nonzero SDK flag is only logged; success is decided solely by whether the transform file
     * ends up non-empty. On any failure it dispatches STEP1_ERROR itself.
     */
    private boolean transcodeVideo() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3685, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        try {

            // Local video with both cloud and hardware transcoding on first checks the bitrate; if
            // it is not too high, transcoding is skipped and the original videoPath is uploaded.
            if (isCloudTransCode && isUseHardwareTransCode && fromType == 1004) {
                try {
                    //非高码率视频不进行转码上传
                    boolean tooMuchBitrate = RecordUtils.isBitrateTooHigh(videoPath);
                    if (!tooMuchBitrate) {
                        LogUtils.d(TAG, "isUseHardwareTransCode dont needToTransCode");
                        return true;
                    }
                } catch (Throwable e) {
                    LogUtils.e(e);
                    e.printStackTrace();
                }

                LogUtils.d(TAG, "isUseHardwareTransCode true needToTransCode");
            }

            File transFormFile = RecordFiles.getTransformFile();
            // While set, SDK progress reaches onProcessPercent and is mapped into the 0–30 range.
            VideoSdkShortVideo.setProcessPercentCallback(this);
            //本地视频
            if (fromType == 1004) {
                if (isCloudTransCode) {
                    if (isUseHardwareTransCode) {
                        LogUtils.d(TAG, "KEY_FROM_LOCAL_VIDEO transCodeBeforeUploadHardware");
                        int flag = VideoSdkShortVideo.transCodeBeforeUploadHardware(videoPath, transFormFile.getAbsolutePath());
                        if (flag != 0) {
                            LogUtils.d("local_video transCodeBeforeUploadHardware error:" + flag);
                        }
                    } else {
                        LogUtils.d(TAG, "KEY_FROM_LOCAL_VIDEO transCodeBeforeUploadWithUltrafast");
                        int flag = VideoSdkShortVideo.transCodeBeforeUploadWithUltrafast(videoPath, transFormFile.getAbsolutePath());
                        if (flag != 0) {
                            LogUtils.d(AppContext.getInstance().
                                    getString(R.string.publish_video_fail_transformfile_record_fast_error, String.valueOf(flag)));
                        }
                    }
                } else {
                    LogUtils.d(TAG, "KEY_FROM_LOCAL_VIDEO transCodeBeforeUploadLocalVideo");
                    int flag = VideoSdkShortVideo.transCodeBeforeUploadLocalVideo(videoPath, transFormFile.getAbsolutePath());
                    if (flag != 0) {
                        LogUtils.d(AppContext.getInstance().
                                getString(R.string.publish_video_fail_transformfile_local_error, String.valueOf(flag)));
                    }
                }
            }
            //录制
            else if (fromType == 1002) {
                if (isCloudTransCode) {
                    if (isUseHardwareTransCode) {
                        LogUtils.d(TAG, "KEY_FROM_RECORD transCodeBeforeUploadHardware");
                        int flag = VideoSdkShortVideo.transCodeBeforeUploadHardware(videoPath, transFormFile.getAbsolutePath());
                        if (flag != 0) {
                            LogUtils.d(AppContext.getInstance().
                                    getString(R.string.publish_video_fail_transformfile_hardware_record_error, String.valueOf(flag)));
                        }
                    } else {
                        LogUtils.d(TAG, "KEY_FROM_RECORD transCodeBeforeUploadWithUltrafast");
                        int flag = VideoSdkShortVideo.transCodeBeforeUploadWithUltrafast(videoPath, transFormFile.getAbsolutePath());
                        if (flag != 0) {
                            LogUtils.d(AppContext.getInstance().
                                    getString(R.string.publish_video_fail_transformfile_record_fast_error, String.valueOf(flag)));
                        }
                    }
                } else {
                    LogUtils.d(TAG, "KEY_FROM_RECORD transCodeBeforeUpload");
                    int flag = VideoSdkShortVideo.transCodeBeforeUpload(videoPath, transFormFile.getAbsolutePath());
                    if (flag != 0) {
                        LogUtils.d(AppContext.getInstance().
                                getString(R.string.publish_video_fail_transformfile_record_error, String.valueOf(flag)));
                    }
                }
            }
            // The callback is detached before the output check; the catch path below detaches it
            // again because a throw skips this line.
            VideoSdkShortVideo.setProcessPercentCallback(null);
            // An empty transform file fails the job with STEP1_ERROR even when the SDK returned 0.
            if (!RecordFiles.isEmptyFile(transFormFile)) {
                videoPath = transFormFile.getAbsolutePath();
            } else {
                LogUtils.d(AppContext.getInstance().getString(R.string.publish_video_fail_transformfile_empty));
                notifyUploadFail(PublishCallbackBean.STEP1_ERROR);
                return false;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.d(AppContext.getInstance().
                    getString(R.string.publish_video_fail_transform_ex, e != null ? e.getMessage() : ""));
        }

        VideoSdkShortVideo.setProcessPercentCallback(null);
        notifyUploadFail(PublishCallbackBean.STEP1_ERROR);
        return false;
    }

    /**
     * Returns false after dispatching STEP2_ERROR when measuring, cover creation or copying throws
     * (a null publishParams also lands here), or when no non-empty cover exists afterward;
     * otherwise it reports STEP2_PROGRESS, which starts the countdown.
     */
    private boolean createVideoParams() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3686, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        //对于视频的 ，需要计算好videoWidth,videoHeight,videoDuration，videoSize等videoParam
        try {
            fillVideoInfo();
            createDefaultCover();
            if (isCloudTransCode) {
                copyVideoFile();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.d(AppContext.getInstance().
                    getString(R.string.publish_video_fail_createVideoParams_ex, e != null ? e.getMessage() : ""));
            notifyUploadFail(PublishCallbackBean.STEP2_ERROR);
            return false;
        }

        if (RecordFiles.isEmptyFile(coverFile)) {
            notifyUploadFail(PublishCallbackBean.STEP2_ERROR);
            LogUtils.d(AppContext.getInstance().getString(R.string.publish_video_failure_createVideoParams_coverFile_empty));
            return false;
        }
        // Reaching STEP2_PROGRESS is what starts progressNotifier, so the timeout covers the cover
        // and video uploads but not transcoding.
        notifyUploadProgress(PublishCallbackBean.STEP2_PROGRESS);
        return true;
    }

    //复制视频文件,作为私有化本地地址
    private void copyVideoFile() {
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3687, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        File localVideoFile = RecordFiles.getLocalShowFile();
        try {
            FileUtils.copyFile(new File(videoPath), localVideoFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!RecordFiles.isEmptyFile(localVideoFile)) {
            localVideoPath = localVideoFile.getAbsolutePath();
        } else {
            localVideoPath = videoPath;
        }
    }

    /**
     * Width, height and duration come from the SDK and are narrowed to int, and the image size is
     * set to the same width and height. The byte length is also cast to int, which wraps for files
     * of 2 GiB or more.
     */
    private void fillVideoInfo() {
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3688, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        int videoWidth = (int) VideoSdkShortVideo.getVideoWidth(videoPath);
        int videoHeight = (int) VideoSdkShortVideo.getVideoHeight(videoPath);
        int videoDuration = (int) VideoSdkShortVideo.getVideoDuration(videoPath);
        File vfile = new File(videoPath);
        int videoSize = vfile != null ? (int) vfile.length() : 0;
        publishParams.setVideoWidth(videoWidth).setVideoHeight(videoHeight).setImageWidth(videoWidth)
                .setImageHeight(videoHeight).setVideoDuration(videoDuration).setVideoSize(videoSize);
    }

    /**
     * An existing non-empty cover is kept. Otherwise coverFile is pointed at the gif location even
     * when videoPath is empty, and createVideoParams' emptiness check decides whether the job
     * fails.
     */
    private void createDefaultCover() {
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3689, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!RecordFiles.isEmptyFile(coverFile)) return;
        coverFile = RecordFiles.getCoverGifFile();
        if (StringUtils.isEmpty(videoPath)) return;
        // A nonzero flag is only logged; whether the gif was actually written is judged afterward
        // by createVideoParams.
        int flag = VideoSdkShortVideo.createGifFilesWithVideoFile(videoPath, 0.0f, 0.5f,
                new String[]{coverFile.getAbsolutePath()});
        if (flag != 0) {
            LogUtils.d(AppContext.getInstance().
                    getString(R.string.publish_video_fail_createDefaultCover_error, String.valueOf(flag)));
        }
    }

    public void uploadVideoCover() {
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3690, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The cover gets its own key with ".gif"; it becomes the imageId only after the upload
        // succeeds.
        final String imageName = fileCloudStore.generateFileKey(".gif");
        if (!RecordFiles.isEmptyFile(coverFile)) {
            LogUtils.d("mVideoCoverFile", "mVideoCoverFile:" + coverFile.getAbsolutePath() + " length:" + coverFile.length());
        } else {
            LogUtils.d(AppContext.getInstance().getString(R.string.publish_video_failure_uploadVideoCover_coverFile_empty));
        }
        // The upload is attempted even when the cover is empty, since emptiness is only logged
        // here; on the executor path an empty cover was already rejected by createVideoParams.
        fileCloudStore.uploadFile("biubiuimg1", imageName,
                coverFile.getAbsolutePath(), new FileCloudListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSuccess() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3704, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        Log.i(TAG, "uploadVideoCover onSuccess:");
                        // Checking cancelled before chaining means a timed-out job never starts
                        // the video upload.
                        if (cancelled) {
                            return;
                        }
                        publishParams.setImageId(imageName);
                        notifyUploadProgress(PublishCallbackBean.STEP3_PROGRESS);
                        // Success of the cover upload is what triggers the video upload.
                        uploadVideo();
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                        if (PatchProxy.proxy(new Object[]{currentSize, totalSize}, this, changeQuickRedirect, false, 3703, new Class[]{Long.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Cover upload progress is never dispatched; the reported progress jumps
                        // from STEP2 to STEP3 on success.
                        if (cancelled) {
                            return;
                        }
                    }

                    @Override
                    public void onError(FileCloudErrorBean error) {
                        if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 3705, new Class[]{FileCloudErrorBean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        if (cancelled) {
                            return;
                        }
                        // A cover failure ends the job with STEP3_ERROR and is never retried,
                        // because needReupload is set only by the video upload.
                        notifyUploadFail(PublishCallbackBean.STEP3_ERROR);
                        String errorMessage = "";
                        if (error != null) {
                            errorMessage = "errMsg:" + error.errMsg + " errCode:" + error.errCode;
                        }
                        LogUtils.e(AppContext.getInstance().
                                getString(R.string.publish_video_failure_uploadVideoCover_fail, errorMessage));
                    }
                });
    }

    /**
     * Also called from onAction to restart after a network drop. It reuses videoFileName and
     * replaces uploadCallback each time, and clears needReupload, so only a new error can allow
     * another retry.
     */
    public void uploadVideo() {
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3691, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        LogUtils.d(TAG, "mVideoPath upload:" + videoPath);
        needReupload = false;
        uploadCallback = new FileCloudListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3707, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (cancelled) {
                    return;
                }
                // The same key passed to the store becomes the videoId sent with the publish
                // request.
                publishParams.setVideoId(videoFileName);

                notifyUploadSuccess();
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (PatchProxy.proxy(new Object[]{currentSize, totalSize}, this, changeQuickRedirect, false, 3706, new Class[]{Long.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                if (cancelled) {
                    return;
                }
                // Maps byte progress into 40–95. For example, 3 MB of 6 MB gives 40 + 0.5 × 55 =
                // 67.5, cast to 67. With totalSize 0 the float division yields NaN (cast to 0) or
                // infinity (cast to Integer.MAX_VALUE).
                int persent = (int) (40.0f + currentSize * 1.0f / totalSize * 55.0f);
                notifyUploadProgress(persent);
            }

            @Override
            public void onError(FileCloudErrorBean error) {
                if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 3708, new Class[]{FileCloudErrorBean.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (cancelled) {
                    return;
                }

                // No failure is dispatched here; the job waits either for onAction to re-upload
                // after reconnection or for the countdown to end it as TIME_OUT.
                needReupload = true;
            }
        };
        // The choice is made on the current videoPath, which may already be the transcoded file.
        if (shouldUseResumableUpload()) {
            fileCloudStore.resumableUpload("biubiuvideo1", videoFileName, videoPath, uploadCallback);
        } else {
            fileCloudStore.uploadFile("biubiuvideo1", videoFileName, videoPath, uploadCallback);
        }
    }

    @Override
    public void onProcessPercent(String type, String progressStr) {
        if (PatchProxy.proxy(new Object[]{type, progressStr}, this, changeRedirect, false, 3692, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.i(TAG, "progressStr:" + progressStr);
        if (!"transcode".equals(type) && !"transcode_local".equals(type)) {
            return;
        }
        try {
            int progress = (int) ((float) Integer.parseInt(progressStr) * 1f / 100 * 30);
            notifyUploadProgress(progress);
        } catch (Exception e) {
        }
    }

    /**
     * Stopping the countdown first prevents a later TIME_OUT for a job that has already failed.
     * Resetting progress makes isUploadInProgress false, so a reconnect cannot restart this job.
     * The failure action carries an empty sourceId.
     */
    private void notifyUploadFail(int errCode) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(errCode)}, this, changeRedirect, false, 3693, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        progressNotifier.stop();

        progress = PublishCallbackBean.STEP1_PROGRESS_UNSTART;
        Log.i(TAG, "onUploadFail:" + errCode);

        ToastUtils.show(R.string.record_upload_video_failure);

        callbackBean.progressError = errCode;
        callbackBean.mPublishLogBean = logBean;
        ServiceRegistry.getInstance().dispatch(
                OnVideoUploadAction.newAction("", "TYPE_VIDOE_UPLOAD_FAIL", callbackBean));
    }

    /**
     * Repeated values are dropped before anything happens. STEP2_PROGRESS starts the countdown,
     * larger values call reset on it, and smaller values, such as transcode percentages, leave it
     * untouched.
     */
    private void notifyUploadProgress(int newProgress) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(newProgress)}, this, changeRedirect, false, 3694, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (this.progress == newProgress) return;

        if (newProgress == PublishCallbackBean.STEP2_PROGRESS) {
            progressNotifier.start();
        } else if (newProgress > PublishCallbackBean.STEP2_PROGRESS) {
            progressNotifier.reset();
        }

        this.progress = newProgress;
        Log.i(TAG, "onUploadProgress:" + newProgress);

        callbackBean.progress = newProgress;
        ServiceRegistry.getInstance().dispatch(
                OnVideoUploadAction.newAction("", "TYPE_VIDOE_UPLOAD_PROGRESS", callbackBean));
    }

    /**
     * The success action goes out before the publish request, so listeners see the upload complete
     * while publishing is still pending. The watermark is applied to videoPath, which may be the
     * transcoded file, and the nickname is passed only when getWatermark() is 1.
     */
    private void notifyUploadSuccess() {
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3695, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        progressNotifier.stop();
        Log.i(TAG, "onUploadSuccess:");
        if (isCloudTransCode) {
            publishParams.setLocalVideoPath(localVideoPath);
        }

        // The last dispatched progress value is sent along with the params and draftId.
        callbackBean.progress = progress;
        callbackBean.bean = publishParams;
        callbackBean.draftId = draftId;
        ServiceRegistry.getInstance().dispatch(
                OnVideoUploadAction.newAction(sourceId, "TYPE_VIDOE_UPLOAD_SUCCESS", callbackBean));
        if (needSaveLocal) {
            String phone = "";
            if (publishParams != null && publishParams.getWatermark() == 1) {
                phone = userService.getNickname();
            }
            RecordUtils.addWatermark(videoPath, userService.getBiuId(), phone);
        }
        requestPublish(sourceId, publishParams);

    }

    /**
     * Public, so it can be called with other params. It deletes the draft and clears the uploading
     * flag on either outcome, and each outcome dispatches an OnRecordVideoPublishAction for the
     * given sourceId.
     */
    public void requestPublish(final String sourceId, final VideoPublishParams publishParams) {
        if (PatchProxy.proxy(new Object[]{sourceId, publishParams}, this, changeRedirect, false, 3696, new Class[]{String.class, VideoPublishParams.class}, Void.TYPE).isSupported) {
            return;
        }
        VideoPublishRequest request = new VideoPublishRequest();
        request.addPublishParams(publishParams);
        HttpClient.getInstance().rxRequestBackground(request).subscribe(new BiuBiuObserver(false) {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(HttpResponse response, Object data) {
                handleResponse(response, (VideoItemBean) data);
            }

            public void handleResponse(HttpResponse response, VideoItemBean data) {
                if (PatchProxy.proxy(new Object[]{response, data}, this, changeQuickRedirect, false, 3709, new Class[]{HttpResponse.class, VideoItemBean.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Draft deletion runs on its own executor, so it may finish after the publish
                // action below has been dispatched.
                deleteDraft(draftId);
                // With cloud transcoding on, the returned video plays from the local copy until
                // the server-side result is used; a null data or video skips this and dispatches
                // data unchanged.
                if (isCloudTransCode
                        && data != null
                        && data.getVideo() != null
                        && !StringUtils.isEmpty(publishParams.getLocalVideoPath())) {
                    data.getVideo().setVideoPlayUrl(publishParams.getLocalVideoPath());
                }
                PublishUploadState.setIsUploading(false);
                OnRecordVideoPublishAction action = new OnRecordVideoPublishAction(sourceId, data);
                action.mPublishLogBean = logBean;
                if (response != null) {
                    action.mPublishSuccessMsg = response.getMsg();
                }
                ServiceRegistry.getInstance().dispatch(action);
            }

            @Override
            public void onError(HttpResponse response, String errCode, String errMsg) {
                if (PatchProxy.proxy(new Object[]{response, errCode, errMsg}, this, changeQuickRedirect, false, 3710, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                String errorMessage = "code:" + errCode + " msg:" + errMsg;
                LogUtils.d(AppContext.getInstance().
                        getString(R.string.publish_video_failure_requestPublishVideo, errorMessage));
                PublishUploadState.setIsUploading(false);
                // On failure the action has null data and carries errMsg in its ErrorInfo, along
                // with the log bean.
                OnRecordVideoPublishAction action = new OnRecordVideoPublishAction(sourceId, null);
                ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                error.setMessage(errMsg);
                action.setError(error);
                action.mPublishLogBean = logBean;
                ServiceRegistry.getInstance().dispatch(action);
            }
        });
    }

    /**
     * An empty id means the job had no draft, so nothing is deleted. Otherwise deletion happens
     * off the caller's thread, followed by a dispatch of the service's updated draft summary.
     */
    private void deleteDraft(final String id) {
        if (PatchProxy.proxy(new Object[]{id}, this, changeRedirect, false, 3697, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (StringUtils.isEmpty(id)) {
            return;
        }

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3711, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                IDraftService draftService = Navigator.getInstance().getService(IDraftService.class);
                draftService.deleteDraft(id);
                ServiceRegistry.getInstance().dispatch(new OnDraftMsgChangeAction("", draftService.getDraftMsgChangeBean()));
            }
        });
    }

    @Override
    public void onFinish() {
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3698, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        cancelled = true;
        notifyUploadFail(PublishCallbackBean.TIME_OUT);
        LogUtils.d(AppContext.getInstance().
                getString(R.string.publish_video_failure_onTimeReach, String.valueOf(progress)));
        fileCloudStore.cancelUploads();
    }

    /**
     * Runs on the main thread. A connected event after a recorded drop restarts the upload only if
     * the video phase is still active and its last attempt failed. Any other event during the
     * phase, including a connected event with no recorded drop, sets netBroken, so a later
     * connected event can still trigger the restart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnNetWorkStateChangeAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeRedirect, false, 3699, new Class[]{OnNetWorkStateChangeAction.class}, Void.TYPE).isSupported) {
            return;
        }
        if (NetworkUtils.isNetworkConnected() && netBroken) {
            if (isUploadInProgress() && netBroken && needReupload) {
                netBroken = false;
                LogUtils.d(TAG, "re uploadVideo");
                uploadVideo();
            }
        } else {
            if (isUploadInProgress()) {
                LogUtils.d(TAG, "isNetBreakOffOnUploadVideo");
                netBroken = true;
            }
        }
    }

    /**
     * True only strictly between STEP3_PROGRESS and STEP4_PROGRESS, that is, while the video
     * itself is uploading; after any failure progress is STEP1_PROGRESS_UNSTART and this is false.
     */
    private boolean isUploadInProgress() {
        return progress > PublishCallbackBean.STEP3_PROGRESS && progress < PublishCallbackBean.STEP4_PROGRESS;
    }

    /**
     * 是否使用分片上传 视频大于150K 使用分片上传,小于150K使用直接上传
     */
    private boolean shouldUseResumableUpload() {
        // An empty path chooses resumable upload. Otherwise the threshold is 150 × 1024 = 153600
        // bytes: a file of exactly 153600 bytes is uploaded directly, and one of 153601 bytes uses
        // resumable upload. A missing file reports length 0 and is uploaded directly.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 3700, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        if (RecordFiles.isEmptyPath(videoPath)) {
            return true;
        }
        long length = new File(videoPath).length();
        LogUtils.d(TAG, "video length:" + length);
        return length > 150 * 1024;//右值为150K
    }
}
