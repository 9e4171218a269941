package cn.com.garmetra.module.play.presenter;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.garmetra.lib.base.action.on.OnAttentionRefreshAction;
import cn.com.garmetra.lib.base.action.on.OnGetNoticeCountAction;
import cn.com.garmetra.lib.base.action.on.OnInsertPublishVideoAction;
import cn.com.garmetra.lib.base.action.on.OnNoticeNewAction;
import cn.com.garmetra.lib.base.action.on.OnRecordVideoPublishAction;
import cn.com.garmetra.lib.base.action.on.OnUserLogoutAction;
import cn.com.garmetra.lib.base.action.on.OnVideoUploadAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.feed.NoticeCountBean;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.on.OnNoticeNewBean;
import cn.com.garmetra.lib.base.bean.record.PublishCallbackBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IPlayService;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.service.listener.IDraftService;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.contract.PlayView;

import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for the play screen. It keeps the latest unread count per notice group as strings, and
 * turns upload, publish, notice and logout events from the bus into view calls.
 */
public class PlayPresenter extends BaseBiuBiuPresenter<PlayView> {
    /**
     * These counts stay null until a successful notice-count event carries their group. They are
     * stored as received and never parsed.
     */
    public String commentNum;
    public String praiseNum;
    public String fansNum;
    public String chatNum;
    public String tagPraiseNum;
    public String tagAtNum;

    private IUserService userService;
    private IPlayService playService;
    private IDraftService draftService;
    private ISystemService systemService;

    /**
     * Bound to the thread that constructs the presenter. onDestroy empties its queue so the
     * delayed insert action cannot run after teardown.
     */
    private Handler handler = new Handler();


    @Override
    public void attachView(PlayView playView) {
        super.attachView(playView);
        // Services are fetched only here. The request and query methods below need attachView to
        // have run first.
        userService = getService(IUserService.class);
        draftService = getService(IDraftService.class);
        playService = getService(IPlayService.class);
        systemService = getService(ISystemService.class);
    }

    public void fetchNewNoticeCount() {
        userService.fetchNewNoticeCount(getRequestTag());
    }

    public void requestNoticeCount() {
        systemService.fetchNoticeCounts(getRequestTag());
    }

    public void initData() {
        fetchNewNoticeCount();
        requestNoticeCount();
    }

    public boolean hasAttention() {
        // A nonzero attention count alone is not enough; it only counts while logged in.
        return userService.getFollowCount() > 0 && userService.isLogin();
    }

    public String getLoginUserId() {
        // Null when logged out, so callers must handle null.
        if (userService.isLogin()) {
            return userService.getAuthUid();
        }
        return null;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback, including the delayed insert posted
            // after a successful publish.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 获取消息数量返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnNoticeNewCount(OnNoticeNewAction onNoticeNewAction) {
        if (onNoticeNewAction == null) {
            return;
        }
        if (onNoticeNewAction.isError()) {
            return;
        }
        OnNoticeNewBean onNoticeNewBean = onNoticeNewAction.getData();
        if (onNoticeNewBean == null) {
            return;
        }

        //刷新未读消息
        view.setAttentionCount(onNoticeNewBean.getCount());
    }

    /**
     * 视频上传回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoUpload(OnVideoUploadAction action) {
        if (action == null) {
            return;
        }

        if (action.getType() == "TYPE_VIDOE_UPLOAD_START") {
            //视频上传开始
            view.showUploadProgress(true);
            view.selectAttentionTab();
            // Reset to 0 so a previous upload's progress is not shown at the start.
            view.setUploadProgress(0);
        } else if (action.getType() == "TYPE_VIDOE_UPLOAD_PROGRESS") {
            //视频上传中
            PublishCallbackBean publishCallbackBean = action.getData();
            if (publishCallbackBean != null) {
                view.showUploadProgress(true);
                view.setUploadProgress(publishCallbackBean.progress);
            }
        } else if (action.getType() == "TYPE_VIDOE_UPLOAD_FAIL") {
            //失败
            showPublishFail("");
        } else if (action.getType() == "TYPE_VIDOE_UPLOAD_SUCCESS") {
            //成功
            if (action.getData() == null) {
                // A success without data is reported as a failure. With data, the bar stays until
                // the publish callback hides it.
                showPublishFail("");
            }
        }
    }


    /**
     * 视频发布成功或失败回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnRecordVideoPublishAction action) {
        // Progress is hidden first, whatever the outcome.
        view.showUploadProgress(false);
        if (action.isSuccess()) {
            VideoItemBean videoBean = action.getData();
            // A published video with no play URL is treated as a failed publish.
            if (videoBean == null || videoBean.getVideo() == null || StringUtils.isEmpty((CharSequence) videoBean.getVideo().getVideoPlayUrl())) {
                Log.i("PlayPresenter", "OnRecordVideoPublishAction error:" + videoBean);
                showPublishFail("");
            } else {
                if (StringUtils.isEmpty((CharSequence) action.mPublishSuccessMsg)) {
                    ToastUtils.show(R.string.play_video_upload_success);
                } else {
                    ToastUtils.show(action.mPublishSuccessMsg);
                }

                // Progress is forced to 100 before onUploadSuccess, whatever the last reported
                // value was.
                view.setUploadProgress(100);
                view.onUploadSuccess();
                Log.i("PlayPresenter", "OnRecordVideoPublishAction success:" + videoBean);

                // The insert action goes out 500 ms later. It is dropped if onDestroy runs first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //通知将发布视频添加进列表
                        OnInsertPublishVideoAction onInsertPublishVideoAction = new OnInsertPublishVideoAction(getRequestTag(), videoBean);
                        ServiceRegistry.getInstance().dispatch(onInsertPublishVideoAction);
                    }
                }, 500);
            }
        } else {
            ServiceResult.ErrorInfo error = action.getError();
            // The server message is used only when non-empty; otherwise the generic failure text
            // is shown.
            if (error != null && !StringUtils.isEmpty((CharSequence) error.getErrorMsg())) {
                showPublishFail(error.getErrorMsg());
            } else {
                showPublishFail("");
            }
        }
    }


    /**
     * 获取消息数量返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetNoticeCount(OnGetNoticeCountAction onGetMessageNumberAction) {
        // Failed events are ignored and the view's unread flag is left as it was.
        if (onGetMessageNumberAction.isSuccess()) {
            List<NoticeCountBean> noticeCount = systemService.getNoticeCounts();
            // A null or empty list still refreshes the flag, using counts kept from earlier
            // responses.
            if (noticeCount == null || noticeCount.isEmpty()) {
                LogUtils.logWithTag("PlayPresenter", new Object[]{"noticeCount is null or noticeCount is empty"});
                view.setHasUnreadNotice(hasUnreadNotice());
                return;
            }

            // Null entries are skipped. A later entry with the same group overwrites an earlier
            // one. Groups not listed are ignored, and fields whose group is missing keep their old
            // value.
            for (int i = 0; i < noticeCount.size(); i++) {
                NoticeCountBean bean = noticeCount.get(i);
                if (bean != null) {
                    switch (bean.getGroup()) {
                        case "1":
                            commentNum = bean.getCount();
                            break;
                        case "2":
                            praiseNum = bean.getCount();
                            break;
                        case "3":
                            fansNum = bean.getCount();
                            break;
                        case "4":
                            chatNum = bean.getCount();
                            break;
                        case "5":
                            tagPraiseNum = bean.getCount();
                            break;
                        case "7":
                            tagAtNum = bean.getCount();
                            break;
                        default:
                            break;
                    }
                }
            }
            LogUtils.logWithTag("PlayPresenter",
                    new Object[]{"onGetNoticeCount mCommentNum=" + commentNum + ",mPraiseNum=" + praiseNum + ",mFansNum=" + fansNum
                            + ",mChatNum=" + chatNum + ",mTagPraiseNum=" + tagPraiseNum + ",mTagAtNum=" + tagAtNum});

            //更新消息数量
            view.setHasUnreadNotice(hasUnreadNotice());
        }
    }

    private boolean hasUnreadNotice() {
        // Unread needs all six counts present and at least one not "0". For example, all "0"
        // except praise "3" gives true. Any count null or empty gives false, even if another is
        // "5".
        if (!TextUtils.isEmpty(commentNum) && !TextUtils.isEmpty(praiseNum)
                && !TextUtils.isEmpty(fansNum) && !TextUtils.isEmpty(chatNum)
                && !TextUtils.isEmpty(tagPraiseNum) && !TextUtils.isEmpty(tagAtNum)) {
            if (!"0".equals(commentNum) || !"0".equals(praiseNum) || !"0".equals(fansNum)
                    || !"0".equals(chatNum) || !"0".equals(tagPraiseNum) || !"0".equals(tagAtNum)) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Uses the combined text only when errorStr is non-empty; otherwise the plain failure text.
     */
    private void showPublishFail(String errorStr) {
        view.showUploadProgress(false);
        //提示失败文案
        String mixFailText = AppContext.getInstance().getString(R.string.play_publish_video_fail);
        if (!StringUtils.isEmpty((CharSequence) errorStr)) {
            mixFailText = AppContext.getInstance().getString(R.string.play_publish_video_fail_mix, errorStr);
        }
        ToastUtils.show(mixFailText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserLogoutAction onUserLogoutAction) {
        if (onUserLogoutAction == null) {
            return;
        }
        // Error events leave the view logged in.
        if (onUserLogoutAction.isError()) {
            return;
        }
        view.onRefresh();
    }

    /**
     * 首次关注刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnAttentionRefreshAction action) {
        view.setCurrentPage(R.id.tv_attention);
    }
}
