/*
 * Contract for the signed-in user and their social actions: phone-code login, logout, profile
 * reads and updates, comments, praise, follow, hot users and notice counts. Methods that take a
 * tag return void, so their outcome cannot come back through the call itself. The tagless getters
 * return their values directly, and most of them pair with a tagged call, such as fetchHotUsers
 * with getHotUsers or fetchUserInfo with getLastFetchedUserInfo.
 */
package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.user.HotUserBean;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;

import com.common.lib.model.WorkRunnable;
import com.sina.sngrape.service.IService;

import java.util.List;

public interface IUserService extends IService {
    /**
     * 获取新通知数
     */
    void fetchNewNoticeCount(String tag);

    /**
     * 获取登录token
     */
    String getAuthToken();

    /**
     * 获取头像
     */
    String getAvatarUrl();

    /**
     * 获取用户id
     */
    String getAuthUid();

    /**
     * 获取用户信息
     * @param tuid 用户id
     */
    void fetchUserInfo(String tag, String tuid);

    /**
     * 更新用户资料
     */
    void updateUserInfo(String tag, String nickname, String avatar, String sign, String sex, String area);


    /**
     * 发表评论
     */
    void postComment(String tag, String docId, String eventId, String content, String toMid, String fromEventId, String eventType);

    /**
     * 获取推荐用户
     */
    void fetchHotUsers(String tag);

    /**
     * 发送短信验证码
     */
    void sendSmsCode(String tag, String countryCode, String phoneNumber);

    /**
     * 检查登录状态
     */
    boolean isLogin();

    /**
     * 是否需要登录
     * @param target Work任务
     */
    @SuppressWarnings("unused")
    boolean runIfLogin(WorkRunnable target);

    /**
     * 获取用户信息
     */
    UserInfo getUserInfo();


    /**
     * 退出登录
     */
    void logout(String tag);

    /**
     * Returns the same bean type as getLastFetchedUserInfo.
     */
    UserInfoGetByUidData getCurrentUserInfo();

    /**
     * Unlike fetchHotUsers, this takes no tag and returns the list directly.
     */
    List<HotUserBean> getHotUsers();

    /**
     * The action is a free string, and the interface fixes no set of values for it.
     */
    @SuppressWarnings("unused")
    void praiseVideo(String tag, String videoId, String action);

    /**
     * This is the only tagged action here that also takes a token argument.
     */
    @SuppressWarnings("unused")
    void deleteComment(String tag, String token, String videoId, String eventId);

    boolean isNewUser();

    @SuppressWarnings("unused")
    void followUser(String tag, String fromMid, String action);

    UserInfoGetByUidData getLastFetchedUserInfo();

    int getFollowCount();

    String getNickname();

    /**
     * Takes the same country code and phone number pair as sendSmsCode.
     */
    @SuppressWarnings("unused")
    void loginWithCode(String tag, String countryCode, String phoneNumber);

    String getPhone();

    /**
     * 获取BiuBiu号
     */
    String getBiuId();
}
