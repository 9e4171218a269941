/*
 * Implements the user service registered at the router path /user_service/service. It sends
 * account, profile, follow, praise, notice and comment requests through HttpClient, and reports
 * each outcome with the caller's tag: success is dispatched as an action on ServiceRegistry, and
 * failure goes through the inherited sendError or through sendErrorCode. Login state lives in
 * static fields shared by every instance: userInfoData mirrors the profile stored by
 * UserCacheManager and is reloaded lazily by getCurrentUserInfo, while the auth token is kept only
 * in preferences and RequestParams. The usual order is sendSmsCode, then loginWithCode, then
 * updateUserInfo for a new account, and a task handed to runIfLogin before login runs once that
 * login completes. Each method first calls PatchProxy.proxy with patchRedirect and its own numeric
 * id, and when the result isSupported it returns that result instead of running its own body.
 */
package cn.com.garmetra.service.user.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnCommentAction;
import cn.com.garmetra.lib.base.action.on.OnFollowUserAction;
import cn.com.garmetra.lib.base.action.on.OnHotUserFetchedAction;
import cn.com.garmetra.lib.base.action.on.OnNoticeNewAction;
import cn.com.garmetra.lib.base.action.on.OnPraiseAction;
import cn.com.garmetra.lib.base.action.on.OnSMSAlreadySentAction;
import cn.com.garmetra.lib.base.action.on.OnUserDeleteCommentAction;
import cn.com.garmetra.lib.base.action.on.OnUserInfoChangedAction;
import cn.com.garmetra.lib.base.action.on.OnUserInfoFetchedByUidAction;
import cn.com.garmetra.lib.base.action.on.OnUserLoginAction;
import cn.com.garmetra.lib.base.action.on.OnUserLogoutAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.CommentBean;
import cn.com.garmetra.lib.base.bean.common.EmptyBean;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.bean.on.OnCommentBean;
import cn.com.garmetra.lib.base.bean.on.OnCommentDeleteSuccessBean;
import cn.com.garmetra.lib.base.bean.on.OnFollowBean;
import cn.com.garmetra.lib.base.bean.on.OnNoticeNewBean;
import cn.com.garmetra.lib.base.bean.on.OnPraiseBean;
import cn.com.garmetra.lib.base.bean.on.OnSMSAlreadySentBean;
import cn.com.garmetra.lib.base.bean.on.OnUserInfoChangedBean;
import cn.com.garmetra.lib.base.bean.user.HotUserBean;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;
import cn.com.garmetra.lib.base.bean.user.UserLogoutDataBean;
import cn.com.garmetra.lib.base.bean.user.UserSmsPushDataBean;
import cn.com.garmetra.lib.base.bean.user.UserSmsVerifyDataBean;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.service.user.bean.FollowUserDataBean;
import cn.com.garmetra.service.user.bean.HotUserDataBean;
import cn.com.garmetra.service.user.bean.NoticeNewDataBean;
import cn.com.garmetra.service.user.request.CommentDeleteRequest;
import cn.com.garmetra.service.user.request.CommentPostRequest;
import cn.com.garmetra.service.user.request.FollowUserRequest;
import cn.com.garmetra.service.user.request.HotUserRequest;
import cn.com.garmetra.service.user.request.LogoutRequest;
import cn.com.garmetra.service.user.request.NoticeNewRequest;
import cn.com.garmetra.service.user.request.SmsSendRequest;
import cn.com.garmetra.service.user.request.SmsVerifyRequest;
import cn.com.garmetra.service.user.request.UserInfoRequest;
import cn.com.garmetra.service.user.request.UserUpdateRequest;
import cn.com.garmetra.service.user.request.VideoPraiseRequest;
import cn.com.garmetra.service.user.storage.UserCacheManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.common.lib.model.WorkRunnable;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

import java.util.List;

/**
 * @description 用户管理
 */
@Route(path = "/user_service/service")
public class UserManager extends BaseService implements IUserService {

    /**
     * Passed to every PatchProxy.proxy call in this class together with a per-method id. When the
     * returned result reports isSupported, the method returns that result and skips its body.
     */
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Holds at most one task waiting for a login. It is volatile because the task posted by
     * runPendingRunnable reads it later on the main thread, while other threads write it through
     * setPendingRunnable.
     */
    private static volatile WorkRunnable pendingRunnable;

    /**
     * Last user list stored by fetchHotUsers. clearLoginState sets it back to null.
     */
    private static List<HotUserBean> hotUsers;
    /**
     * Last profile returned by fetchUserInfoByUid for any uid, including users other than the
     * logged-in one. getLastFetchedUserInfo returns it. Only a non-null reply assigns it, and
     * logout leaves it as it is.
     */
    private static UserInfoGetByUidData fetchedUserInfo;
    //用户在线缓存信息
    private static UserInfoGetByUidData userInfoData;

    /**
     * Logged in means cached user info with a non-empty authUid and without the new-user flag. An
     * account fresh from SMS login stays logged out until updateUserInfo succeeds.
     */
    @Override
    public boolean isLogin() {

        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 3997, new Class[]{},
                Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        /*
        判断用户是否登录, 依赖缓存的用户信息是否有效.
         */
        UserInfo userInfo = getUserInfo();
        // Logs the UserInfo through its string form, which is null when nothing is cached.
        LogUtils.debug("UserManager", new Object[]{"isLogin()== userInfoStr== " + userInfo});
        // The checks short-circuit. With no cached profile the result is false before any field is
        // read, and an authUid of "" also gives false. For example, cached info with authUid "123"
        // and the new-user flag clear gives true.
        return userInfo != null &&
               !TextUtils.isEmpty(userInfo.getAuthUid()) &&
               !userInfo.isNewUser();

    }

    /**
     * Returns whether the task ran at once. When the user is logged in, the task runs
     * synchronously on the calling thread. Otherwise the login screen opens and the task waits in
     * pendingRunnable until loginWithCode or updateUserInfo completes a login and calls
     * runPendingRunnable.
     */
    @Override
    public boolean runIfLogin(WorkRunnable runnable) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{runnable}, this, patchRedirect, false, 3998,
                new Class[]{WorkRunnable.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // The task is stored before the login check. Any task left by an earlier call is replaced,
        // so only the latest one can run.
        setPendingRunnable(runnable);
        boolean isLogin = isLogin();
        if (isLogin) {
            // Reads the field rather than the parameter, so a null runnable only clears the slot
            // and runs nothing.
            if (pendingRunnable != null) {
                pendingRunnable.execute();
            }
            // Cleared after running so that a later login does not run the same task a second
            // time.
            setPendingRunnable(null);
        } else {
            // The task stays stored. If the user leaves the login screen without logging in, it
            // waits until a later runIfLogin replaces it or a later login runs it.
            NavRouter.goLogin();
        }
        return isLogin;
    }

    /**
     * Synchronized on this instance. The task posted by runPendingRunnable also calls it to empty
     * the slot after running.
     */
    public synchronized void setPendingRunnable(WorkRunnable runnable) {
        pendingRunnable = runnable;
    }

    /**
     * Called once a login is complete: loginWithCode calls it for an existing account, and
     * updateUserInfo calls it for a new one. It hands the held task to the main handler. When
     * nothing is held, nothing is posted.
     */
    public synchronized void runPendingRunnable() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3999, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // The posted task reads pendingRunnable when it runs on the main thread, so it executes
        // whatever is stored at that moment, not at posting time; it runs once, as in runIfLogin.
        if (pendingRunnable != null) {
            // 在主线程中执行挂起的任务
            AppContext.getInstance().getMainHandler().post(new Runnable() {

                // Each anonymous class in this file declares its own patchRedirect, separate from
                // the outer class's field, and uses it with its own ids.
                public static ChangeQuickRedirect patchRedirect;

                public void run() {
                    if (PatchProxy
                            .proxy(new Object[0], this, patchRedirect, false, 4029, new Class[0], Void.TYPE)
                            .isSupported) {
                        return;
                    }
                    // Copied to a local so that the null check and execute use the same reference
                    // even if another thread changes the field in between.
                    WorkRunnable task = pendingRunnable;
                    if (task != null) {
                        task.execute();
                    }
                    // Empties the slot so the task cannot run again on the next login.
                    setPendingRunnable(null);
                }
            });
        }
    }

    /**
     * Deletes a comment. Bean fields are filled crosswise from the parameters:
     * toMid receives videoId and videoId receives eventId.
     */
    @Override
    public void deleteComment(String tag, String token, String videoId, String eventId) {
        if (PatchProxy.proxy(new Object[]{tag, token, videoId, eventId}, this, patchRedirect, false, 4000,
                new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        // The request carries only token and videoId. eventId never reaches the server and is used
        // only when filling the success bean.
        CommentDeleteRequest request = new CommentDeleteRequest(token, videoId);
        // rxRequestBackground returns an observable whose observer receives onSuccess with the
        // parsed body, or onError with a code and message. The other request methods in this class
        // follow the same pattern.
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<EmptyBean>() {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, EmptyBean data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4036,
                                new Class[]{HttpResponse.class, EmptyBean.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        OnCommentDeleteSuccessBean bean = new OnCommentDeleteSuccessBean();
                        bean.setToMid(videoId);
                        bean.setVideoId(eventId);
                        // The server's msg and status are copied onto the bean, so listeners can
                        // read the reply's own status from the success action.
                        bean.setMsg(response.getMsg());
                        bean.setStatus(
                                response.getStatus()
                        );

                        // The tag is carried back so that listeners can match the action to the
                        // request that started it.
                        OnUserDeleteCommentAction action = new OnUserDeleteCommentAction(tag, bean);
                        ServiceRegistry.getInstance().dispatch(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4037, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        // The error bean holds status -1 and the failure message. toMid and
                        // videoId are left unset on this path.
                        OnCommentDeleteSuccessBean bean = new OnCommentDeleteSuccessBean();
                        bean.setMsg(message);
                        bean.setStatus(-1);

                        OnUserDeleteCommentAction action = new OnUserDeleteCommentAction(tag, bean);
                        // The action is routed with the server's code and message through the
                        // inherited sendError, not dispatched directly.
                        sendError(action, code, message);
                    }
                });
    }

    /**
     * Parses the following count, stored as text in the cached data. A logged-out user, missing
     * data, or a count that fails to parse (NumberFormatException is caught below) all give 0. For
     * example "12" gives 12, while "" or null gives 0.
     */
    @Override
    public int getFollowCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4001, new Class[0],
                Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        try {
            if (!isLogin()) {
                return 0;
            }
            // getCurrentUserInfo is called twice. Once the first call has loaded the static field,
            // the second returns the same object.
            if (getCurrentUserInfo() != null) {
                return Integer.parseInt(getCurrentUserInfo().getFollowingCount());
            } else {
                return 0;
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return 0;
        }
    }

    /**
     * Requests an SMS code. Only a response with a non-empty smsToken dispatches
     * OnSMSAlreadySentAction; a null body or an empty token goes to sendErrorCode instead.
     */
    @Override
    public void sendSmsCode(String tag, String countryCode, String phoneNumber) {
        if (PatchProxy.proxy(new Object[]{tag, countryCode, phoneNumber}, this, patchRedirect, false, 4002,
                new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        LogUtils.debug("UserManager",
                new Object[]{"apiSmsSend== mobile== " + countryCode + "  smsType== " + phoneNumber});
        SmsSendRequest request = new SmsSendRequest(countryCode, phoneNumber);
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<UserSmsPushDataBean>() {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, UserSmsPushDataBean data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4038,
                                new Class[]{HttpResponse.class, UserSmsPushDataBean.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        // The bean and action are built before the checks, so every rejection path
                        // reports through the same action object.
                        OnSMSAlreadySentBean onSMSAlreadySentBean = new OnSMSAlreadySentBean();
                        OnSMSAlreadySentAction onSMSAlreadySentAction = new OnSMSAlreadySentAction(tag,
                                onSMSAlreadySentBean);

                        if (data == null) {
                            sendErrorCode(onSMSAlreadySentAction, "apiSmsVerify data is empty");
                            return;
                        }

                        String smsToken = data.getSmsToken();
                        if (TextUtils.isEmpty(smsToken)) {
                            sendErrorCode(onSMSAlreadySentAction, "apiSmsSend smsToken is null");
                            LogUtils.debug("UserManager", new Object[]{"apiSmsSend smsToken == null "});
                            return;
                        }

                        // The token is set only after both checks pass, so a dispatched
                        // OnSMSAlreadySentAction always carries a non-empty smsToken.
                        onSMSAlreadySentBean.setSmsToken(smsToken);

                        LogUtils.debug("UserManager", new Object[]{"smsToken received"});
                        ServiceRegistry.getInstance().dispatch(onSMSAlreadySentAction);
                    }

                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4039, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        // On a request failure the action carries a null bean instead of an empty
                        // one, so listeners get no bean on this path.
                        OnSMSAlreadySentAction onSMSAlreadySentAction = new OnSMSAlreadySentAction(tag,
                                null);

                        sendError(onSMSAlreadySentAction, code, message);
                    }
                });
    }

    /**
     * Verifies the SMS login. It checks four parts of the reply in turn: body, authToken, userInfo
     * and authUid. A missing part stops the flow through sendErrorCode before anything is saved,
     * so a partial reply leaves the previous login state untouched. Otherwise it saves the token
     * and profile, sets RequestParams and dispatches OnUserLoginAction.
     */
    @Override
    public void loginWithCode(String tag, String countryCode, String phoneNumber) {
        if (PatchProxy.proxy(new Object[]{tag, countryCode, phoneNumber}, this, patchRedirect, false, 4003,
                new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        LogUtils.debug("UserManager", new Object[]{"apiSmsVerify== mobile== " + countryCode});
        // The request is built from countryCode and phoneNumber, with an empty string as the third
        // argument.
        SmsVerifyRequest request = new SmsVerifyRequest(countryCode, phoneNumber, "");
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<UserSmsVerifyDataBean>() {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, UserSmsVerifyDataBean data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4040,
                                new Class[]{HttpResponse.class, UserSmsVerifyDataBean.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        // One action object serves all four rejection paths and the final
                        // dispatch.
                        OnUserLoginAction action = new OnUserLoginAction(tag);
                        if (data == null) {
                            sendErrorCode(action, "apiSmsVerify data is empty");
                            return;
                        }

                        String authToken = data.getAuthToken();
                        if (TextUtils.isEmpty(authToken)) {
                            sendErrorCode(action, "apiSmsVerify authToken is empty");
                            return;
                        }

                        UserInfo userInfo = data.getUserInfo();
                        if (userInfo == null) {
                            sendErrorCode(action, "apiSmsVerify userInfo is null");
                            return;
                        }
                        if (TextUtils.isEmpty(userInfo.getAuthUid())) {
                            sendErrorCode(action, "apiSmsVerify authUid is null");
                            return;
                        }

                        LogUtils.debug("UserManager", new Object[]{"apiSmsVerify 登录 userInfo= " + userInfo});

                        String isNewUser = data.getIsNewUser();
                        // Only the exact string "1" sets the new-user flag. Any other value,
                        // including null, leaves the flag as it came in the server's profile.
                        boolean newUser = !TextUtils.isEmpty(isNewUser) && "1".equals(isNewUser);
                        if (newUser) {
                            userInfo.setNewUser(true);
                        }

                        // The token goes to preferences and the profile to the static cache and
                        // its stored copy. From here on, getAuthToken and isLogin read these new
                        // values.
                        saveAuthToken(authToken);
                        saveUserInfo(userInfo);
                        // cache auth token
                        RequestParams.getInstance().setAuthUid(userInfo.getAuthUid()).setAuthToken(authToken);
                        // A new account is not logged in by isLogin yet. Its pending task and
                        // profile fetch wait for updateUserInfo to succeed, but the login action is
                        // dispatched in both cases.
                        if (!newUser) {
                            // Runs the task held since runIfLogin on the main thread. It is posted
                            // before the profile fetch below has answered.
                            runPendingRunnable();
                            // resend=true marks the resulting OnUserInfoFetchedByUidAction as
                            // coming from login. The uid equals the profile just saved, so the
                            // fetched data replaces the cache.
                            fetchUserInfoByUid(tag, userInfo.getAuthUid(), true);
                        }
                        // Dispatched last, after saving, so listeners that read getUserInfo or
                        // getAuthToken when this action arrives see the new values.
                        ServiceRegistry.getInstance().dispatch(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4041, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        // Nothing is saved on failure, and any earlier login state stays as it
                        // was.
                        OnUserLoginAction action = new OnUserLoginAction(tag);

                        sendError(action, code, message);
                    }
                });
    }

    /**
     * Logs the user out. Local state is cleared and OnUserLogoutAction is dispatched
     * at once, without waiting for the server, and a failed request leaves the local logout in
     * place.
     */
    @Override
    public void logout(String tag) {
        if (PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 4004, new Class[]{String.class},
                Void.TYPE).isSupported) {
            return;
        }

        LogUtils.debug("UserManager", new Object[]{"apiLogout==  tagId== " + tag});
        LogoutRequest request = new LogoutRequest();
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<UserLogoutDataBean>() {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, UserLogoutDataBean data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4042,
                                new Class[]{HttpResponse.class, UserLogoutDataBean.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        // Runs when the reply arrives, after the immediate local clear below. It
                        // writes the uid, token and guid returned by the server in place of the
                        // nulls set earlier.
                        clearLoginState(data);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                    }
                });

        // Clears with null data first, so RequestParams, the stored token and guid, and the cached
        // profile are all emptied before the logout action goes out.
        clearLoginState(null);
        OnUserLogoutAction action = new OnUserLogoutAction(tag);
        ServiceRegistry.getInstance().dispatch(action);
    }

    /**
     * Resets the hot users and the in-memory profile, then writes one set of auth values: uid,
     * token and guid into RequestParams, and token and guid into preferences. With null data every
     * value becomes null. With a reply, the reply's values are used.
     */
    private void clearLoginState(UserLogoutDataBean data) {
        if (PatchProxy.proxy(new Object[]{data}, this, patchRedirect, false, 4005,
                new Class[]{UserLogoutDataBean.class}, Void.TYPE).isSupported) {
            return;
        }

        // fetchedUserInfo is not reset here, so getLastFetchedUserInfo still returns the profile
        // fetched before logout.
        hotUsers = null;
        userInfoData = null;
        String authToken = null;
        String authUid = null;
        String authGuid = null;
        if (data != null) {
            authUid = data.getAuthUid();
            authToken = data.getAuthToken();
            authGuid = data.getAuthGuid();
        }
        RequestParams.getInstance().setAuthToken(authToken).setAuthUid(authUid).setAuthGuid(authGuid);

        // 刷新缓存的数据
        saveAuthGuid(authGuid);
        saveAuthToken(authToken);
        // Passes null to the static field and to setUserInfoDetail. The next getCurrentUserInfo
        // therefore calls loadCachedUserInfo again.
        cacheUserInfoData(null);
    }

    /**
     * Fetches the profile of tuid outside the login flow.
     */
    @Override
    public void fetchUserInfo(String tag, String tuid) {
        if (PatchProxy.proxy(new Object[]{tag, tuid}, this, patchRedirect, false, 4006,
                new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        // resend=false, so the resulting action is not flagged as coming from login.
        fetchUserInfoByUid(tag, tuid, false);
    }

    /**
     * @param resend 是否由登录流程触发
     */
    private void fetchUserInfoByUid(String tag, String tuid, boolean resend) {
        // The boolean reaches PatchProxy boxed as a Byte, 1 for true and 0 for false.
        if (PatchProxy.proxy(new Object[]{tag, tuid, new Byte(resend ? (byte) 1 : (byte) 0)}, this, patchRedirect,
                false, 4007, new Class[]{String.class, String.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        LogUtils.debug("UserManager", new Object[]{"apiGetUserInfoByUid== tuid== " + tuid});
        // Fetches any uid's profile. A non-null reply always becomes fetchedUserInfo, and it
        // replaces the login cache only when tuid is the logged-in uid.
        UserInfoRequest request = new UserInfoRequest(tuid);
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<UserInfoGetByUidData>() {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, UserInfoGetByUidData data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4043,
                                new Class[]{HttpResponse.class, UserInfoGetByUidData.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        // A null body still dispatches the success action. Only the stored values
                        // stay unchanged.
                        if (data != null) {
                            LogUtils.debug("UserManager", new Object[]{"apiGetUserInfoByUid " + GsonUtils.toJson(data)});
                            // Compares with the cached user's uid, so fetching someone else's
                            // profile does not overwrite the logged-in user's cache. With nothing
                            // cached, getAuthUid returns "" and an ordinary uid does not match.
                            if (tuid.equals(getAuthUid())) {
                                cacheUserInfoData(data);
                            }

                            fetchedUserInfo = data;
                        }

                        OnUserInfoFetchedByUidAction action = new OnUserInfoFetchedByUidAction(tag);
                        // The flag is true only on the call made from loginWithCode's success
                        // path. The calls through fetchUserInfo, including the one in
                        // updateUserInfo, pass false.
                        action.setFromLogin(resend);
                        ServiceRegistry.getInstance().dispatch(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4044, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        // setFromLogin is not called on the error action.
                        OnUserInfoFetchedByUidAction action = new OnUserInfoFetchedByUidAction(tag);

                        sendError(action, code, message);
                    }
                });
    }

    @Override
    public void updateUserInfo(String tag, String nickname, String avatar, String sign, String sex,
            String area) {

        // updateUserInfo sends a profile update. newUser is read once, before the request, because
        // saveUserInfo in the success callback clears the new-user flag and a later isNewUser() would
        // then return false.
        if (PatchProxy.proxy(new Object[]{tag, nickname, avatar, sign, sex, area}, this, patchRedirect, false,
                4008, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class},
                Void.TYPE).isSupported) {
            return;
        }

        // request and authToken are each assigned exactly once on both branches. That keeps them
        // effectively final, so the anonymous observer below can read them. authToken is used
        // there only when newUser is true.
        UserUpdateRequest request;
        String authToken;
        boolean newUser = isNewUser();
        // This branch covers registration after an SMS login for a new account. With no cached
        // user, isNewUser is also true, and the branch then stops at the uid or userInfo check
        // without sending anything.
        if (newUser) {
            LogUtils.debug("UserManager",
                    new Object[]{"apiUserInfoUpdate== nickName== " + nickname + "  avatar== " + avatar});
            // The value from getAuthToken is sent as the request's token argument. On success it is
            // also stored through RequestParams.setAuthToken.
            authToken = getAuthToken();
            // Each of the three checks reports through an action with a null bean and returns
            // without sending a request.
            if (TextUtils.isEmpty(authToken)) {
                sendErrorCode(new OnUserInfoChangedAction(tag, null), "update authToken is null");
                return;
            }

            UserInfo userInfo = getUserInfo();
            if (userInfo == null) {
                sendErrorCode(new OnUserInfoChangedAction(tag, null), "update userInfo is null");
                return;
            }

            String authUid = userInfo.getAuthUid();
            if (TextUtils.isEmpty(authUid)) {
                sendErrorCode(new OnUserInfoChangedAction(tag, null), "update auid is null");
                return;
            }
            // The seven-argument form also passes the stored token and uid. Its field order begins
            // avatar, nickname, unlike this method's parameters.
            request = new UserUpdateRequest(avatar, nickname, sign, sex, area, authToken, authUid);
        } else {
            authToken = null;
            // An existing user sends only the five profile fields, with no token or uid arguments.
            request = new UserUpdateRequest(avatar, nickname, sign, sex, area);
        }

        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<UserInfo>() {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, UserInfo data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4045,
                                new Class[]{HttpResponse.class, UserInfo.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        // A reply without a body or without an authUid is reported through
                        // sendErrorCode, and nothing is saved.
                        if (data == null) {
                            OnUserInfoChangedAction action = new OnUserInfoChangedAction(tag, null);
                            sendErrorCode(action, "update userInfo is null");
                            return;
                        }

                        if (TextUtils.isEmpty(data.getAuthUid())) {
                            OnUserInfoChangedAction action = new OnUserInfoChangedAction(tag, null);
                            sendErrorCode(action, "update auth uid is null");
                            return;
                        }

                        LogUtils.debug("UserManager", new Object[]{"注册 uid= " + data.getAuthUid() + " data= " + data});

                        LogUtils.info("user info updated uid is " + data.getAuthUid() + " updated user info = " + data);
                        // The new-user flag is cleared before saving so that isLogin reports true
                        // from here on.
                        data.setNewUser(false);
                        // saveUserInfo keeps the rest of the cached UserInfoGetByUidData, such as
                        // the following count, and replaces only its UserInfo.
                        saveUserInfo(data);

                        if (newUser) {
                            // For a new account, RequestParams gets the uid from the reply and the
                            // token that was read before the request was sent.
                            RequestParams.getInstance().setAuthUid(data.getAuthUid()).setAuthToken(authToken);
                            // The saved profile has its new-user flag cleared, so isLogin is now
                            // true and the held task may run.
                            runPendingRunnable();
                        }

                        // This refetches the caller's own profile. Because the uid matches, the
                        // result replaces the cached user data.
                        fetchUserInfo(tag, getAuthUid());
                        // The bean carries the saved authUid, nickname and avatar.
                        OnUserInfoChangedBean out = new OnUserInfoChangedBean();
                        // These getters read the profile saved above rather than the refetch just
                        // started, so the bean reflects the update reply.
                        out.setAuthUid(getAuthUid());
                        out.setNickname(getNickname());
                        out.setAvatar(getAvatarUrl());
                        OnUserInfoChangedAction action = new OnUserInfoChangedAction(tag, out);
                        ServiceRegistry.getInstance().dispatch(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4046, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        OnUserInfoChangedAction action = new OnUserInfoChangedAction(tag, null);

                        sendError(action, code, message);
                    }
                });
    }

    /**
     * Fetches hot users. A null body sends an error; a null user list inside the body is
     * stored as is.
     */
    @Override
    public void fetchHotUsers(String tag) {
        if (PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 4009, new Class[]{String.class},
                Void.TYPE).isSupported) {
            return;
        }

        HotUserRequest request = new HotUserRequest();
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<HotUserDataBean>() {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, HotUserDataBean data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4047,
                                new Class[]{HttpResponse.class, HotUserDataBean.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        OnHotUserFetchedAction action = new OnHotUserFetchedAction(tag);
                        if (data == null) {
                            sendErrorCode(action, "data is empty");
                            return;
                        }  // 数据强校验

                        // Replaces any earlier list, so getHotUsers returns the latest reply, or
                        // null if the reply held no list.
                        hotUsers = data.getUsers();
                        ServiceRegistry.getInstance().dispatch(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4048, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        OnHotUserFetchedAction action = new OnHotUserFetchedAction(tag);

                        sendError(action, code, message);
                    }
                });
    }

    /**
     * followUser follows or unfollows fromMid. action "1" means follow and adds 1 to the
     * cached count; any other value subtracts 1.
     */
    @Override
    public void followUser(String tag, String fromMid, String action) {
        if (PatchProxy.proxy(new Object[]{tag, fromMid, action}, this, patchRedirect, false, 4010,
                new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        // The cached count is adjusted before the request is sent, and neither callback touches it
        // again. For example, a cached "7" becomes "8" for action "1" and "6" for "0".
        updateFollowingCount(("1".equals(action)) ? 1 : -1);
        FollowUserRequest request = new FollowUserRequest(fromMid, action);
        // Uses rxRequest instead of rxRequestBackground, as fetchNewNoticeCount and praiseVideo
        // also do.
        HttpClient.getInstance().rxRequest(request)
                .subscribe(new BiuBiuObserver<FollowUserDataBean>() {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, FollowUserDataBean data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4049,
                                new Class[]{HttpResponse.class, FollowUserDataBean.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        OnFollowBean onFollowBean = new OnFollowBean();

                        onFollowBean.setAuthUid(fromMid);
                        // On success the action reported by the server is used when the body is
                        // present; otherwise, and on error, the requested action is sent back.
                        onFollowBean.setAction(data != null ? data.getFollowStatus() : action);
                        // isFromNet is set to "1" on both the success and the error bean.
                        onFollowBean.setIsFromNet("1");

                        OnFollowUserAction onFollowUserAction = new OnFollowUserAction(tag, onFollowBean);
                        ServiceRegistry.getInstance().dispatch(onFollowUserAction);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4050, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        OnFollowBean onFollowBean = new OnFollowBean();

                        onFollowBean.setAuthUid(fromMid);
                        onFollowBean.setAction(action);
                        onFollowBean.setIsFromNet("1");

                        OnFollowUserAction onFollowUserAction = new OnFollowUserAction(tag, onFollowBean);

                        sendError(onFollowUserAction, code, message);
                    }
                });
    }

    /**
     * Fetches the unread notice count. When logged out, neither a request nor an action
     * is sent.
     */
    @Override
    public void fetchNewNoticeCount(final String tag) {
        if (PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 4011, new Class[]{String.class},
                Void.TYPE).isSupported) {
            return;
        }

        if (!isLogin()) {
            return;//说明没有登录，不请求未读消息数
        }

        NoticeNewRequest request = new NoticeNewRequest();
        HttpClient.getInstance().rxRequest(request)
                .subscribe(new BiuBiuObserver<NoticeNewDataBean>() {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, NoticeNewDataBean data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4030,
                                new Class[]{HttpResponse.class, NoticeNewDataBean.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        OnNoticeNewBean noticeBean = new OnNoticeNewBean();
                        // A null body makes data.getCount() throw a NullPointerException. The
                        // catch swallows it, so the action is still dispatched with the count left
                        // unset on the bean.
                        try {
                            noticeBean.setCount(data.getCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        OnNoticeNewAction action = new OnNoticeNewAction(tag, noticeBean);
                        ServiceRegistry.getInstance().dispatch(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4031, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        // The error action carries no bean, so listeners get no count on this
                        // path.
                        OnNoticeNewAction action = new OnNoticeNewAction(tag, null);

                        sendError(action, code, message);
                    }
                });

    }

    /**
     * Sends a praise request. Success and error both carry action and videoId, so
     * receivers can tell which video and action each result belongs to.
     */
    @Override
    public void praiseVideo(String tag, String videoId, String action) {
        if (PatchProxy.proxy(new Object[]{tag, videoId, action}, this, patchRedirect, false, 4012,
                new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        VideoPraiseRequest request = new VideoPraiseRequest(action, videoId);
        HttpClient.getInstance().rxRequest(request)
                .subscribe(new BiuBiuObserver<EmptyBean>(false) {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, EmptyBean data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4032,
                                new Class[]{HttpResponse.class, EmptyBean.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        OnPraiseBean onPraiseBean = new OnPraiseBean();
                        onPraiseBean.setAction(action);
                        onPraiseBean.setVideoId(videoId);
                        OnPraiseAction onPraiseAction = new OnPraiseAction(tag, onPraiseBean);
                        ServiceRegistry.getInstance().dispatch(onPraiseAction);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4033, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        OnPraiseBean onPraiseBean = new OnPraiseBean();
                        onPraiseBean.setAction(action);
                        onPraiseBean.setVideoId(videoId);

                        OnPraiseAction onPraiseAction = new OnPraiseAction(tag, onPraiseBean);
                        sendError(onPraiseAction, code, message);
                    }
                });
    }

    /**
     * Posts a comment. eventId is stored as commentId, fromEventId as
     * eventId, and eventType as extraInfo. fromEventId is not part of the request.
     */
    @Override
    public void postComment(String tag, String docId, String eventId, String content, String toMid,
            String fromEventId,
            String eventType) {

        if (PatchProxy
                .proxy(new Object[]{tag, docId, eventId, content, toMid, fromEventId, eventType}, this,
                        patchRedirect, false, 4013,
                        new Class[]{String.class, String.class, String.class, String.class, String.class, String.class,
                                String.class},
                        Void.TYPE).isSupported) {
            return;
        }

        CommentPostRequest request = new CommentPostRequest(docId, eventId, content, toMid, eventType);
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<CommentBean>(true) {

                    public static ChangeQuickRedirect patchRedirect;

                    public void onSuccess(HttpResponse response, CommentBean data) {
                        if (PatchProxy.proxy(new Object[]{response, data}, this, patchRedirect, false, 4034,
                                new Class[]{HttpResponse.class, CommentBean.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        OnCommentBean onCommentBean = new OnCommentBean();
                        // mid and fake come only from the server reply. The other fields echo the
                        // call's arguments, so a null body still dispatches a bean with the posted
                        // content.
                        if (data != null) {
                            onCommentBean.setMid(data.getMid());
                            onCommentBean.setFake(data.getFake());
                        }
                        onCommentBean.setDocId(docId);
                        onCommentBean.setCommentId(eventId);
                        onCommentBean.setContent(content);
                        onCommentBean.setToMid(toMid);
                        onCommentBean.setEventId(fromEventId);
                        onCommentBean.setExtraInfo(eventType);

                        OnCommentAction onCommentAction = new OnCommentAction(tag, onCommentBean);
                        ServiceRegistry.getInstance().dispatch(onCommentAction);
                    }

                    @Override
                    public void onError(HttpResponse response, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{response, code, message}, this, patchRedirect, false,
                                4035, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE)
                                .isSupported) {
                            return;
                        }

                        // The error bean echoes the same arguments as the success bean but has no
                        // mid or fake.
                        OnCommentBean onCommentBean = new OnCommentBean();
                        onCommentBean.setDocId(docId);
                        onCommentBean.setCommentId(eventId);
                        onCommentBean.setContent(content);
                        onCommentBean.setToMid(toMid);
                        onCommentBean.setEventId(fromEventId);
                        onCommentBean.setExtraInfo(eventType);

                        OnCommentAction onCommentAction = new OnCommentAction(tag, onCommentBean);
                        sendError(onCommentAction, code, message);
                    }
                });
    }

    /**
     * count is a delta, for example "5" with -1 gives "4". When no cached data or no count exists
     * yet (user/info has not answered since login), nothing changes: user/info brings the count.
     */
    public void updateFollowingCount(int count) {
        if (PatchProxy.proxy(new Object[]{new Integer(count)}, this, patchRedirect, false, 4014,
                new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // Loads from preferences when the static field is empty, as getCurrentUserInfo does.
        if (userInfoData == null) {
            userInfoData = loadCachedUserInfo();
        }

        // The count is parsed, changed by the delta and stored back as text. For example, "7" with
        // +1 becomes "8".
        if (userInfoData != null && !TextUtils.isEmpty(userInfoData.getFollowingCount())) {
            userInfoData
                    .setFollowingCount(
                            String.valueOf(Integer.parseInt(userInfoData.getFollowingCount()) + count));

            // Writes the changed data to both the static field and preferences.
            cacheUserInfoData(userInfoData);
        }
    }

    /**
     * Wraps the given UserInfo in the cached UserInfoGetByUidData, or in a new empty one when
     * nothing is cached. Fields held outside UserInfo, such as the following count, survive a
     * profile save.
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (PatchProxy.proxy(new Object[]{userInfo}, this, patchRedirect, false, 4015,
                new Class[]{UserInfo.class}, Void.TYPE).isSupported) {
            return;
        }

        UserInfoGetByUidData data = getCurrentUserInfo();
        if (data == null) {
            data = new UserInfoGetByUidData();
        }
        data.setUserInfo(userInfo);
        cacheUserInfoData(data);
    }

    /**
     * Sets the static profile and its stored copy together, so memory and preferences hold the
     * same value after each save, update or clear.
     */
    private void cacheUserInfoData(UserInfoGetByUidData userInfoData) {
        if (PatchProxy.proxy(new Object[]{userInfoData}, this, patchRedirect, false, 4016,
                new Class[]{UserInfoGetByUidData.class}, Void.TYPE).isSupported) {
            return;
        }

        // Qualified with the class name because the parameter has the same name as the static
        // field.
        UserManager.userInfoData = userInfoData;
        UserCacheManager.getUserPrefs().setUserInfoDetail(userInfoData);
    }

    /**
     * Reads the stored profile. getCurrentUserInfo and updateFollowingCount call it only when the
     * static field is null.
     */
    private UserInfoGetByUidData loadCachedUserInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4017, new Class[0],
                UserInfoGetByUidData.class);
        if (result.isSupported) {
            return (UserInfoGetByUidData) result.result;
        }

        return UserCacheManager.getUserPrefs().getUserInfoDetail();
    }

    @Override
    public UserInfo getUserInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4018, new Class[0],
                UserInfo.class);
        if (result.isSupported) {
            return (UserInfo) result.result;
        }

        // Goes through getCurrentUserInfo, so a call made while the static field is null first
        // loads from preferences.
        UserInfoGetByUidData data = getCurrentUserInfo();
        if (data != null) {
            return data.getUserInfo();
        } else {
            return null;
        }
    }

    public void saveAuthToken(String authToken) {
        if (PatchProxy.proxy(new Object[]{authToken}, this, patchRedirect, false, 4019,
                new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }

        // Stored only in preferences. RequestParams is updated separately by loginWithCode,
        // updateUserInfo and clearLoginState.
        UserCacheManager.getUserPrefs().setUserToken(authToken);
    }

    public void saveAuthGuid(String authGuid) {
        if (PatchProxy.proxy(new Object[]{authGuid}, this, patchRedirect, false, 4020,
                new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }

        UserCacheManager.getUserPrefs().setUserGid(authGuid);
    }

    @Override
    public UserInfoGetByUidData getCurrentUserInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4021, new Class[0],
                UserInfoGetByUidData.class);
        if (result.isSupported) {
            return (UserInfoGetByUidData) result.result;
        }

        // When preferences return null, the field stays null, and every later call repeats the
        // load until a profile is cached.
        if (userInfoData == null) {
            userInfoData = loadCachedUserInfo();
        }

        return userInfoData;
    }

    @Override
    public UserInfoGetByUidData getLastFetchedUserInfo() {
        // Returns the last profile from fetchUserInfoByUid, which may belong to a different user
        // than the one logged in.
        return fetchedUserInfo;
    }

    /**
     * The token comes from stored preferences, not from the cached user info.
     */
    @Override
    public String getAuthToken() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4022, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        return UserCacheManager.getUserPrefs().getCachedToken();
    }

    /**
     * The authUid of the cached user, or "" when there is none.
     */
    @Override
    public String getAuthUid() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4023, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            String authUid = userInfo.getAuthUid();
            // An empty authUid is treated like a missing one. The same fallback to "" is used by
            // getPhone, getNickname, getBiuId and getAvatarUrl.
            if (!TextUtils.isEmpty(authUid)) {
                return authUid;
            }
        }
        return "";
    }

    /**
     * The cached mobile, or "".
     */
    @Override
    public String getPhone() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4024, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            String mobile = userInfo.getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                return mobile;
            }
        }
        return "";
    }

    /**
     * The cached nickname, or "".
     */
    @Override
    public String getNickname() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4025, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            String nickname = userInfo.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                return nickname;
            }
        }
        return "";
    }

    /**
     * The cached biuId, or "".
     */
    @Override
    public String getBiuId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4026, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            // The local named sessionId holds the value from getBiuId.
            String sessionId = userInfo.getBiuId();
            if (!TextUtils.isEmpty(sessionId)) {
                return sessionId;
            }
        }
        return "";
    }

    @Override
    public String getAvatarUrl() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4027, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            // Gives "" when there is no cached profile or its avatar is empty, like the getters
            // above.
            String avatarUrl = userInfo.getAvatar();
            if (!TextUtils.isEmpty(avatarUrl)) {
                return avatarUrl;
            }
        }
        return "";
    }

    /**
     * isNewUser returns true when there is no cached user or the new-user flag is set. It is not the
     * inverse of isLogin: cached info with an empty authUid and no new-user flag makes both
     * false.
     */
    @Override
    public boolean isNewUser() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4028, new Class[0],
                Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }

        UserInfo userInfo = getUserInfo();
        return userInfo == null || userInfo.isNewUser();
    }

    /**
     * The result is null until fetchHotUsers succeeds, after a logout, or when the server sent no
     * list.
     */
    @Override
    public List<HotUserBean> getHotUsers() {
        return hotUsers;
    }

    /**
     * A success reply that lacks a needed field is reported as an error with the default code.
     */
    private void sendErrorCode(cn.com.garmetra.lib.base.action.on.AbsOnAction action, String msg) {
        sendError(action, msg);
    }

    /**
     * Does nothing. The state is loaded lazily by getCurrentUserInfo instead.
     */
    @Override
    public void setupService(Context mContext) {

    }

    /**
     * Does nothing. The static login state and any held task remain after release.
     */
    @Override
    public void releaseResources() {

    }

}
