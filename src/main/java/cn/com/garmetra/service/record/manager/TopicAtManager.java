/*
 * Serves the three user lists behind the @ mention picker: accounts the user follows, recent chats
 * and a user search. Each load builds a request from the user id and paging cursor, subscribes to
 * HttpClient, and answers through ServiceRegistry rather than by return value. Success wraps the
 * response bean in an action built from the caller's tag; failure posts the same action type
 * carrying an ErrorInfo with the server's code and message. No state is kept between calls, so
 * loads may run in any order and overlap, and setupService and releaseResources have nothing to
 * do.
 */
package cn.com.garmetra.service.record.manager;

import android.content.Context;

import cn.com.garmetra.lib.base.action.on.OnAtChatRecentAction;
import cn.com.garmetra.lib.base.action.on.OnAtFollowListAction;
import cn.com.garmetra.lib.base.action.on.OnAtUserSearchAction;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.ITopicAssignService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.service.record.api.ChatRecentRequest;
import cn.com.garmetra.service.record.api.FollowingListRequest;
import cn.com.garmetra.service.record.api.UserSearchRequest;
import cn.com.garmetra.service.record.bean.AtChatRecentBean;
import cn.com.garmetra.service.record.bean.AtFollowBean;
import cn.com.garmetra.service.record.bean.UserSearchBean;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;

@Route(path = "/record_service/topicService")
public class TopicAtManager extends BaseService implements ITopicAssignService {

    /**
     * Passed to the PatchProxy.proxy guards of the three load methods; each anonymous observer
     * declares its own field of the same name for its own guards.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * 获取所有的关注表
     *
     * @param tag    标签
     * @param userId 用户
     * @param cursor 分页参数
     */
    @Override
    public void loadFollowingList(String tag, String userId, String cursor) {
        // When this guard reports isSupported the method returns before any request is sent, so no
        // action is posted for this call.
        if (PatchProxy.proxy(new Object[]{tag, userId, cursor}, this, patchRedirect, false, 3712, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        FollowingListRequest request = new FollowingListRequest();
        request.addFollowingParams(userId, cursor);
        // Runs through rxRequestBackground, as searchUsers does; loadRecentChats uses rxRequest
        // instead.
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<AtFollowBean>() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onSuccess(HttpResponse response, AtFollowBean atFollowBean) {
                        // onSuccess only forwards, so the posting logic sits in one named method
                        // with its own guard.
                        onFollowListLoaded(response, atFollowBean);
                    }

                    public void onFollowListLoaded(HttpResponse response, AtFollowBean atFollowBean) {
                        if (PatchProxy.proxy(new Object[]{response, atFollowBean}, this, patchRedirect, false, 3715, new Class[]{HttpResponse.class, AtFollowBean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The tag passed to loadFollowingList is captured by this observer and
                        // carried unchanged in every action it posts, success or failure.
                        OnAtFollowListAction action = new OnAtFollowListAction(tag);
                        // A null bean still produces a post: an action with no items, no cursor
                        // and no error, which listeners cannot tell apart from an empty page by
                        // its error field.
                        if (atFollowBean != null) {
                            action.setAtItemBeans(atFollowBean.getList());
                            // The next cursor is handed back so the caller can pass it as the
                            // cursor argument of the following loadFollowingList call.
                            action.setNextCursor(atFollowBean.getNextCursor());
                        }
                        ServiceRegistry.getInstance().post(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String errorCode, String errorMsg) {
                        if (PatchProxy.proxy(new Object[]{response, errorCode, errorMsg}, this, patchRedirect, false, 3716, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Errors are reported on the same action type as results, so a listener
                        // for OnAtFollowListAction receives both and must check the error.
                        OnAtFollowListAction action = new OnAtFollowListAction(tag);
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setCode(errorCode);
                        error.setMessage(errorMsg);
                        action.setError(error);
                        ServiceRegistry.getInstance().post(action);
                    }
                });
    }

    /**
     * 获取最近的聊天
     *
     * @param tag    标签
     * @param userId 用户
     * @param cursor 游标
     */
    @Override
    public void loadRecentChats(String tag, String userId, String cursor) {
        // Same flow as loadFollowingList, with the chat request and the recent chat action.
        if (PatchProxy.proxy(new Object[]{tag, userId, cursor}, this, patchRedirect, false, 3713, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        ChatRecentRequest request = new ChatRecentRequest();
        request.addRecentChatParams(userId, cursor);
        // rxRequest is used here where the other two loads call rxRequestBackground.
        HttpClient.getInstance().rxRequest(request)
                .subscribe(new BiuBiuObserver<AtChatRecentBean>() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onSuccess(HttpResponse response, AtChatRecentBean atChatRecentBean) {
                        onChatRecentLoaded(response, atChatRecentBean);
                    }

                    public void onChatRecentLoaded(HttpResponse response, AtChatRecentBean atChatRecentBean) {
                        if (PatchProxy.proxy(new Object[]{response, atChatRecentBean}, this, patchRedirect, false, 3717, new Class[]{HttpResponse.class, AtChatRecentBean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        OnAtChatRecentAction action = new OnAtChatRecentAction(tag);
                        if (atChatRecentBean != null) {
                            // Only the list is copied; this action gets no next cursor, unlike the
                            // follow and search actions.
                            action.setAtRecentBeans(atChatRecentBean.getList());
                        }
                        ServiceRegistry.getInstance().post(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String errorCode, String errorMsg) {
                        if (PatchProxy.proxy(new Object[]{response, errorCode, errorMsg}, this, patchRedirect, false, 3718, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The failure action carries the caller's tag and the error code and
                        // message, with no list.
                        OnAtChatRecentAction action = new OnAtChatRecentAction(tag);
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setCode(errorCode);
                        error.setMessage(errorMsg);
                        action.setError(error);
                        ServiceRegistry.getInstance().post(action);
                    }
                });
    }

    /**
     * 搜索用户
     */
    @Override
    public void searchUsers(String tag, String userId, String cursor) {
        // Same request, success and error flow as loadFollowingList, posting OnAtUserSearchAction
        // instead.
        if (PatchProxy.proxy(new Object[]{tag, userId, cursor}, this, patchRedirect, false, 3714, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        UserSearchRequest request = new UserSearchRequest();
        // The second and third values passed to searchUsers fill the search request in the same
        // order as the other two loads.
        request.addUserSearchParams(userId, cursor);
        HttpClient.getInstance().rxRequestBackground(request)
                .subscribe(new BiuBiuObserver<UserSearchBean>() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onSuccess(HttpResponse response, UserSearchBean userSearchBean) {
                        onUserSearchLoaded(response, userSearchBean);
                    }

                    public void onUserSearchLoaded(HttpResponse response, UserSearchBean userSearchBean) {
                        if (PatchProxy.proxy(new Object[]{response, userSearchBean}, this, patchRedirect, false, 3719, new Class[]{HttpResponse.class, UserSearchBean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        OnAtUserSearchAction action = new OnAtUserSearchAction(tag);
                        if (userSearchBean != null) {
                            // The search bean exposes its results as getUsers rather than getList.
                            action.setAtUserSearchBeans(userSearchBean.getUsers());
                            action.setNextCursor(userSearchBean.getNextCursor());
                        }
                        ServiceRegistry.getInstance().post(action);
                    }

                    @Override
                    public void onError(HttpResponse response, String errorCode, String errorMsg) {
                        if (PatchProxy.proxy(new Object[]{response, errorCode, errorMsg}, this, patchRedirect, false, 3720, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Failure is reported on the same action type as success, with an
                        // ErrorInfo attached.
                        OnAtUserSearchAction action = new OnAtUserSearchAction(tag);
                        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                        error.setCode(errorCode);
                        error.setMessage(errorMsg);
                        action.setError(error);
                        ServiceRegistry.getInstance().post(action);
                    }
                });
    }

    /**
     * Nothing is set up: every load builds its own request and observer.
     */
    @Override
    public void setupService(Context context) {

    }

    /**
     * Nothing to release, because no request or subscription is kept.
     */
    @Override
    public void releaseResources() {

    }

}
