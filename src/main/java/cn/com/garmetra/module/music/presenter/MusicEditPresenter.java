/*
 * Drives the music upload-and-publish screen: it loads the configured music tags and tracks a
 * single selected tag. It validates title, author and tag, runs a sensitive-word check, crops the
 * chosen audio and uploads it with the collected publish parameters. Calls must come in order:
 * initPage creates the services, publishParams and tag lists, selectTag sets tagId, validateInput
 * stores title and author, and only then publish. Cropping runs through ObservableUtils, and the
 * upload and cover results come back as event-bus actions handled on the main thread.
 * publishParams, the crop range, saveLocal and cutFile are shared between these steps, so later
 * handlers read what earlier ones stored.
 */
package cn.com.garmetra.module.music.presenter;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnMusicEditCoverAction;
import cn.com.garmetra.lib.base.action.on.OnMusicEditPublishAction;
import cn.com.garmetra.lib.base.action.on.OnMusicEditPublishSuccessAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.feed.MusicTagBean;
import cn.com.garmetra.lib.base.bean.music.MusicEditParams;
import cn.com.garmetra.lib.base.bean.music.MusicEditPublishParams;
import cn.com.garmetra.lib.base.bean.music.publish.MusicEditPublishBean;
import cn.com.garmetra.lib.base.bean.on.OnMusicEditCoverBean;
import cn.com.garmetra.lib.base.bean.on.OnMusicPublishedBean;
import cn.com.garmetra.lib.base.jscore.LogReportHelper;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IMusicEditService;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.service.listener.ResultListener;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.bean.MusicCropPublishBean;
import cn.com.garmetra.module.music.bean.MusicEditTagBean;
import cn.com.garmetra.module.music.contract.MusicPublishView;
import cn.com.garmetra.module.music.utils.MusicFileUtils;
import cn.com.garmetra.module.music.utils.ObservableUtils;

import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.sinavideo.VideoSdkShortVideo;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.view.SNTextView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicEditPresenter extends BaseBiuBiuPresenter<MusicPublishView> {

    private IUserService userService;
    private IMusicEditService musicEditService;
    private ISystemService systemService;

    private MusicEditPublishParams publishParams;
    private String musicTitle;
    private String musicAuthor;
    private List<MusicEditTagBean> tagList;
    private List<MusicEditTagBean> selectedTags;
    private String tagId;

    private String willOpenPage;

    private int startTime;
    private int endTime;
    private boolean saveLocal;
    private File cutFile;

    /**
     * Call before publish, selectTag or the event handlers, because the services, publishParams
     * and tag lists are only created here.
     */
    public void initPage() {
        //发布的参数 包括设置的 标签 分类等
        publishParams = new MusicEditPublishParams();
        initServices();
        view.setUploaderName(userService.getNickname());
        loadTags();
    }

    private void initServices() {
        userService = getService(IUserService.class);
        musicEditService = getService(IMusicEditService.class);
        systemService = getService(ISystemService.class);
    }

    /**
     * 加载标签
     */
    private void loadTags() {
        // Both lists are recreated, so running this again drops the earlier selection list (tagId
        // itself is kept), and every tag starts unselected.
        tagList = new ArrayList<>();
        selectedTags = new ArrayList<>();
        //从获取的配置信息中获取 所有的MusicTagBean 然后适配到 MusicEditTagBean展示
        List<MusicTagBean> tags = systemService.getMusicTagInfo().getTagInfos();
        for (MusicTagBean bean : tags) {
            MusicEditTagBean statusBean = new MusicEditTagBean();
            statusBean.setIcon(bean.getIcon());
            statusBean.setId(bean.getId());
            statusBean.setName(bean.getName());
            statusBean.setSelect(false);
            tagList.add(statusBean);
        }
        view.setTags(tagList);
    }

    /**
     * Returns false after a toast on the first failed check, with title, tag and network checked
     * in that order; the author is never rejected. It also stores musicTitle and musicAuthor for
     * publish, so it must run before publish.
     */
    public boolean validateInput() {
        // get from title
        musicTitle =view.getMusicTitle();
        if (TextUtils.isEmpty(musicTitle)) {
            ToastUtils.showToast(R.string.music_edit_music_title_null_toast);
            return false;
        }

        // get from author
        musicAuthor =view.getMusicAuthor();
        // getMusicAuthor must not return null, since trim() is called on the result.
        if (TextUtils.isEmpty(musicAuthor.trim()) || musicAuthor.trim().equals("<unKnown>") || musicAuthor.trim().equals("<unknown>")) {
            // A blank author, or one equal after trimming to either placeholder spelling, becomes
            // the localized unknown-author string; for example "  " is replaced this way.
            musicAuthor = AppContext.getInstance().getResources().getString(R.string.music_edit_music_title_unkown);
        }

        // tagId is only set by selectTag, so with no tag chosen the publish is refused here.
        if (TextUtils.isEmpty(tagId)) {
            ToastUtils.showToast(R.string.music_edit_tag_null_toast);
            return false;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(AppContext.getInstance().getResources().getString(R.string.music_edit_music_net_work_error));
            return false;
        }
        return true;
    }

    /**
     * Title and author are joined as "title,author" and passed to checkSensitiveWords. In that
     * listener only onPassed goes on to doPublish, and onError stops with a toast.
     */
    public void publish() {
        StringBuilder builder = new StringBuilder();
        builder.append(musicTitle);
        builder.append(',');
        builder.append(musicAuthor);
        if (builder.toString().length() > 0) {
            // The check is keyed by the presenter key; for example title "Rain" and author "Lin"
            // are sent as "Rain,Lin".
            systemService.checkSensitiveWords(getPresenterKey(), builder.toString(), new ResultListener() {
                @Override
                public void onCheckStarted() {

                }

                @Override
                public void onPassed() {
                    doPublish();
                }

                @Override
                public void onError(String msg) {
                    // The view may be gone by the time the check answers, so loading is hidden
                    // only while attached, but the toast is shown either way.
                    if (isViewAttached()) {
                        view.hideLoading();
                    }
                    ToastUtils.showToast(msg);
                }
            });
        } else {
            doPublish();
        }
    }

    /**
     * cutAudio only schedules the crop and upload, so the start event is tracked without waiting
     * for them; its eventPage is the upload button id.
     */
    private void doPublish() {
        fillPublishParams();
        cutAudio();
        trackEvent("start", null, "music_btn_publish", view.getUploadButtonId());
    }

    private void fillPublishParams() {
        // Kept for onPublishAction, which puts it into the success bean.
        willOpenPage = view.getMusicFrom();
        MusicCropPublishBean musicCropPublishBean =view.getCropData();
        startTime = musicCropPublishBean.getSatrtTime();
        endTime = musicCropPublishBean.getEndTime();
        saveLocal = musicCropPublishBean.isSelectSave();
        // Integer.parseInt throws NumberFormatException if tagId is not numeric; "3" becomes
        // category 3.
        publishParams.setCateId(Integer.parseInt(tagId));
        publishParams.setMusicTitle(musicTitle);
        publishParams.setMusicAuthor(musicAuthor);
        publishParams.setMusicAlbum("");
        publishParams.setMusicSize(view.getMusicSize());
        // Duration is the crop length as a string: start 15000 and end 45000 give "30000". Album
        // is always empty, and originality and privacy are always 0.
        publishParams.setMusicDuration(String.valueOf(endTime - startTime));
        publishParams.setIsOriginal(0);
        publishParams.setPrivacy(0);
    }

    /**
     * 选择标签
     */
    public boolean selectTag(MusicEditTagBean bean) {
        // Keeps a single selection: the previous bean is found in tagList by indexOf, so by
        // equals, and unmarked before the new one is marked. Picking tag A then tag B leaves only
        // B selected and tagId equal to B's id. Always returns true.
        if (selectedTags.size() > 0) {
            final int index = tagList.indexOf(selectedTags.get(0));
            tagList.get(index).setSelect(false);
        }
        selectedTags.clear();
        bean.setSelect(true);
        selectedTags.add(bean);
        tagId = bean.getId();
        return true;
    }


    /**
     * Does nothing when initPage has not run; the result is handled in onLoadImageAction.
     */
    public void uploadCover(String description) {
        if(musicEditService!=null){
            musicEditService.uploadMusicCover(getPresenterKey(),description);
        }
    }

    /**
     * With an empty path nothing is cropped or uploaded. The crop reads startTime and endTime, so
     * fillPublishParams must have run first.
     */
    public void cutAudio() {
        final String musicPath =view.getMusicPath();
        if (StringUtils.isEmpty(musicPath))
            return;
        ObservableUtils.subscribeWithSchedulers(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                File file = MusicFileUtils.getCropFile();
                // The arguments are start and length, not end: start 15000 and end 45000 cut 30000
                // from offset 15000 into the file from getCropFile.
                VideoSdkShortVideo.interceptAudio(musicPath, startTime, endTime - startTime, file.getAbsolutePath());
                emitter.onNext(file);
            }
        }, new SimpleObserver<File>() {
            @Override
            public void onNext(File file) {
                // Stored before the empty check so onPublishAction can delete this temporary crop.
                // An empty crop stops here with no upload, and the upload below sends this
                // temporary file with publishParams, not the local copy.
                cutFile = file;
                if (MusicFileUtils.isFileEmpty(file)) {
                    return;
                }
                // save
                if (saveLocal) {
                    // If saving is requested but getCropFileOrNull returns null, the method
                    // returns before the upload step. The copy replaces any existing destination
                    // file because shouldReplace always returns true.
                    File destFile = MusicFileUtils.getCropFileOrNull();
                    if (destFile == null) {
                        LogUtils.debug("save music , 未发现存储卡");
                        return;
                    }
                    String destPath = destFile.getAbsolutePath();
                    FileUtils.copyFile(file, destFile, new FileUtils.ReplaceListener() {
                        @Override
                        public boolean shouldReplace() {
                            return true;
                        }
                    });
                    MusicFileUtils.scanMediaFile(destPath);
                }
                // upload
                musicEditService.uploadAndPublishMusic(getPresenterKey(),new MusicEditParams(file.getAbsolutePath(),publishParams));
            }

            @Override
            public void onError(Throwable e) {
                // Crop failures are only reported with this tag and the exception; the user sees
                // no toast here.
                HashMap<String, Object> map = new HashMap<>();
                map.put("TAG", "MusicEditPresenter");
                map.put("exception", e);
                LogUtils.reportError(AppContext.getInstance().getResources().getString(R.string.music_edit_upload_music_cut_error_sentry), map);
            }
        });
    }

    /**
     * On success the image key becomes the cover id in publishParams, so it is included only if it
     * arrives before the upload call in cutAudio.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadImageAction(OnMusicEditCoverAction action) {
        if (action.isSuccess()) {
            OnMusicEditCoverBean bean = action.getData();
            publishParams.setCoverId(bean.getImageKey());
            view.showCroppedCover();
        } else {
            ToastUtils.showToast(R.string.music_edit_upload_music_cover_error);
            LogUtils.debug("MusicEditPresenter", new Object[]{AppContext.getInstance().getResources().getString(R.string.music_edit_upload_music_cover_error_sentry)});
        }
    }

    /**
     * Hides loading, toasts the server message or a default, broadcasts a publish-success action,
     * tracks the end event, deletes cutFile and closes the editor. Any exception inside is only
     * logged, so the steps after the throw, finishEdit among them, do not run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishAction(OnMusicEditPublishAction action) {
        try {
            view.hideLoading();
            Map<String,Object> trackParams = new HashMap<>();
            if(action.isSuccess()){
                OnMusicPublishedBean bean = new OnMusicPublishedBean();
                MusicEditPublishBean responseBean = action.getData();
                String msg = responseBean.getMsg();
                if(!StringUtils.isEmpty(msg)) {
                    ToastUtils.showToast(msg);
                }else {
                    ToastUtils.showToast(AppContext.getInstance().getResources().getString(R.string.music_edit_upload_music_success));
                }

                // Without response data the success bean keeps no music id or willOpenPage, and
                // that unset id is what gets tracked.
                if(responseBean.getData()!=null) {
                    bean.setMusicId(responseBean.getData().getMusicId());
                    bean.setWillOpenPage(willOpenPage);
                }
                OnMusicEditPublishSuccessAction publishSuccessAction = new OnMusicEditPublishSuccessAction(getPresenterKey(),bean);
                ServiceRegistry.getInstance().dispatch(publishSuccessAction);
                trackParams.put("music_id",bean.getMusicId());
            }else{
                LogUtils.debug("MusicEditPresenter", new Object[]{"music publish: " + AppContext.getInstance().getResources().getString(R.string.music_edit_upload_music_upload_error_sentry)});
                ToastUtils.showToast(R.string.music_edit_upload_music_error);
                // On failure no success action is dispatched, and "-1" marks the tracked music id.
                trackParams.put("music_id","-1");
            }
            // putTrackParams reads publishParams, so the tracked values are those filled by
            // fillPublishParams for this publish.
            putTrackParams(trackParams);
            trackEvent("end",trackParams,"music_btn_publish", view.getUploadButtonId());
            FileUtils.deleteFile(cutFile);
            view.finishEdit();
        }catch (Exception e){
            LogUtils.error(e);
        }
    }


    @Override
    public boolean useEventBus() {
        return true;
    }


    /**
     * Adds the tag id and name to the view proxy's extra info and reports a click; any exception
     * is only logged.
     */
    public void trackTagClick(SNTextView view, MusicEditTagBean bean) {

        try {
            Map<String, Object> extraInfo = view.getProxy().getExtraInfo();
            extraInfo.put("music_edit_tag_id",bean.getId());
            extraInfo.put("music_edit_tag_name",bean.getName());
            EventProxyHelper.reportClickEvent(view,EVENT_MUSIC_EDIT_UPLOAD_TAG_CLICK);
        } catch (Exception e) {
            LogUtils.error(e, "音乐上传页音乐标签点击view出错");
        }
    }

    private static final String EVENT_MUSIC_EDIT_UPLOAD_TAG_CLICK = "music_edit_upload_tag_click";

    /**
     * The local startTime is the current wall-clock time in milliseconds, not the crop start
     * field. Caller params are merged after time_stamp, so a time_stamp key in params replaces it;
     * null params send only the timestamp.
     */
    public void trackEvent(String action, Map<String, Object> params, String event, String eventPage) {
        Map<String, Object> trackParams = new HashMap<>();
        long startTime = System.currentTimeMillis();
        trackParams.put("time_stamp", String.valueOf(startTime));
        if (params != null) {
            trackParams.putAll(params);
        }
        LogReportHelper.reportCustomEvent(action, null, null, event, eventPage, trackParams);
    }

    /**
     * Fills the given map in place; music_type is always "person", and music_author_id comes from
     * RequestParams.
     */
    private void putTrackParams(Map<String,Object>trackParams){
        trackParams.put("music_sort",publishParams.getCateId());
        trackParams.put("music_duration",publishParams.getMusicDuration());
        trackParams.put("music_local_save",saveLocal);
        trackParams.put("music_author_name",publishParams.getMusicAuthor());
        trackParams.put("music_author_id", RequestParams.getInstance().getAuthUid());
        trackParams.put("music_title",publishParams.getMusicTitle());
        trackParams.put("music_type","person");
    }
}
