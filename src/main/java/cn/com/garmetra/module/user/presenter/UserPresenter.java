/*
 * Connects the user screens to the user and file-storage services: requests go out through
 * IUserService and IFileCloudStoreService, and the four onAction overloads, subscribed to
 * event-bus actions on the main thread, turn login, SMS, profile-change and login-status events
 * into calls on the attached UserInfoView. An SMS login sends the code with requestSmsSend and
 * then submits it with requestSmsVerify. Profile edits go through requestUserInfoUpload, which
 * uploadUserInfoBasic calls with only the nickname and avatar. Besides the two services and the
 * view, the only state is smsToken, which is written by the SMS-sent handler. Most methods first
 * ask PatchProxy whether a replacement is supported and, if so, return its result instead of
 * running their body.
 */
package cn.com.garmetra.module.user.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnSMSAlreadySentAction;
import cn.com.garmetra.lib.base.action.on.OnUserInfoChangedAction;
import cn.com.garmetra.lib.base.action.on.OnUserLoginAction;
import cn.com.garmetra.lib.base.action.on.OnUserLoginStatusErrorAction;
import cn.com.garmetra.lib.base.bean.FileCloudErrorBean;
import cn.com.garmetra.lib.base.bean.on.OnSMSAlreadySentBean;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IFileCloudStoreService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.service.listener.FileCloudListener;
import cn.com.garmetra.module.user.ui.activity.UserInfoEditActivity;
import cn.com.garmetra.module.user.view.UserInfoView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPresenter extends BaseBiuBiuPresenter<UserInfoView> {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Both services are fetched from getService as the instance is built and are kept for its
     * lifetime; they are not looked up again later.
     */
    private IUserService userService = getService(IUserService.class);
    IFileCloudStoreService fileCloudStore = getService(IFileCloudStoreService.class);


    /**
     * Private, so instances are created only through getInstance.
     */
    private UserPresenter() {
    }

    /**
     * Builds a new presenter on every call rather than handing out a shared one, unless the
     * PatchProxy result is supported, in which case that result is returned instead.
     */
    public static UserPresenter getInstance() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3144, new Class[0], UserPresenter.class);
        if (proxyResult.isSupported) {
            return (UserPresenter) proxyResult.result;
        }
        return new UserPresenter();
    }

    @Override
    public boolean isViewRequired() {
        return true;
    }


    /**
     * Reads the current user from the user service on every call, with no copy kept here; returns
     * null when the service lookup gave null.
     */
    public UserInfo getUserInfo() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3145, new Class[0], UserInfo.class);
        if (proxyResult.isSupported) {
            return (UserInfo) proxyResult.result;
        }
        if (userService != null) {
            return userService.getUserInfo();
        } else {
            return null;
        }
    }

    @Override
    public void attachView(UserInfoView userInfoView) {
        if (PatchProxy.proxy(new Object[]{userInfoView}, this, changeQuickRedirect, false, 3146, new Class[]{UserInfoView.class}, Void.TYPE).isSupported) {
            return;
        }
        super.attachView(userInfoView);
    }

    /**
     * Uploads a local image to the storage bucket named in the call, under a freshly generated key
     * ending in .jpg. A null or empty path returns before any key is made or any upload starts.
     * The key and the start time are captured as finals so the success callback can hand the key
     * to the view and log how long the upload took.
     */
    public void uploadImage(final String imagePath) {
        if (PatchProxy.proxy(new Object[]{imagePath}, this, changeQuickRedirect, false, 3147, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        LogUtils.debug("UserPresenter", "doUploadImageApi== " + imagePath);
        final long startTime = System.currentTimeMillis();
        final String imageKey = fileCloudStore.generateFileKey(".jpg");

        LogUtils.debug("UserPresenter", "mImageKey:" + imageKey);
        fileCloudStore.uploadFile("biubiuimg1", imageKey, imagePath, new FileCloudListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3157, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                LogUtils.debug("PublishPresenter", "uploadVideoCover onSuccess:");
                view.showError(imageKey);

                // Milliseconds from the start of uploadImage to the success callback; for example,
                // a start of 1000 and an end of 3500 give 2500.
                long endTime = System.currentTimeMillis();
                long processTime = endTime - startTime;
                LogUtils.debug("UserPresenter", "uploadVideoCover time:" + processTime);
            }

            @Override
            public void onProgress(long byteCount, long totalSize) {
            }

            @Override
            public void onError(FileCloudErrorBean fileCloudErrorBean) {
            }
        });
    }


    /**
     * Asks the user service to send an SMS code to the given number, passing this presenter's key
     * first and the third argument exactly as written; nothing is returned here.
     */
    public void requestSmsSend(String mobile) {
        if (PatchProxy.proxy(new Object[]{mobile}, this, changeQuickRedirect, false, 3148, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        LogUtils.debug("UserPresenter", "requestSmsSend== mobile== " + mobile);
        userService.sendSmsCode(getPresenterKey(), mobile, "1");
    }

    /**
     * Passes the number and the code the user typed to loginWithCode under this presenter's key;
     * the presenter reacts to login events only in the OnUserLoginAction handler.
     */
    public void requestSmsVerify(String mobile, String smsCode) {
        if (PatchProxy.proxy(new Object[]{mobile, smsCode}, this, changeQuickRedirect, false, 3149, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only a placeholder is written in place of the code, so the code itself never reaches the
        // log.
        LogUtils.debug("UserPresenter", "requestSmsVerify== smscode== ***");
        userService.loginWithCode(getPresenterKey(), mobile, smsCode);
    }

    public void uploadUserInfoBasic(String nickName, String avatar) {
        if (PatchProxy.proxy(new Object[]{nickName, avatar}, this, changeQuickRedirect, false, 3150, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        LogUtils.debug("UserPresenter", "requestUserInfoUpLoad== nickName== " + nickName + " avatar== " + avatar);
        // Gender, birthday and description reach updateUserInfo as null.
        requestUserInfoUpload(nickName, avatar, null, null, null);
    }

    /**
     * Sends all five profile fields to updateUserInfo in one call with the presenter key; the
     * arguments pass through unchanged, nulls included, so what a null field means is left to the
     * service.
     */
    public void requestUserInfoUpload(String nickName, String avatar, String gender, String birthday, String description) {
        if (PatchProxy.proxy(new Object[]{nickName, avatar, gender, birthday, description}, this, changeQuickRedirect, false, 3151, new Class[]{String.class, String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        LogUtils.debug("UserPresenter", "requestUserInfoUpLoad== nickName== " + nickName + " avatar== " + avatar + " gender== " + gender + " birthday== " + birthday + " description== " + description);
        userService.updateUserInfo(getPresenterKey(), nickName, avatar, gender, birthday, description);
    }

    /**
     * Holds the token from the most recent successful SMS-sent action; it stays null until such an
     * action carries data.
     */
    private String smsToken;

    /**
     * EventBus MAIN mode delivers this handler on the UI thread, so the view call is made there. A
     * failed login action is only logged. On success, the new-user flag and the user info are read
     * from the service at that moment, not from the action, and both go to onLoginSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserLoginAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 3153, new Class[]{OnUserLoginAction.class}, Void.TYPE).isSupported) {
            return;
        }
        String tag = action.getTagId();
        LogUtils.debug("UserPresenter", "onAction==type " + action.getType() + "  tagId== " + tag);
        if (action.isSuccess()) {
            LogUtils.debug("UserPresenter", "onAction == sucess");
            boolean isNewUser = userService.isNewUser();
            UserInfo userInfo = userService.getUserInfo();
            LogUtils.debug("UserPresenter", "isNewUser== " + isNewUser);
            view.onLoginSuccess(isNewUser, userInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnSMSAlreadySentAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 3154, new Class[]{OnSMSAlreadySentAction.class}, Void.TYPE).isSupported) {
            return;
        }
        String tag = action.getTagId();
        LogUtils.debug("UserPresenter", "onAction==type " + action.getType() + "  tagId== " + tag);
        if (action.isSuccess()) {
            LogUtils.debug("UserPresenter", "onAction == sucess");
            OnSMSAlreadySentBean mSmsData = action.getData();
            // A successful action with no data keeps the previous token instead of clearing it.
            if (mSmsData != null) {
                smsToken = mSmsData.getSmsToken();
            }
            // The token is logged only as null or as a mask, never as its value.
            LogUtils.debug("UserPresenter", "smsToken== " + (smsToken == null ? "null" : "***"));
            // Substring match on the tag id: any tag containing LoginPhoneFragment hides the
            // loading state, and every other tag leaves it as it is.
            if (tag.contains("LoginPhoneFragment")) {
                view.hideLoading();
            }
        }
    }

    /**
     * On success, a tag containing LoginHeadNickFragment shows the user info just read from the
     * service, while every other tag calls showLoading instead; afterwards the whole user info is
     * logged as JSON.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserInfoChangedAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 3155, new Class[]{OnUserInfoChangedAction.class}, Void.TYPE).isSupported) {
            return;
        }
        String tag = action.getTagId();
        LogUtils.debug("UserPresenter", "onAction==type " + action.getType() + "  tagId== " + tag);
        if (action.isSuccess()) {
            LogUtils.debug("UserPresenter", "onAction == sucess");
            UserInfo mUserInfo = userService.getUserInfo();
            if (tag.contains("LoginHeadNickFragment")) {
                view.showUserInfo(mUserInfo);
            } else {
                view.showLoading();
            }
            LogUtils.log("userInfoChanged: " + GsonUtils.toJson(mUserInfo));
        }
    }

    /**
     * Both null checks return quietly, so the event is dropped when no view is attached or the
     * view gives no context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnUserLoginStatusErrorAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 3156, new Class[]{OnUserLoginStatusErrorAction.class}, Void.TYPE).isSupported) {
            return;
        }
        LogUtils.debug("UserPresenter", "onAction==type " + action.getType());
        if (this.view == null) {
            return;
        }
        Context context = this.view.getContext();
        if (context == null) {
            return;
        }
        // An exact class comparison, so only UserInfoEditActivity itself matches and a subclass of
        // it would not get onRefreshComplete.
        if (context.getClass() == UserInfoEditActivity.class) {
            LogUtils.debug("UserPresenter", "finish user info edit activity");
            view.onRefreshComplete();
        }
    }


}
