/*
 * Connects a comment view to the user service. Outgoing requests carry this presenter's key, and
 * EventBus callbacks delivered on the main thread are routed back to the view. Comment results
 * reach the view only when the action's tag id matches that key; at-user selection, delete and
 * privacy results are forwarded without that check. Event delivery depends on useEventBus
 * returning true. The profile getters fall back to an empty string or an empty list when no user
 * info is available.
 */
package cn.com.garmetra.module.comment.ui.presenter;

import cn.com.garmetra.lib.base.action.on.OnCommentAction;
import cn.com.garmetra.lib.base.action.on.OnPrivacySetVideoAction;
import cn.com.garmetra.lib.base.action.on.OnSelectAtUserAction;
import cn.com.garmetra.lib.base.action.on.OnUserDeleteCommentAction;
import cn.com.garmetra.lib.base.bean.on.OnCommentBean;
import cn.com.garmetra.lib.base.bean.on.OnCommentDeleteSuccessBean;
import cn.com.garmetra.lib.base.bean.on.OnPrivacySetVideoBean;
import cn.com.garmetra.lib.base.bean.user.LabelBean;
import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.comment.ui.view.CommentView;

import com.common.lib.model.WorkRunnable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class CommentPresenter extends BaseBiuBiuPresenter<CommentView> {

    /**
     * Obtained once when the presenter is created, and shared by every request and getter below.
     */
    private IUserService userService = getService(IUserService.class);

    public void submitComment(String content, String videoId, String imageFileList,
                              String atUsers, String referId, String referContent) {
        // The presenter key is sent as the tag that the OnCommentAction handler later compares
        // against.
        userService.postComment(getPresenterKey(), content, videoId, imageFileList, atUsers, referId, referContent);
    }

    public String getAvatar() {
        // Returns "" instead of null when no user info is available, so callers can use the result
        // directly.
        if (userService.getUserInfo() != null) {
            return userService.getUserInfo().getAvatar();
        }
        return "";
    }

    public String getNickname() {
        if (userService.getUserInfo() != null) {
            return userService.getUserInfo().getNickname();
        }
        return "";
    }

    public List<String> getLabelNames() {
        List<String> labelNames = new ArrayList<>();
        // Labels come from getCurrentUserInfo, a different source from the getUserInfo call used
        // by the avatar and nickname getters.
        UserInfoGetByUidData data = userService.getCurrentUserInfo();
        if (data != null && data.getLabels() != null) {
            for (LabelBean label : data.getLabels()) {
                labelNames.add(label.getLabel());
            }
        }
        // Never null: the list is empty when data or its labels are missing, and two labels yield
        // two names in the same order.
        return labelNames;
    }

    /**
     * 包装为 WorkRunnable 后交给用户服务执行
     */
    public boolean postWork(Runnable runnable) {
        WorkRunnable workRunnable = new WorkRunnable(runnable);
        // Returns whatever runIfLogin reports, unchanged.
        return userService.runIfLogin(workRunnable);
    }

    /**
     * 评论、回复同一入口
     */
    public void sendReply(String videoId, String replyId, String content) {
        userService.deleteComment(getPresenterKey(), videoId, replyId, content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnCommentAction action) {
        // Comment results tagged for other presenters are dropped here.
        if (action.getTagId().equals(getPresenterKey())) {
            OnCommentBean bean = action.getData();
            //评论/回复成功失败回调
            view.onCommentSent(bean, action.isSuccess());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnSelectAtUserAction action) {
        //从@界面返回的item
        view.onAtItemSelected(action.getAtItemBean());
    }

    /**
     * 用户删除评论回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserDeleteCommentAction action) {
        OnCommentDeleteSuccessBean bean = action.getData();
        // When data is null nothing is shown; otherwise the message is shown without checking the
        // action's success flag.
        if (bean != null) {
            view.showMessage(bean.getMsg());
        }
    }


    /**
     * 视频私密设置回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnPrivacySetVideoAction action) {
        OnPrivacySetVideoBean bean = action.getData();
        if (bean == null || !action.isSuccess()) {
            return;
        }
        // The view receives "1" for private and "0" otherwise; a failed or empty result leaves it
        // unchanged.
        view.setPrivacy(bean.isPrivacy() ? "1" : "0");
    }


    @Override
    public boolean useEventBus() {
        // Must stay true, or none of the @Subscribe handlers above receive events.
        return true;
    }


}
