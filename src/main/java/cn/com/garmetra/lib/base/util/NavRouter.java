/*
 * Centralizes app navigation: static methods turn plain arguments or string maps into route builds
 * on the shared Navigator, putting each value under the extra key the target page reads. The
 * capture flows (record, slide, upload) first check that the Activity is present, and the record
 * and slide entries also require a login through ensureLoggedIn. They then show a permission
 * dialog whose onFinish callback calls the matching go helper that does the real navigation. The
 * only shared state is the static userService handle: ensureLoggedIn and sendFollowUser read it,
 * and sendFollowUser fetches it again when it is null. Web-backed pages get a fixed link and
 * pageId pair next to their parameters, and a few targets are started with plain Intents instead
 * of routes.
 */
package cn.com.garmetra.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.base.action.on.OnFollowUserAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.PublishUploadState;
import cn.com.garmetra.lib.base.bean.ReportParamBean;
import cn.com.garmetra.lib.base.bean.on.OnFollowBean;
import cn.com.garmetra.lib.base.hybrid.fragment.HybridDialogFragment;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.config.ThirdPartyConfig;

import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.permission.PermissionCallback;
import com.sn.lib.permission.PermissionItem;
import com.sn.lib.permission.PermissionRequest;
import com.sn.lib.share.ShareActivity;
import com.sn.lib.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 跳转管理器
 * 集中管理 跳转逻辑
 */
public class NavRouter {

    /**
     * Used as the log tag and, in sendFollowUser, as the sender identity on both the dispatched
     * follow action and the service call, so changing it changes the origin those receivers see.
     * It is public and not final, so other code can reassign it.
     */
    public static String TAG = "RouterManager";

    /**
     * Looked up once when the class is initialized and may be null if the user service is not
     * registered by then. ensureLoggedIn treats null as logged out, while sendFollowUser looks it
     * up again before use.
     */
    static IUserService userService = Navigator.getInstance().getService(IUserService.class);

    /**
     * Entry to the camera recording flow. It returns at once when activity is null or the user is
     * not logged in; in the second case ensureLoggedIn has already opened the login page.
     * Otherwise it asks for camera, microphone and storage permissions and opens the recorder only
     * from onFinish. The arguments run topicId before topicName, which differs from
     * goUploadVideoPage.
     */
    public static void goRecordPage(final Activity activity,
                             final String musicId, final String musicPath, final String musicCoverUrl,
                             final String musicName, final String videoTagId, final String topicId, final String topicName, final String isRecordSameStyle) {
        Log.i(TAG, "goRecordPage  musicId== " + musicId);
        // The order of the checks matters: with a null activity the || stops before
        // ensureLoggedIn, so no login page is opened for that case.
        if (activity == null || !ensureLoggedIn()) {
            Log.i(TAG, "goRecordPage activity is null or is not login");
            return;
        } else {
            // Each item pairs a manifest permission with the label and icon the dialog shows for
            // it. Recording asks for all three at once.
            List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem("android.permission.CAMERA", activity.getString(R.string.permission_camera), R.drawable.ic_permission_camera));
            permissionItems.add(new PermissionItem("android.permission.RECORD_AUDIO", activity.getString(R.string.permission_microphone), R.drawable.ic_permission_micro_phone));
            permissionItems.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", activity.getString(R.string.permission_write_external), R.drawable.ic_permission_storage));
            PermissionRequest mange = PermissionRequest.create(activity);
            mange.title(activity.getString(R.string.permission_dialog_title))
                    .permissions(permissionItems)
                    .message(activity.getString(R.string.permission_dialog_msg))
                    .animStyle(R.style.PermissionAnimScale)
                    .style(R.style.PermissionDefaultBlueStyle)
                    .checkMultiPermission(new PermissionCallback() {
                        // Closing the dialog only logs, so the recorder is not opened on this path
                        // and the caller gets no signal.
                        @Override
                        public void onClose(String type) {
                            Log.i(TAG, "onClose");
                        }

                        // The only callback that moves on. It forwards the captured arguments to
                        // goRecordWithParams, which navigates without the activity, so no custom
                        // transition is requested.
                        @Override
                        public void onFinish() {
                            Log.i(TAG, "onFinish");
                            goRecordWithParams(musicId, musicPath, musicCoverUrl, musicName, videoTagId, topicId, topicName, isRecordSameStyle);
                        }

                        // Per-permission deny and grant results are only logged. They never change
                        // what happens next.
                        @Override
                        public void onDeny(String permission, int position) {
                            Log.i(TAG, "onDeny");

                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            Log.i(TAG, "onGuarantee");
                        }

                    });
        }
    }

    /**
     * Slideshow entry with the same guard as goRecordPage: a null activity or no login ends the
     * call. Only storage permission is requested, and onFinish opens the album picker through
     * goAlbumSelect with the activity, so its slide-in transition applies.
     */
    public static void goSlidePage(final Activity activity,
                            final String musicId, final String musicPath, final String musicCoverUrl,
                            final String musicName, final String videoTagId, final String topicId, final String topicName) {
        Log.i(TAG, "goSlidePage  musicId== " + musicId);
        if (activity == null || !ensureLoggedIn()) {
            Log.i(TAG, "goSlidePage activity is null");
            return;
        } else {
            // A single storage item. Camera and microphone are not requested on this path.
            List<PermissionItem> permissionItems = new ArrayList<>();
            permissionItems.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", activity.getString(R.string.permission_write_external), R.drawable.ic_permission_storage));
            PermissionRequest mange = PermissionRequest.create(activity);
            mange.title(activity.getString(R.string.permission_dialog_title))
                    .permissions(permissionItems)
                    .message(activity.getString(R.string.permission_dialog_msg))
                    .animStyle(R.style.PermissionAnimScale)
                    .style(R.style.PermissionDefaultBlueStyle)
                    .checkMultiPermission(new PermissionCallback() {
                        @Override
                        public void onClose(String type) {
                            Log.i(TAG, "onClose");
                        }

                        // Passes the captured activity so the album route starts from it with the
                        // enter and exit animations.
                        @Override
                        public void onFinish() {
                            Log.i(TAG, "onFinish");
                            goAlbumSelect(activity, musicId, musicPath, musicCoverUrl, musicName, videoTagId, topicId, topicName);
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            Log.i(TAG, "onDeny");
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            Log.i(TAG, "onGuarantee");
                        }

                    });
        }
    }

    /**
     * Entry to the upload flow for existing videos. Unlike the record and slide entries it checks
     * only that activity is non-null, not login. Its own parameters put topicName before topicId,
     * and onFinish reorders them to match goUploadVideoPermissionChecked, whose signature starts
     * with videoTagId. Every argument is a String, so a swapped position still compiles.
     */
    public static void goUploadVideoPage(final Activity activity, final String musicId, final String musicPath, final String musicCoverUrl,
                                  final String musicName, final String videoTagId, final String topicName, final String topicId, final String isRecordSameStyle) {
        if (activity == null) {
            Log.i(TAG, "goUploadVideoPage activity is null");
            return;
        } else {
            List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", activity.getString(R.string.permission_write_external), R.drawable.ic_permission_storage));
            PermissionRequest mange = PermissionRequest.create(activity);
            mange.title(activity.getString(R.string.permission_dialog_title))
                    .permissions(permissionItems)
                    .message(activity.getString(R.string.permission_dialog_msg))
                    .animStyle(R.style.PermissionAnimScale)
                    .style(R.style.PermissionDefaultBlueStyle)
                    .checkMultiPermission(new PermissionCallback() {
                        @Override
                        public void onClose(String permission) {
                            Log.i(TAG, "onClose");
                        }

                        // Forwards to goUploadVideoPermissionChecked, which opens the album route
                        // in mode 2 with every music, topic and same-style extra.
                        @Override
                        public void onFinish() {
                            Log.i(TAG, "onFinish");
                            goUploadVideoPermissionChecked(activity, videoTagId, topicName, topicId, musicId, musicPath, musicCoverUrl, musicName, isRecordSameStyle);
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            Log.i(TAG, "onDeny");
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            Log.i(TAG, "onGuarantee");
                        }

                    });
        }
    }

    /**
     * Map-driven variant of the upload entry. Only the "tagId" entry is read, and it is captured
     * before the dialog so onFinish can pass it to goUploadVideoWithTag. tag must be non-null when
     * activity is non-null, and a missing key sends a null tag id.
     */
    public static void goUploadVideoWithTagMap(final Activity activity,final Map<String, String> tag) {
        if (activity == null) {
            Log.i(TAG, "goUploadVideoPage activity is null");
            return;
        } else {
            final String videoTagId = tag.get("tagId");
            List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", activity.getString(R.string.permission_write_external), R.drawable.ic_permission_storage));
            PermissionRequest mange = PermissionRequest.create(activity);
            mange.title(activity.getString(R.string.permission_dialog_title))
                    .permissions(permissionItems)
                    .message(activity.getString(R.string.permission_dialog_msg))
                    .animStyle(R.style.PermissionAnimScale)
                    .style(R.style.PermissionDefaultBlueStyle)
                    .checkMultiPermission(new PermissionCallback() {
                        @Override
                        public void onClose(String permission) {
                            Log.i(TAG, "onClose");
                        }

                        @Override
                        public void onFinish() {
                            Log.i(TAG, "onFinish");
                            goUploadVideoWithTag(activity, videoTagId);
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            Log.i(TAG, "onDeny");
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            Log.i(TAG, "onGuarantee");
                        }

                    });
        }
    }

    // 进入到我的草稿箱
    public static void goDraftBox() {
        // While an upload is in progress the draft box is not opened and the call returns
        // silently, so callers get no feedback that nothing happened.
        boolean isPblishing = PublishUploadState.checkIsUploading();
        if (isPblishing) {
            return;
        }
        Navigator.getInstance().build("/record/draftBox").navigation();
    }

    /**
     * Reads "authUid" and "action" from params, and absent keys pass on as null. Two steps run in
     * order: an OnFollowUserAction is dispatched through ServiceRegistry with isFromNet set to
     * "0", then the user service's followUser is called with the same sender, uid and action.
     */
    public static void sendFollowUser(Map<String, String> params) {
        String authUid = params.get("authUid");
        String action = params.get("action");
        Log.i(TAG, "sendFollowUser authUid= " + authUid + " action= " + action);

        OnFollowBean bean = new OnFollowBean();
        bean.setAuthUid(authUid);
        bean.setAction(action);
        bean.setIsFromNet("0");
        // String.valueOf turns a null TAG into the text "null" instead of throwing, so the sender
        // string is never null.
        String who = String.valueOf(TAG);
        OnFollowUserAction action1 = new OnFollowUserAction(who, bean);
        ServiceRegistry.getInstance().dispatch(action1);
        // Looks the service up again in case it was not registered when the static field was
        // initialized. If it is still null the followUser call is skipped, but the action
        // dispatched above has already gone out.
        if (userService == null) {
            userService = Navigator.getInstance().getService(IUserService.class);
        }
        if (userService != null) {
            userService.followUser(who, authUid, action);
        }
    }

    // 未登录时跳转到登录页
    public static boolean ensureLoggedIn() {
        // Returns true only when a user service exists and reports a login. In every other case,
        // including a null service, it opens the login page as a side effect and returns false.
        // Callers therefore just return on false and show nothing of their own.
        boolean ret;
        if (userService != null && userService.isLogin()) {
            ret = true;
        } else {
            NavRouter.goLogin();
            ret = false;
        }
        return ret;
    }

    /**
     * Opens the content editor with the music fields. The path is read from the "filePath" key but
     * sent as KEY_MUSIC_PATH, so the map key and the extra name differ.
     */
    public static void goRecordContentEdit(final Map<String, String> params) {
        String musicId = params.get("musicId");
        String musicPath = params.get("filePath");
        String musicCoverUrl = params.get("musicCoverUrl");
        String musicName = params.get("musicName");
        Log.i(TAG, "goRecordPermissionChecked musicId==" + musicId);
        Navigator.getInstance().build("/record/contentEdit")
                .withString("KEY_MUSIC_ID", musicId)
                .withString("KEY_MUSIC_PATH", musicPath)
                .withString("KEY_MUSIC_COVER_URL", musicCoverUrl)
                .withString("KEY_MUSIC_NAME", musicName)
                .navigation();
    }


    /**
     * Web-backed label editor on the shared profile-related route. The fixed link and pageId pick
     * the page, while authUid and title come from params.
     */
    public static void goProfileEditLabel(final Map<String, String> params) {
        String authUid = params.get("authUid");
        String title = params.get("title");
        Log.i(TAG, "goHBProfileEdit  ");
        Navigator.getInstance().build("/user/profileRelated.pg")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_profile/editLabel/")
                .withString("pageId", "biubiu_profile/editLabel")
                .withString("authUid", authUid)
                .withString("title", title)
                .navigation();
    }

    public static void goSetting() {
        Navigator.getInstance().build("/user/setting.pg").navigation();
    }

    /**
     * Passes seven string extras from params plus webHash as web_hash. webHash is unboxed for
     * withInt, so it must not be null. Map keys that are missing become null extras.
     */
    public static void goVideoPlay(final Integer webHash, final Map<String, String> params) {
        String position = params.get("position");
        String id = params.get("id");
        String type = params.get("type");
        String commentId = params.get("commentId");
        String commentMid = params.get("commentMid");
        String authUid = params.get("authUid");
        String topicSortType = params.get("topicSortType");
        Log.i(TAG, "goVideoPlay position== " + position + " commentId= " + commentId);
        Navigator.getInstance().build("/play/video.pg")
                .withString("position", position)
                .withString("id", id)
                .withString("type", type)
                .withInt("web_hash", webHash)
                .withString("topicSortType", topicSortType)
                .withString("commentMid", commentMid)
                .withString("commentId", commentId)
                .withString("authUid", authUid)
                .navigation();
    }

    /**
     * Shares the /user/profileRelated.pg route with goProfileEditLabel and goProfileAllLabel, and
     * only the link and pageId pair tells these pages apart, so the two strings must stay matched.
     * The six arguments are forwarded unchanged.
     */
    public static void goProfileInteract(final String interactType, final String authUid, final String videoId, final String title, final String praiseCount, final String labelId) {

        Log.i(TAG, "goHBProfileInteract  interactType== " + interactType + " authUid= " + authUid + " videoId= " + videoId);
        Navigator.getInstance().build("/user/profileRelated.pg")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_profile/interact/")
                .withString("pageId", "biubiu_profile/interact")
                .withString("interactType", interactType)
                .withString("authUid", authUid)
                .withString("videoId", videoId)
                .withString("title", title)
                .withString("praiseCount", praiseCount)
                .withString("labelId", labelId)
                .navigation();
    }

    /**
     * Native profile editor. The authUid from params is sent under the extra name uid, not
     * authUid, so the target reads it as uid.
     */
    public static void goProfileEdit(final Map<String, String> params) {
        String authUid = params.get("authUid");
        String nickname = params.get("nickname");
        String avatar = params.get("avatar");

        Log.i(TAG, "goHBProfileEdit");
        Navigator.getInstance().build("/user/edit.pg")
                .withString("uid", authUid)
                .withString("nickname", nickname)
                .withString("avatar", avatar)
                .navigation();
    }

    public static void goProfileAllLabel(final Map<String, String> params) {
        String authUid = params.get("authUid");
        String title = params.get("title");
        Log.i(TAG, "goHBProfileAllLabel");
        Navigator.getInstance().build("/user/profileRelated.pg")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_profile/allLabel/")
                .withString("pageId", "biubiu_profile/allLabel")
                .withString("authUid", authUid)
                .withString("title", title)
                .navigation();
    }

    /**
     * Mentions list on its own route, but it still carries a web link and pageId like the profile
     * pages.
     */
    public static void goProfileAt(final Map<String, String> params) {
        String authUid = params.get("authUid");
        String title = params.get("title");

        Log.i(TAG, "goHBProfileAt");
        Navigator.getInstance().build("/user/profileAt.pg")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_message/mention/")
                .withString("pageId", "biubiu_message/mention")
                .withString("authUid", authUid)
                .withString("title", title)
                .navigation();
    }

    /**
     * Profile home for the given user. userType and title pass through as strings without checks.
     */
    public static void goProfileIndex(final String authUid, final String userType, final String title) {
        Log.i(TAG, "goHBProfileIndex authUid= " + authUid + " userType=" + userType);
        Navigator.getInstance().build("/user/profileIndex.pg")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_profile/index/")
                .withString("pageId", "biubiu_profile/index")
                .withString("authUid", authUid)
                .withString("userType", userType)
                .withString("title", title)
                .navigation();
    }

    /**
     * Opens the album picker in mode 1, the value only this slide path sends, while both upload
     * helpers send 2. It starts from activity so the down-to-up enter and up-to-down exit
     * animations apply. activity is not null-checked here, and goSlidePage checks it before
     * calling.
     */
    public static void goAlbumSelect(final Activity activity, final String musicId, final String musicPath, final String musicCoverUrl,
                              final String musicName, final String videoTagId, final String topicId, final String topicName) {
        Log.i(TAG, "goSlidePermissionChecked musicId== " + musicId);
        Navigator.getInstance().build("/record/albumActivity")
                .withInt("KEY_TYPE_ALBUM", 1)
                .withString("KEY_MUSIC_ID", musicId)
                .withString("KEY_MUSIC_PATH", musicPath)
                .withString("KEY_MUSIC_COVER_URL", musicCoverUrl)
                .withString("KEY_MUSIC_NAME", musicName)
                .withString("KEY_VIDEO_TAG_ID", videoTagId)
                .withString("topicId", topicId)
                .withString("topicName", topicName)
                .withTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate)
                .navigation(activity);
    }

    /**
     * Reads classifyId, fromPage and type from params and forwards them, with the fixed link and
     * pageId, to the music list.
     */
    public static void goMusicList(final Map<String, String> params) {
        String classifyId = params.get("classifyId");
        String fromPage = params.get("fromPage");
        String type = params.get("type");
        Log.i(TAG, "goMusicList  classifyId== " + classifyId + " fromPage=" + fromPage + " type=" + type);
        Navigator.getInstance().build("/music/list.pg")
                .withString("link", "http://wap-front.dev.example/marauder/musicList/")
                .withString("pageId", "biubiu_music/musicList")
                .withString("fromPage", fromPage)
                .withString("type", type)
                .withString("classifyId", classifyId)
                .navigation();
    }


    /**
     * All four arguments go through unchanged. musicId is the one that picks which detail page
     * opens.
     */
    public static void goMusicDetail(final String musicId, final String fromPage, final String type, final String authUid) {
        Log.i(TAG, "goMusicDetail musicId== " + musicId + " fromPage=" + fromPage + " type=" + type);
        Navigator.getInstance().build("/music/detail.pg")
                .withString("link", "http://wap-front.dev.example/marauder/musicDetail/")
                .withString("pageId", "biubiu_music/musicDetail")
                .withString("fromPage", fromPage)
                .withString("type", type)
                .withString("authUid", authUid)
                .withString("musicId", musicId)
                .navigation();
    }

    /**
     * Called from goUploadVideoPage once the dialog finishes. It opens the album picker in mode 2
     * with topic, tag and music extras plus the same-style flag, started from activity with the
     * transitions.
     */
    public static void goUploadVideoPermissionChecked(final Activity activity, final String videoTagId, final String topicName,
                                               final String topicId, final String musicId, final String musicPath,
                                               final String musicCoverUrl, final String musicName, final String isRecordSameStyle) {
        Log.i(TAG, "goUploadVideoPermisssionChecked");
        Navigator.getInstance().build("/record/albumActivity")
                .withInt("KEY_TYPE_ALBUM", 2)
                .withTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate)
                .withString("topicId", topicId)
                .withString("topicName", topicName)
                .withString("KEY_VIDEO_TAG_ID", videoTagId)
                .withString("KEY_MUSIC_ID", musicId)
                .withString("KEY_MUSIC_PATH", musicPath)
                .withString("KEY_MUSIC_COVER_URL", musicCoverUrl)
                .withString("KEY_MUSIC_NAME", musicName)
                .withString("KEY_IS_RECORD_SAME_STYLE", isRecordSameStyle)
                .navigation(activity);
    }

    /**
     * Shorter mode-2 album launch that carries only the tag id. goUploadVideoWithTagMap uses it
     * after its permission dialog.
     */
    public static void goUploadVideoWithTag(final Activity activity, final String videoTagId) {
        Log.i(TAG, "goUploadVideoPermisssionChecked");
        Navigator.getInstance().build("/record/albumActivity")
                .withInt("KEY_TYPE_ALBUM", 2)
                .withTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate)
                .withString("KEY_VIDEO_TAG_ID", videoTagId)
                .navigation(activity);
    }

    /**
     * Opens the recorder with music, tag, topic and same-style extras. navigation() is called
     * without a context, so unlike the album routes no transition is requested.
     */
    public static void goRecordWithParams(final String musicId, final String musicPath, final String musicCoverUrl, final String musicName, final String videoTagId, final String topicId,
                                            final String topicName, final String isRecordSameStyle) {
        Log.i(TAG, "goRecordPermissionChecked musicId==" + musicId);
        Navigator.getInstance().build("/record/pg")
                .withString("KEY_MUSIC_ID", musicId)
                .withString("KEY_MUSIC_PATH", musicPath)
                .withString("KEY_MUSIC_COVER_URL", musicCoverUrl)
                .withString("KEY_MUSIC_NAME", musicName)
                .withString("KEY_VIDEO_TAG_ID", videoTagId)
                .withString("topicId", topicId)
                .withString("topicName", topicName)
                .withString("KEY_IS_RECORD_SAME_STYLE", isRecordSameStyle)
                .navigation();
    }

    // 主页面初始化播放页面
    public static void goHomePlay(final boolean isShowVideo) {
        // The flag goes as a typed boolean extra, KEY_IS_SHOW_VIDEO, not as a string like most
        // values here.
        Navigator.getInstance().build("/homepage/play.pg")
                .withBoolean("KEY_IS_SHOW_VIDEO", isShowVideo)
                .navigation();
    }

    // 跳转到三方分享页面
    public static void shareToOthers(final String title, final String docUrl, final String imageUrl, final String description) {
        // Uses a plain Intent to the share screen instead of a route. The start goes through
        // AppContext rather than a caller's Activity, and the new-task flag lets the screen open
        // in that case.
        Intent intentShare = new Intent(AppContext.getContext(), ShareActivity.class);
        intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentShare.putExtra("share_title", title);
        intentShare.putExtra("share_doc_url", docUrl);
        intentShare.putExtra("share_image_url", imageUrl);
        intentShare.putExtra("share_description", description);
        AppContext.getInstance().startActivity(intentShare);
    }

    // 跳转到视频分享面板
    public static void goShareVideo(final String shareTitle, final String shareImageUrl, final String shareDocUrl, final String shareDescription, final String shareVideoId, boolean isCurrentUser, final String shareTagId, boolean isPrivacy, final String shareVideoStatus) {
        // Video share panel. Besides the text and URL strings it sends the privacy and
        // current-user flags as typed booleans.
        Navigator.getInstance().build("/play/share.pg")
                .withString("share_title", shareTitle)
                .withString("share_image_url", shareImageUrl)
                .withString("share_doc_url", shareDocUrl)
                .withString("share_description", shareDescription)
                .withString("share_video_id", shareVideoId)
                .withString("share_tag_id", shareTagId)
                .withString("share_video_status", shareVideoStatus)
                .withBoolean("share_is_privacy", isPrivacy)
                .withBoolean("share_is_current_user", isCurrentUser)
                .navigation();
    }

    // 跳转到音乐分享面板
    public static void goShareMusic(final String shareTitle, final String shareDocUrl, final String shareImageUrl, final String shareDescription, final String shareMusicId,
                              boolean isOwner, final String shareTagId) {
        // The signature takes docUrl before imageUrl while the extras are put in the other order.
        // Each extra is keyed by name, so only argument positions at call sites need care.
        Navigator.getInstance().build("/music/share.pg")
                .withString("share_title", shareTitle)
                .withString("share_image_url", shareImageUrl)
                .withString("share_doc_url", shareDocUrl)
                .withString("share_description", shareDescription)
                .withString("share_music_id", shareMusicId)
                .withString("share_tag_id", shareTagId)
                .withBoolean("share_is_owner", isOwner)
                .navigation();
    }

    public static void goMusicHome(final String fromPage, final String type, final String defaultTab, final String postMusicId) {

        // Requires a login first. When logged out, ensureLoggedIn has already opened the login
        // page and nothing else happens here.
        if (!ensureLoggedIn()) {
            return;
        }
        Navigator.getInstance().build("/music/home.pg")
                .withString("link", "http://wap-front.dev.example/marauder/musicHome/")
                .withString("pageId", "biubiu_music/musicHome")
                .withString("fromPage", fromPage)
                .withString("type", type)
                .withString("defaultTab", defaultTab)
                .withString("postMusicId", postMusicId)
                .navigation();
    }

    public static void goLogin() {
        Navigator.getInstance().build("/login/login.pg").navigation();
    }

    public static void goMusicUpload(final String musicFrom) {
        Navigator.getInstance().build("/music/upload.pg")
                .withString("musicFrom", musicFrom)
                .navigation();
    }

    /**
     * Opens a routed container and passes HybridDialogFragment's class name under
     * FRAGMENT_NAME_KEY so the target knows which fragment to host. It starts from the given
     * context, and the remaining five strings go through unchanged.
     */
    public static void goHybridDialog(final Context context, final String path, final String preFetchUrl, final String display, final String message, final String onlinePath) {
        Navigator.getInstance().build("/common/hybridDialog.pg")
                .withString("path", path)
                .withString("preFetchUrl", preFetchUrl)
                .withString("display", display)
                .withString("message", message)
                .withString("onlinePath", onlinePath)
                .withString("FRAGMENT_NAME_KEY", HybridDialogFragment.class.getName())
                .navigation(context);
    }


    /**
     * Size and duration are sent as long extras. Every other value is a string.
     */
    public static void goMusicEdit(final String musicTitle, final String musicPath, final String musicAuthor, final long musicSize, final long musicDuration, final String musicFrom) {
        Navigator.getInstance().build("/music/music/edit.pg")
                .withString("musicTitle", musicTitle)
                .withString("musicPath", musicPath)
                .withString("musicAuthor", musicAuthor)
                .withLong("musicSize", musicSize)
                .withLong("musicDuration", musicDuration)
                .withString("musicFrom", musicFrom)
                .navigation();
    }

    /**
     * Parses the JSON array in "urls" and the integer in "index" inside one try block. If the
     * index is missing or not a number, Integer.valueOf throws after urls is already set, so the
     * browser still opens at index 0. For example, urls ["a","b"] with index "x" opens at 0. A
     * failed parse, or a result that is not an ArrayList, throws before the assignment and leaves
     * urls null, so nothing opens.
     */
    public static void goImageBrowser(final Map<String, String> params) {
        ArrayList<String> urls = null;
        int index = 0;
        try {
            urls = (ArrayList<String>) GsonUtils.fromJsonList(params.get("urls"), String.class);
            String indexString = params.get("index");
            index = Integer.valueOf(indexString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty list ends the call, so the browser never receives an empty list.
        if (urls == null || urls.isEmpty()) return;
        Navigator.getInstance().build("/common/imageBrowser.pg")
                .withInt("index", index)
                .withSerializable("list", urls)
                .navigation();
    }

    /**
     * Same parsing and fallbacks as goImageBrowser; only the route differs.
     */
    public static void goChatImageBrowser(final Map<String, String> params) {
        ArrayList<String> urls = null;
        int index = 0;
        try {
            urls = (ArrayList<String>) GsonUtils.fromJsonList(params.get("urls"), String.class);
            String indexString = params.get("index");
            index = Integer.valueOf(indexString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (urls == null || urls.isEmpty()) return;
        Navigator.getInstance().build("/common/chatImageBrowser.pg")
                .withInt("index", index)
                .withSerializable("list", urls)
                .navigation();
    }

    /**
     * should_hide_tab is "0" only when type is exactly "0", and any other value, including null,
     * gives "1". Calling equals on the constant keeps a null type from throwing.
     */
    public static void goSearch(final String type, final String fromPage, final String fromPageType) {
        Navigator.getInstance().build("/search/activity_show")
                .withString("type", type)
                .withString("fromPage", fromPage)
                .withString("fromPageType", fromPageType)
                .withString("should_hide_tab", "0".equals(type) ? "0" : "1")
                .navigation();
    }

    public static void goVideoTag(final String fromPage, final String tagName, final String tagId) {
        Navigator.getInstance().build("/common/videoTag.pg")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_profile/videoGetTogether/")
                .withString("pageId", "biubiu_profile/videoGetTogether")
                .withString("fromPage", fromPage)
                .withString("tagName", tagName)
                .withString("tagId", tagId)
                .navigation();
    }

    /**
     * Packs reportType and reportContent into a ReportParamBean and sends it as one JSON string in
     * the message extra, so the report page gets both values in a single field.
     */
    public static void goReport(final String title, final String reportType, final String reportContent) {
        ReportParamBean bean = new ReportParamBean(reportType, reportContent);

        Navigator.getInstance().build("/user/report.pg")
                .withString("link", "http://wap-front.dev.example/marauder/report/index.html")
                .withString("pageId", "biubiu_comment/report")
                .withString("title", title)
                .withString("message", GsonUtils.toJson(bean))
                .navigation();
    }

    // 通知-私信
    public static void goMessageDetail(final String fromPage, final String commentNumber, final String likeNumber, final String fanNumber, final String mentionNumber, final String authUid) {
        // Every count is forwarded as the string given, without parsing or range checks.
        Navigator.getInstance().build("/message/detail")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_message/message/")
                .withString("pageId", "biubiu_message/message")
                .withString("fromPage", fromPage)
                .withString("commentNumber", commentNumber)
                .withString("likeNumber", likeNumber)
                .withString("fanNumber", fanNumber)
                .withString("mentionNumber", mentionNumber)
                .withString("authUid", authUid)
                .navigation();
    }

    // 通知-评论列表
    public static void goCommentDetail(final Map<String, String> params) {
        // Only fromPage and authUid are read from params. Other keys are ignored.
        String fromPage = params.get("fromPage");
        String authUid = params.get("authUid");

        Navigator.getInstance().build("/message/comment/detail")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_message/comment/")
                .withString("pageId", "biubiu_message/comment")
                .withString("fromPage", fromPage)
                .withString("authUid", authUid)
                .navigation();
    }

    /**
     * The request code goes with the activity so the caller can match any result returned for this
     * launch.
     */
    public static void goAssignUser(final Activity activity, final String userId, final int requestCode) {
        Navigator.getInstance().build("/record/assignSomeOne")
                .withString("userId", userId)
                .navigation(activity, requestCode);
    }

    public static void goAssignTopic(final String fromPage, final String topicName, final String topicId) {
        Navigator.getInstance().build("/record/assignTopic")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_topic/topicGetTogether/")
                .withString("pageId", "biubiu_topic/topicGetTogether")
                .withString("fromPage", fromPage)
                .withString("topicId", topicId)
                .withString("topicName", topicName)
                .navigation();
    }

    /**
     * Reads fromPage, tuid, authUid and tNickName from params and passes them on unchanged.
     * Missing keys become null extras.
     */
    public static void goChat(final Map<String, String> params) {
        String fromPage = params.get("fromPage");
        String tuid = params.get("tuid");
        String authUid = params.get("authUid");
        String tNickName = params.get("tNickName");
        Navigator.getInstance().build("/message/chat")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_message/chat/")
                .withString("pageId", "biubiu_message/chat")
                .withString("fromPage", fromPage)
                .withString("authUid", authUid)
                .withString("tuid", tuid)
                .withString("tNickName", tNickName)
                .navigation();
    }

    /**
     * Opens the home screen with is_finish set to false.
     */
    public static void goHome(Context ct) {
        goHomeActivity(ct, false);
    }

    /**
     * Starts home with an implicit Intent whose action is the configured package name plus
     * ".HomeActivity". For a package name p.q the action is p.q.HomeActivity. A null context makes
     * the call a no-op, and the finish flag goes as the is_finish extra.
     */
    public static void goHomeActivity(Context ctx, boolean finish) {
        if (ctx == null) return;
        StringBuilder builder = new StringBuilder(ThirdPartyConfig.packageName);
        builder.append(".").append("HomeActivity");
        Intent intent = new Intent(builder.toString());
        intent.putExtra("is_finish", finish);
        ctx.startActivity(intent);
    }

    // 打开内置浏览器
    public static void goInnerBrowser(final String url, final String title) {
        // url and title go through unchanged; the route itself does not check the url.
        Navigator.getInstance().build("/common/innerBrowser.pg")
                .withString("url", url)
                .withString("title", title)
                .navigation();
    }
}
