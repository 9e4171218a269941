/*
 * Runs the video publish screen. It reads the intent extras, shows or builds a cover, loads the
 * system tag list and restores preselected tags, and tracks the user's tags, #topics, @ mentions,
 * privacy, watermark and save-to-local choices in shared fields. Publishing goes through
 * checkPublishParams, then doPublish and the sensitive-word check, then startPublish. That builds
 * publishParams, saves a draft in the work passed to RecordUtils.subscribeIoObserveMain, and
 * finally hands a VideoUploadParams to the record service. init must run first, because it creates
 * publishParams and the record service reference that the later steps use.
 */
package cn.com.garmetra.module.record.presenter;

import android.text.TextUtils;
import android.util.Log;

import cn.com.garmetra.lib.base.action.on.OnSaveDraftAction;
import cn.com.garmetra.lib.base.action.on.OnSearchTopicAction;
import cn.com.garmetra.lib.base.action.on.OnVideoUploadAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.SearchTopticBean;
import cn.com.garmetra.lib.base.bean.feed.VideoTagBean;
import cn.com.garmetra.lib.base.bean.feed.VideoTagInfo;
import cn.com.garmetra.lib.base.bean.record.PublishCallbackBean;
import cn.com.garmetra.lib.base.bean.record.PublishLogBean;
import cn.com.garmetra.lib.base.bean.record.TopicInfoBean;
import cn.com.garmetra.lib.base.bean.record.VideoPublishParams;
import cn.com.garmetra.lib.base.bean.record.VideoUploadParams;
import cn.com.garmetra.lib.base.bean.record.draft.EditDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.PublishDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.RecordDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IRecordService;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.listener.IDraftService;
import cn.com.garmetra.lib.base.service.listener.ResultListener;
import cn.com.garmetra.lib.base.util.NavRouter;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.lib.bean.AtItemBean;
import cn.com.garmetra.lib.bean.AtTopicPushBean;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.PublishView;
import cn.com.garmetra.module.record.cache.RecordCache;
import cn.com.garmetra.service.record.util.RecordFiles;
import cn.com.garmetra.service.record.util.RecordUtils;
import cn.com.garmetra.service.record.store.draft.DraftHelper;

import com.alibaba.fastjson.JSON;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.sinavideo.VideoSdkShortVideo;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.AppUtils;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.view.SNTextView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter bound to PublishView through mView. Most methods call into mView, so they expect a
 * view to be attached; only a few paths check isViewAttached or mView for null.
 */
public class PublishPresenter extends BaseBiuBiuPresenter<PublishView> {
    /**
     * Fetched when the field is initialised, so it is ready before init; it serves both the tag
     * list and the sensitive-word check.
     */
    private ISystemService systemService = getService(ISystemService.class);//系统标签接口
    /**
     * Assigned in initServices and null until init runs.
     */
    IDraftService draftService;
    /**
     * Assigned in initServices; it is used for topic search and for the final upload.
     */
    IRecordService recordService;

    /**
     * Set from the KEY_FROM_TYPE extra (default 0) and overwritten by a restored draft. The value
     * 1002 makes checkDrafts require a record draft, and the value is mapped through
     * RecordUtils.mapRequestCodeToType before it is sent.
     */
    public int fromType;
    /**
     * Tag ids from a restored draft, read by restoreTagIds. They only take effect if they are set
     * before restoreTagIds runs.
     */
    private List<String> tagIdList; //草稿编辑标签
    public ArrayList<VideoTagBean> tagList = new ArrayList<>();//标签列表
    public String coverPath;
    public String videoDraftPath;
    private File videoCopyFile;
    /**
     * Kept to at most three entries by selectTag. The restore methods add entries without that
     * limit.
     */
    public ArrayList<VideoTagBean> selectedTags = new ArrayList<>();//选中的标签
    public String musicId;
    private PublishLogBean publishLog;
    private RecordDraftBean recordDraftBean;

    /**
     * Created in initServices and filled by buildPublishParams just before the upload.
     */
    public VideoPublishParams publishParams;

    /**
     * True from onCheckStarted until the sensitive-word check reports back; doPublish returns
     * early while it is set.
     */
    private boolean publishing; //是否在发布
    /**
     * Privacy value passed as-is to setPrivacy and to the draft.
     */
    public int publicState = 0;
    public int waterMark; //0关  1开

    /**
     * Starts as true and is flipped by toggleSaveToLocal; it is passed into the upload parameters.
     */
    private boolean saveVideoToLocal = true;
    private VideoDraftBean videoDraftBean;
    private EditDraftBean editDraftBean;

    /**
     * Holds the single tag id from the intent; it is only created when that id is non-empty.
     */
    private List<String> tagIds;

    private String intentTagId;


    public String title;
    public String cosName;
    public String videoTagId;
    public File coverFile;
    /**
     * Can be replaced with the draft's own set in restoreDraft. addTopic rebuilds it if it is
     * null.
     */
    private Set<TopicInfoBean> topicInfos = new HashSet<>();
    private Set<AtItemBean> atItems = new HashSet<>();

    /**
     * Order matters here. The extras must be read first because initCover needs coverPath and
     * videoDraftPath, and loadTags needs tagIds.
     */
    public void init() {
        readIntentExtras();
        initServices();
        initCover();
        loadTags();
    }

    /**
     * When KEY_VIDEO_TAG_ID is missing or empty, tagIds stays null, so loadTags falls back to the
     * draft's tag ids.
     */
    public void readIntentExtras() {
        intentTagId = mView.getIntent().getStringExtra("KEY_VIDEO_TAG_ID");
        if (!StringUtils.isEmpty((CharSequence) intentTagId)) {
            tagIds = new ArrayList<>();
            tagIds.add(intentTagId);
        }
        videoDraftPath = mView.getIntent().getStringExtra("KEY_VIDEO_Draft");
        musicId = mView.getIntent().getStringExtra("KEY_MUSIC_ID");
        fromType = mView.getIntent().getIntExtra("KEY_FROM_TYPE", 0);
        coverPath = mView.getIntent().getStringExtra("KEY_VIDEO_COVER_PATH");
    }

    private void initServices() {
        publishParams = new VideoPublishParams();
        draftService = getService(IDraftService.class);
        recordService = getService(IRecordService.class);
    }

    /**
     * A cover path from the intent is used directly. Otherwise a cover is generated asynchronously
     * and shown when ready. The privacy state is shown in both cases.
     */
    private void initCover() {
        if (!RecordFiles.isEmptyPath(coverPath)) {
            coverFile = new File(coverPath);
            mView.showCover(coverPath);
        } else {
            createCover();
        }
        mView.showAuthority(publicState);
    }

    /**
     * Replaces tagList with the system tags and tells the view before restoring selections.
     * Restoring needs tagList filled so ids can be matched to beans. An intent tag takes
     * precedence over draft tag ids.
     */
    private void loadTags() {
        VideoTagInfo info = systemService.getVideoTagInfo();

        tagList.clear();
        tagList.addAll(info.getTagInfos());
        mView.onTagsLoaded();
        if (RecordUtils.isCollectionNotEmpty(tagIds)) {
            restoreIntentTags();
        } else {
            restoreTagIds();
        }
    }

    /**
     * A null draft changes nothing. Topics, @ users and tag ids are replaced only when the draft's
     * collection is non-empty, so an empty draft collection keeps the current values.
     */
    public void restoreDraft(PublishDraftBean draftBean) {

        if (draftBean == null) {
            return;
        }
        fromType = draftBean.fromType;
        musicId = draftBean.musicId;
        publicState = draftBean.publicState;
        waterMark = draftBean.waterMark;
        mView.showAuthority(publicState);
        refreshWaterMark();

        if (RecordUtils.isCollectionNotEmpty(draftBean.topicInfoBeans)) {

            topicInfos = draftBean.topicInfoBeans;
        }
        if (RecordUtils.isCollectionNotEmpty(draftBean.atItemBeans)) {

            atItems = draftBean.atItemBeans;
            mView.showAtUsers(atItems);
        }
        mView.showDraft(draftBean);
        if (RecordUtils.isCollectionNotEmpty(draftBean.tagIdList)) {
            tagIdList = draftBean.tagIdList;
        }
    }

    public void onReady() {

    }

    /**
     * Copies the form fields into publishParams, then builds extraInfo as a JSON list. Each #topic
     * found in the title becomes an entry of type "1", and each stored @ user becomes an entry of
     * type "0".
     */
    private void buildPublishParams() {
        publishParams.setVideoTitle(title);
        publishParams.setPrivacy(publicState);
        publishParams.setVideoTagId(videoTagId);
        publishParams.setCosName(cosName);
        publishParams.setMusicId(musicId);
        publishParams.setWatermark(waterMark);
        publishParams.setFromType(RecordUtils.mapRequestCodeToType(fromType));
        //添加@
        try {
            // Pattern.matcher throws on null, so a null title is turned into an empty string
            // before matching.
            if (title == null) {
                title = "";
            }
            List<AtTopicPushBean> userAtItems = new ArrayList<>();
            // Matches '#' followed by one or more CJK ideographs, underscores, ASCII letters or
            // digits. A match stops at the first other character, such as a space or punctuation.
            Pattern pattern = Pattern.compile("#([\\u4e00-\\u9fa5_A-Za-z0-9]+)");
            Matcher matcher = pattern.matcher(title);
            while (matcher.find()) {
                AtTopicPushBean atTopicPushBean = null;
                String msg = matcher.group();
                // Drops the leading '#'. For example, in the title "hi #cat now" the match is
                // "#cat" with start 3 and end 7, which gives the topic name "cat".
                String topicName = msg.substring(1, msg.length());
                boolean isFind = false;
                // The first stored topic with an equal name supplies the id. topicInfos is a
                // HashSet, so if two topics share a name, which one is found first is not defined.
                for (TopicInfoBean topicInfoBean : topicInfos) {
                    if (!topicName.equals(topicInfoBean.getTopicName())) {
                        continue;
                    }
                    isFind = true;

                    atTopicPushBean = new AtTopicPushBean();
                    atTopicPushBean.setTopicId(topicInfoBean.getTopicId());
                    atTopicPushBean.setType("1");


                    // Offsets are character indexes into the title, and the end is exclusive. Both
                    // are sent as strings.
                    atTopicPushBean.setStart(matcher.start() + "");

                    atTopicPushBean.setEnd(matcher.end() + "");

                    atTopicPushBean.setTopicName(topicName);
                    break;
                }
                // A hashtag typed without picking a known topic is still sent, with topic id "0".
                if (!isFind) {
                    atTopicPushBean = new AtTopicPushBean();
                    atTopicPushBean.setTopicId("0");
                    atTopicPushBean.setType("1");
                    atTopicPushBean.setStart(matcher.start() + "");
                    atTopicPushBean.setEnd(matcher.end() + "");
                    atTopicPushBean.setTopicName(topicName);
                }
                userAtItems.add(atTopicPushBean);
            }
            // Mentions keep the start and end stored in each AtItemBean; they are not recomputed
            // from the current title.
            for (AtItemBean atItemBean : atItems) {
                AtTopicPushBean atTopicPushBean = new AtTopicPushBean();
                atTopicPushBean.setAtUserNick(atItemBean.getNick());
                atTopicPushBean.setType("0");
                atTopicPushBean.setAtUserId(atItemBean.getUid());
                atTopicPushBean.setStart(atItemBean.getStart());
                atTopicPushBean.setEnd(atItemBean.getEnd());
                userAtItems.add(atTopicPushBean);
            }
            String extra = JSON.toJSONString(userAtItems);
            publishParams.setExtraInfo(extra);

        } catch (Exception e) {
            LogUtils.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends "title,cosName" to the sensitive-word check, and the real publish starts only once
     * that check passes.
     */
    public void doPublish() {
        LogUtils.info("PublishPresenter", "doPublish");
        StringBuilder forbiddenWords = new StringBuilder();
        forbiddenWords.append(title);
        forbiddenWords.append(",");
        forbiddenWords.append(cosName);
        if (forbiddenWords.length() > 0) {

            // Stops a second check while one is in flight. The flag is only raised in
            // onCheckStarted, so a second tap made before that callback still gets through.
            if (publishing) {
                return;
            }

            systemService.checkSensitiveWords(getPresenterKey(), forbiddenWords.toString(), new ResultListener() {
                @Override
                public void onCheckStarted() {
                    publishing = true;
                    if (isViewAttached()) {
                        mView.showLoading("", true);
                    }

                }

                @Override
                public void onPassed() {
                    // The actual publish starts only from onPassed; onError shows the message and
                    // stops.
                    publishing = false;
                    notifyViewIfAttached();
                    startPublish();
                }

                @Override
                public void onError(String msg) {
                    // Clearing the flag lets the user edit the text and try again.
                    publishing = false;
                    notifyViewIfAttached();
                    ToastUtils.show(msg);
                }
            });
        } else {
            startPublish();
        }
    }

    /**
     * The view must be attached because saveDraftThenUpload reads the inputs from it and closes
     * it.
     */
    private void startPublish() {

        if (isViewAttached()) {
            //保存数据
            buildPublishParams();
            saveDraftThenUpload();
        } else {
            LogUtils.error("PublishPresenter doPublish mView==null");
        }
    }

    /**
     * Results arrive later as an OnSearchTopicAction on the event bus, which onAction handles.
     */
    public void submitToService(String inputTxt) {
        recordService.searchTopics(inputTxt, getPresenterKey());
    }

    /**
     * Runs on the main thread. It assumes the event data is a SearchTopticBean and passes its
     * topics to the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnSearchTopicAction event) {
        SearchTopticBean searchTopticBean = (SearchTopticBean) event.getData();
        mView.showTopics(searchTopticBean.getTopics());
    }

    /**
     * Returning true registers the presenter with the event bus so that onAction receives search
     * results.
     */
    @Override
    public boolean useEventBus() {
        return true;
    }


    /**
     * checkDrafts loads the cached edit and record drafts that buildDraft uses, and its boolean
     * result is ignored. The page closes and the app navigates home before the upload starts.
     * notifyUploadStart creates the publishLog that uploadVideo passes on.
     */
    private void saveDraftThenUpload() {

        checkDrafts();

        clearRecordState();
        notifyUploadStart();

        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // Copy, cover and draft errors are caught so that onNext(0) is still emitted and
                // the upload is always attempted, even without a saved draft.
                try {
                    copyDraftVideo();
                    generateCover("saveDraftBeforeUpload");
                    videoDraftBean = buildDraft(true);
                } catch (Exception e) {
                    LogUtils.error(e);
                    e.printStackTrace();
                }
                emitter.onNext(0);
            }
        }, new SimpleObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                uploadVideo();
            }

            // An error in the stream also goes on to the upload instead of dropping the publish.
            @Override
            public void onError(Throwable e) {
                uploadVideo();
            }
        });
    }

    /**
     * The video path is patched first so that the draft passed along points at a file.
     * videoDraftBean can be null if building the draft failed.
     */
    private void uploadVideo() {
        checkVideoPath();
        VideoUploadParams videoUploadParams = new VideoUploadParams(publishParams, saveVideoToLocal, videoDraftBean, fromType, coverFile, publishLog);
        recordService.uploadVideo(getPresenterKey(), videoUploadParams);
    }


    /**
     * Only acts when the draft exists but its publish video path is empty. In that case it falls
     * back to the copied video if the copy has content, and otherwise only logs.
     */
    private void checkVideoPath() {
        if (videoDraftBean != null && videoDraftBean.publishDraftBean != null && RecordFiles.isEmptyPath(videoDraftBean.publishDraftBean.videoPath)) {
            LogUtils.info("PublishPresenter", "mVideoDraftBean.publishDraftBean.videoPath==null");
            LogUtils.info(AppContext.getInstance().getString(R.string.record_PublishPresenter_check_video_empty));
            if (!RecordFiles.isEmptyFile(videoCopyFile)) {
                LogUtils.info("PublishPresenter", "mVideoDraftBean.publishDraftBean.videoPath=videoCopy");
                videoDraftBean.publishDraftBean.videoPath = videoCopyFile.getAbsolutePath();
            } else {
                LogUtils.info(AppContext.getInstance().getString(R.string.record_PublishPresenter_check_video_copy_empty));
            }
        }

    }

    /**
     * The cover is generated off the view and shown only if the file has content and a view is
     * still present. On error the keyboard is hidden, without a null check on mView.
     */
    private void createCover() {
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                generateCover("createVideoCover");
                emitter.onNext("");
            }
        }, new SimpleObserver<String>() {
            @Override
            public void onNext(String s) {
                if (!RecordFiles.isEmptyFile(coverFile) && mView != null) {
                    mView.showCover(coverFile.getAbsolutePath());
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.hideKeyboard();
            }
        });
    }

    public ArrayList<VideoTagBean> getTagList() {
        return tagList;
    }

    public ArrayList<VideoTagBean> getSelectedTags() {
        return selectedTags;
    }

    /**
     * Rejects duplicates, and rejects new tags once three are selected. For example, with tags A,
     * B and C selected, adding D shows the limit toast and returns.
     */
    public void selectTag(VideoTagBean tag) {
        if (selectedTags.contains(tag)) {
            ToastUtils.show(R.string.record_publish_selected_tag_toast);
            return;
        }

        if (selectedTags.size() <= 0) {
            mView.setSelectedTagsVisible(true);
        } else if (selectedTags.size() >= 3) {
            ToastUtils.show(R.string.record_publish_select_tag_toast);
            return;
        }

        selectedTags.add(tag);
        mView.setSelectedTagsVisible(true);
    }

    /**
     * Removes a tag only while at most three are selected, and hides the selected-tag area once
     * the list is empty.
     */
    public void removeTag(VideoTagBean tag) {
        if (selectedTags.size() <= 3) {
            selectedTags.remove(tag);
            mView.setSelectedTagsVisible(true);
            if (selectedTags.size() <= 0) {
                mView.setSelectedTagsVisible(false);
            }
        }
    }

    /**
     * Reads the description and topic from the view and requires at least one selected tag. Null
     * text becomes empty strings, and a network connection is required. It returns false after
     * showing a toast on the first failed check.
     */
    public boolean checkPublishParams() {
        title = mView.getDescription();
        cosName = mView.getTopic();
        videoTagId = RecordUtils.joinTagIds(selectedTags);
        if (TextUtils.isEmpty(videoTagId)) {
            ToastUtils.show(R.string.record_publish_no_select_tag_toast);
            return false;
        }

        if (title == null) title = "";
        if (cosName == null) cosName = "";

        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(R.string.net_work_can_not_connect);
            return false;
        }

        return true;
    }

    /**
     * Does nothing if coverFile already has content, so an intent or earlier cover is kept.
     * Otherwise coverFile points at the GIF cover file even if generation fails or videoDraftPath
     * is empty. That is why the callers test it with isEmptyFile rather than for null.
     */
    private void generateCover(String msg) {
        if (!RecordFiles.isEmptyFile(coverFile)) {
            return;
        }
        coverFile = RecordFiles.getCoverGifFile();
        try {
            if (!StringUtils.isEmpty(videoDraftPath)) {
                int flag = VideoSdkShortVideo.createGifFilesWithVideoFile(videoDraftPath,
                        0.0f, 0.5f, new String[]{coverFile.getAbsolutePath()});
                // A non-zero return from the SDK is logged together with the caller's tag in msg.
                if (0 != flag) {
                    LogUtils.info(AppContext.getInstance().getString(R.string.record_PublishPresenter_create_cover_fail, msg, String.valueOf(flag)));
                }
            }

        } catch (Throwable e) {
            LogUtils.error(e);
        }
        if (RecordFiles.isEmptyFile(coverFile)) {
            LogUtils.info(AppContext.getInstance().getString(R.string.record_PublishPresenter_create_cover_empty, msg));
        }
    }

    /**
     * A fresh PublishLogBean is created for each publish and shared between the start event and
     * the upload parameters.
     */
    private void notifyUploadStart() {
        Log.i("PublishPresenter", "onUploadStart:");
        publishLog = PublishLogBean.of();
        PublishCallbackBean publishCallbackBean = new PublishCallbackBean();
        publishCallbackBean.mPublishLogBean = publishLog;
        ServiceRegistry.getInstance().post(OnVideoUploadAction.newAction("", "TYPE_VIDOE_UPLOAD_START", publishCallbackBean));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void openPreview() {
        Navigator.getInstance().build("/record/previewVideo")
                .withString("KEY_VIDEO_Draft", videoDraftPath)
                .navigation();
    }

    public void toggleSaveToLocal() {
        saveVideoToLocal = !saveVideoToLocal;
        mView.setSaveLocal(saveVideoToLocal);
    }

    /**
     * Flips the value between 0 and 1 (0 becomes 1 and 1 becomes 0), then updates the view.
     */
    public void toggleWaterMark() {
        waterMark = 1 - waterMark;
        refreshWaterMark();
    }

    public void refreshWaterMark() {
        if (waterMark == 1) {
            mView.setWatermarkOn(true);
        } else {
            mView.setWatermarkOn(false);
        }
    }

    public void saveDraftChange() {
        ServiceRegistry.getInstance().post(OnSaveDraftAction.newAction(getPresenterKey(), "TYPE_SAVE_DRAFT_CHNAGE_HOME_PAGE"));
    }

    /**
     * With true, the draft is saved on the calling thread and returned. With false, saving runs on
     * a new single-thread executor and null is returned immediately. shutdown lets the submitted
     * task finish but accepts no more.
     */
    public VideoDraftBean buildDraft(boolean isServerModel) {
        if (isServerModel) {
            return buildVideoDraft(editDraftBean, recordDraftBean);
        } else {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    buildVideoDraft(editDraftBean, recordDraftBean);
                    ToastUtils.show(R.string.record_record_draft_save_success);
                }
            });
            executorService.shutdown();
            return null;
        }
    }

    /**
     * Also refreshes title and cosName from the view. It returns true only when the cached edit
     * draft exists, and, for fromType 1002, when a record draft exists as well.
     */
    public boolean checkDrafts() {
        title = mView.getDescription();
        cosName = mView.getTopic();

        android.arch.core.util.Function<Integer, EditDraftBean> editCache = RecordCache.getInstance().getEditDraftCache();
        if (editCache != null) {
            editDraftBean = editCache.apply(0);
            if (editDraftBean != null) {

                android.arch.core.util.Function<Integer, RecordDraftBean> recordCache = RecordCache.getInstance().getRecordDraftCache();
                if (recordCache != null) {
                    recordDraftBean = recordCache.apply(0);
                    if (fromType == 1002
                            && recordDraftBean == null) {
                        Log.i("PublishPresenter", "recordDraftBean==null");
                        return false;
                    }
                }
                return true;
            }
        }
        Log.i("PublishPresenter", "EditDraftBean==null");
        return false;
    }

    /**
     * Hands the edit draft, the record draft and a publish snapshot to DraftHelper.saveDraft,
     * whose result becomes the upload's draft.
     */
    public VideoDraftBean buildVideoDraft(EditDraftBean editDraftBean, RecordDraftBean recordDraftBean) {

        DraftHelper draftHelper = new DraftHelper(null);

        return draftHelper.saveDraft(editDraftBean, true, recordDraftBean, true, buildPublishDraft());
    }

    /**
     * Snapshots the current form state. The topic and @ sets are shared by reference rather than
     * copied, and tagIdList is only set when tags are selected.
     */
    public PublishDraftBean buildPublishDraft() {
        PublishDraftBean publishDraftBean = new PublishDraftBean();
        publishDraftBean.title = title;
        publishDraftBean.cosName = cosName;
        publishDraftBean.musicId = musicId;
        publishDraftBean.publicState = publicState;
        publishDraftBean.waterMark = waterMark;
        publishDraftBean.fromType = fromType;
        publishDraftBean.videoPath = videoDraftPath;
        // An empty or missing cover file is stored as a null path.
        publishDraftBean.videoCoverPath = RecordFiles.isEmptyFile(coverFile) ? null : coverFile.getAbsolutePath();
        publishDraftBean.topicInfoBeans = topicInfos;
        publishDraftBean.atItemBeans = atItems;
        if (RecordUtils.isCollectionNotEmpty(selectedTags)) {
            List tagIdList = new ArrayList<>();
            for (VideoTagBean videoTagBean : selectedTags) {
                tagIdList.add(videoTagBean.getTagId());
            }
            publishDraftBean.tagIdList = tagIdList;
        }
        return publishDraftBean;
    }

    /**
     * Topics are kept only so that buildPublishParams can resolve #names in the title to topic
     * ids.
     */
    public void addTopic(TopicInfoBean topicInfoBean) {
        if (topicInfos == null) {
            topicInfos = new HashSet<>();
        }
        topicInfos.add(topicInfoBean);
    }

    public void addAtItem(AtItemBean itemBean) {
        if (atItems == null) {
            atItems = new HashSet<>();
        }
        atItems.add(itemBean);
    }

    public Set<AtItemBean> getAtItems() {
        return atItems;
    }

    /**
     * Closes the publish page and returns to home playback. Both the publish path and the
     * save-draft path call this.
     */
    public void clearRecordState() {
        mView.closePage();
        NavRouter.goHomePlay(false);
    }

    /**
     * When there is no cover yet, the view title changes to the save-draft text while a cover is
     * generated. After that the draft is saved asynchronously, a draft-change event is posted, and
     * the page is left.
     */
    public void onSaveDraftClick() {

        if (RecordFiles.isEmptyFile(coverFile)) {
            mView.setTitle(AppUtils.getContext().getString(R.string.record_save_draft));
        }

        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                generateCover("clickSaveDraft");
                emitter.onNext(0);
            }
        }, new SimpleObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {

                // The view may be gone by the time generation finishes, so nothing more happens
                // then.
                if (mView == null) {
                    return;
                }
                mView.hideKeyboard();

                buildDraft(false);
                saveDraftChange();
                clearRecordState();
            }
        });
    }

    /**
     * Adds each loaded tag whose id matches a draft tag id to selectedTags, with no limit or
     * duplicate check. The selected area is shown even if nothing matched.
     */
    public void restoreTagIds() {
        if (RecordUtils.isCollectionEmpty(tagIdList)) {
            return;
        }
        RecordUtils.forEachPairAction(tagIdList, tagList, new RecordUtils.PairAction<String, VideoTagBean>() {
            @Override
            public boolean accept(String s, VideoTagBean videoTagBean) {
                selectedTags.add(videoTagBean);
                return true;
            }

            @Override
            public boolean matches(String s, VideoTagBean videoTagBean) {
                return s.equals(videoTagBean.getTagId());
            }

        });
        mView.setSelectedTagsVisible(true);
    }

    /**
     * Same matching as restoreTagIds, but driven by the single intent tag id.
     */
    public void restoreIntentTags() {
        if (RecordUtils.isCollectionEmpty(tagIds)) {
            return;
        }
        RecordUtils.forEachPairAction(tagIds, tagList, new RecordUtils.PairAction<String, VideoTagBean>() {
            @Override
            public boolean accept(String s, VideoTagBean videoTagBean) {
                selectedTags.add(videoTagBean);
                return true;
            }

            @Override
            public boolean matches(String s, VideoTagBean videoTagBean) {
                return s.equals(videoTagBean.getTagId());
            }

        });
        mView.setSelectedTagsVisible(true);
    }

    /**
     * Attaches the tag's id and name to the view's event extras and sets the event name. Any
     * failure, such as a missing proxy, is only logged.
     */
    public void reportTagClick(SNTextView snTextView, VideoTagBean videoTagBean, String evnetName) {
        try {
            EventProxyHelper proxyProvider = snTextView.getProxy();
            Map<String, Object> params = proxyProvider.getExtraInfo();
            params.put("video_upload_tag_id", videoTagBean.getTagId());
            params.put("video_upload_tag_name", videoTagBean.getTagName());
            EventProxyHelper.setEventName(snTextView, evnetName);
        } catch (Exception e) {
            LogUtils.error(e, "上传视频视频标签点击view出错");
        }
    }

    /**
     * Copies the draft video to the publish copy file. A failed copy is swallowed, and
     * checkVideoPath later finds the copy empty.
     */
    private void copyDraftVideo() {
        videoCopyFile = RecordFiles.getPublishCopyFile();
        try {
            FileUtils.copyFile(new File(videoDraftPath), videoCopyFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the watermark as true only when waterMark is exactly 1.
     */
    public void putWaterMarkParam(ProxyProvider proxyProvider) {
        Map<String, Object> params = RecordUtils.getEventParams(proxyProvider);
        params.put("is_water_mark_add_auth_name", waterMark == 1 ? true : false);

    }

    public void putSaveLocalParam(ProxyProvider proxyProvider) {
        Map<String, Object> params = RecordUtils.getEventParams(proxyProvider);
        params.put("is_save_video_to_local", saveVideoToLocal);
    }

    /**
     * Used by both outcomes of the sensitive-word check to clear the loading state if the view is
     * still attached.
     */
    private void notifyViewIfAttached() {
        if (isViewAttached()) {
            mView.hideLoading();
        }
    }


}
