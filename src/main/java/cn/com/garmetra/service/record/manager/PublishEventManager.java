/*
 * Listens on the event bus for login, logout, upload and publish actions and turns them into draft
 * refreshes and "publish" analytics events. A successful login or logout resets the draft database
 * helper and posts the current draft message bean. Upload start logs a "start" event, and upload
 * failure logs an "end" event, each keyed by the upload id. A publish result also logs an "end"
 * event; when the publish succeeds with a playable video, author, video, tag, music and type
 * details are attached. Upload status itself lives in PublishUploadState, not in this singleton.
 */
package cn.com.garmetra.service.record.manager;

import cn.com.garmetra.lib.base.action.on.OnDraftMsgChangeAction;
import cn.com.garmetra.lib.base.action.on.OnRecordVideoPublishAction;
import cn.com.garmetra.lib.base.action.on.OnUserLoginAction;
import cn.com.garmetra.lib.base.action.on.OnUserLogoutAction;
import cn.com.garmetra.lib.base.action.on.OnVideoUploadAction;
import cn.com.garmetra.lib.base.app.BaseInitializer;
import cn.com.garmetra.lib.base.bean.PublishUploadState;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.feed.VideoTagBean;
import cn.com.garmetra.lib.base.bean.record.PublishCallbackBean;
import cn.com.garmetra.lib.base.bean.record.PublishLogBean;
import cn.com.garmetra.lib.base.jscore.LogReportHelper;
import cn.com.garmetra.lib.base.service.listener.IDraftService;
import cn.com.garmetra.service.record.store.db.DraftDbHelper;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishEventManager extends BaseInitializer {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PublishEventManager instance;

    public static PublishEventManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3662, new Class[0], PublishEventManager.class);
        if (result.isSupported) {
            return (PublishEventManager) result.result;
        }
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (PublishEventManager.class) {
                if (instance == null) {
                    instance = new PublishEventManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initCore() {
    }

    @Override
    public void initExtras() {
    }

    /**
     * Runs on the main thread. A failed login leaves draft state untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogAction(OnUserLoginAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 3663, new Class[]{OnUserLoginAction.class}, Void.TYPE).isSupported) {
            return;
        }
        if (action.isSuccess()) {
            notifyDraftChanged();
            return;
        }
    }

    /**
     * Logout counterpart with the same rule: drafts are refreshed only when the action reports
     * success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogAction(OnUserLogoutAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 3664, new Class[]{OnUserLogoutAction.class}, Void.TYPE).isSupported) {
            return;
        }
        if (action.isSuccess()) {
            notifyDraftChanged();
        }
    }

    /**
     * The helper is reset before the draft bean is read from IDraftService, so the posted
     * OnDraftMsgChangeAction carries a bean built after the reset. The sender name is this class's
     * name.
     */
    private void notifyDraftChanged() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3665, new Class[0], Void.TYPE).isSupported) {
            DraftDbHelper.reset();
            ServiceRegistry.getInstance().post(new OnDraftMsgChangeAction(getClass().getName(), ((IDraftService) Navigator.getInstance().getService(IDraftService.class)).getDraftMsgChangeBean()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoUpload(OnVideoUploadAction onVideoUploadAction) {
        if (!PatchProxy.proxy(new Object[]{onVideoUploadAction}, this, changeQuickRedirect, false, 3666, new Class[]{OnVideoUploadAction.class}, Void.TYPE).isSupported && onVideoUploadAction != null) {
            if (onVideoUploadAction.getType() == "TYPE_VIDOE_UPLOAD_START") {
                // The uploading flag is raised before logging. The start event is skipped when the
                // payload or its PublishLogBean is missing.
                PublishUploadState.setIsUploading(true);
                if (onVideoUploadAction.getData() != null && ((PublishCallbackBean) onVideoUploadAction.getData()).mPublishLogBean != null) {
                    sendPublishStartEvent(((PublishCallbackBean) onVideoUploadAction.getData()).mPublishLogBean);
                }
            } else if (onVideoUploadAction.getType() == "TYPE_VIDOE_UPLOAD_PROGRESS") {
                return;
            }
            if (onVideoUploadAction.getType() == "TYPE_VIDOE_UPLOAD_FAIL") {
                // Failure clears the uploading flag and logs an end event under the same null
                // checks as the start branch.
                PublishUploadState.setIsUploading(false);
                if (onVideoUploadAction.getData() != null && ((PublishCallbackBean) onVideoUploadAction.getData()).mPublishLogBean != null) {
                    sendPublishEndEvent(((PublishCallbackBean) onVideoUploadAction.getData()).mPublishLogBean);
                }
            } else if (onVideoUploadAction.getType() == "TYPE_VIDOE_UPLOAD_SUCCESS") {
                if (((PublishCallbackBean) onVideoUploadAction.getData()) == null) {
                    PublishUploadState.setIsUploading(false);
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * On success with a playable video, this builds an extras map for an enriched end event and
     * returns. Every other case falls through to a plain end event when a PublishLogBean is
     * present, including a failed publish or one without a play URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnRecordVideoPublishAction onRecordVideoPublishAction) {
        if (PatchProxy.proxy(new Object[]{onRecordVideoPublishAction}, this, changeQuickRedirect, false, 3667, new Class[]{OnRecordVideoPublishAction.class}, Void.TYPE).isSupported) {
            return;
        }
        if (onRecordVideoPublishAction.isSuccess()) {
            VideoItemBean videoItemBean = (VideoItemBean) onRecordVideoPublishAction.getData();
            // The video must be non-null and have a non-empty play URL; otherwise the publish is
            // logged below as a plain end event.
            if (!(videoItemBean == null || videoItemBean.getVideo() == null || StringUtils.isEmpty((CharSequence) videoItemBean.getVideo().getVideoPlayUrl()))) {
                Map hashMap = new HashMap();
                // Author fields are added only when an author exists, so the map can lack
                // author_name and author_id.
                if (videoItemBean.getAuthor() != null) {
                    hashMap.put("author_name", videoItemBean.getAuthor().getNick());
                    hashMap.put("author_id", videoItemBean.getAuthor().getUid());
                }
                if (videoItemBean.getVideo() != null) {
                    hashMap.put("video_duration", videoItemBean.getVideo().getVideoDuration());
                    hashMap.put("video_title", videoItemBean.getVideo().getVideoTitle());
                    hashMap.put("video_width", videoItemBean.getVideo().getVideoWidth());
                    hashMap.put("video_height", videoItemBean.getVideo().getVideoHeight());
                    hashMap.put("video_size", videoItemBean.getVideo().getVideoSize());
                    hashMap.put("video_id", videoItemBean.getVideo().getVideoId());
                    hashMap.put("privacy", videoItemBean.getVideo().getIsPrivacy());
                    List<VideoTagBean> videoTags = videoItemBean.getVideo().getVideoTags();
                    // Each tag id is followed by a comma, so tags 12 and 34 give "12,34,". Null
                    // tags are skipped, and tag_id is left out when nothing was appended.
                    StringBuilder sb = new StringBuilder();
                    if (!RecordUtils.isCollectionEmpty((Collection) videoTags)) {
                        for (VideoTagBean videoTagBean : videoTags) {
                            if (videoTagBean != null) {
                                sb.append(videoTagBean.getTagId() + ",");
                            }
                        }
                    }
                    if (!StringUtils.isEmpty((CharSequence) sb.toString())) {
                        hashMap.put("tag_id", sb.toString());
                    }
                }
                if (onRecordVideoPublishAction.mPublishLogBean != null) {
                    // fromType is mapped through RecordUtils.mapRequestCodeToType and stored as
                    // text. music_id is added only when non-empty, while extraInfo is always
                    // added.
                    hashMap.put("video_type", String.valueOf(RecordUtils.mapRequestCodeToType(onRecordVideoPublishAction.mPublishLogBean.fromType)));
                    if (!StringUtils.isEmpty((CharSequence) onRecordVideoPublishAction.mPublishLogBean.musicId)) {
                        hashMap.put("music_id", onRecordVideoPublishAction.mPublishLogBean.musicId);
                    }
                    hashMap.put("extraInfo", onRecordVideoPublishAction.mPublishLogBean.getExtraInfo());
                }
                // The enriched event needs the PublishLogBean for its upload id, so without one
                // nothing is logged even on success.
                if (onRecordVideoPublishAction.mPublishLogBean != null) {
                    sendPublishEndEventWithExtras(onRecordVideoPublishAction.mPublishLogBean, hashMap);
                }
                return;
            }
        }
        if (!(onRecordVideoPublishAction == null || onRecordVideoPublishAction.mPublishLogBean == null)) {
            sendPublishEndEvent(onRecordVideoPublishAction.mPublishLogBean);
        }
    }

    private void sendPublishEndEvent(PublishLogBean publishLogBean) {
        if (!PatchProxy.proxy(new Object[]{publishLogBean}, this, changeQuickRedirect, false, 3668, new Class[]{PublishLogBean.class}, Void.TYPE).isSupported) {
            sendPublishEvent("end", publishLogBean, null);
        }
    }

    private void sendPublishEndEventWithExtras(PublishLogBean publishLogBean, Map<String, String> publishEventExtras) {
        if (!PatchProxy.proxy(new Object[]{publishLogBean, publishEventExtras}, this, changeQuickRedirect, false, 3669, new Class[]{PublishLogBean.class, Map.class}, Void.TYPE).isSupported) {
            sendPublishEvent("end", publishLogBean, publishEventExtras);
        }
    }

    private void sendPublishStartEvent(PublishLogBean publishLogBean) {
        if (!PatchProxy.proxy(new Object[]{publishLogBean}, this, changeQuickRedirect, false, 3670, new Class[]{PublishLogBean.class}, Void.TYPE).isSupported) {
            sendPublishEvent("start", publishLogBean, null);
        }
    }

    /**
     * Common path for start and end events; publishLogBean must be non-null, which each caller
     * checks. It records the current time in milliseconds as text and the upload id as uuid. It
     * then passes "publish" and the upload id, along with the extras, to LogReportHelper.
     */
    private void sendPublishEvent(String actionType, PublishLogBean publishLogBean, Map<String, String> publishEventExtras) {
        if (!PatchProxy.proxy(new Object[]{actionType, publishLogBean, publishEventExtras}, this, changeQuickRedirect, false, 3671, new Class[]{String.class, PublishLogBean.class, Map.class}, Void.TYPE).isSupported) {
            Map<String, Object> extras = new HashMap();
            extras.put("time_stamp", String.valueOf(System.currentTimeMillis()));
            extras.put("uuid", publishLogBean.uploadId);
            if (publishEventExtras != null) {
                // Caller extras are merged last, so they override the base keys on collision; for
                // example, a "uuid" entry would replace the upload id.
                extras.putAll(publishEventExtras);
            }
            LogReportHelper.reportCustomEvent(actionType, null, null, "publish", publishLogBean.uploadId, extras);
        }
    }

}
