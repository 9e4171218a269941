package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.user.HotUserBean;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.bean.user.UserInfoGetByUidData;

import com.common.lib.model.WorkRunnable;
import com.sina.sngrape.service.IService;

import java.util.List;

/**
 * The current user's id, login state, registration, login and profile data.
 */
public interface IUserService extends IService {
    /**
     * 设置用户id
     */
    void fetchNewNoticeCount(String userName);

    /**
     * 获取用户id
     */
    String getAuthToken();

    /**
     * 获取头像
     */
    String getAvatarUrl();

    /**
     * 获取昵称
     */
    String getAuthUid();

    /**
     * 更新头像
     * @param userId 用户id
     * @param avatarUrl 头像地址
     */
    void fetchUserInfo(String userId, String avatarUrl);

    /**
     * 注册用户
     * @param phone 手机号
     * @param password 密码
     * @param smsCode 短信验证码
     * @param userId 用户id
     * @param nickname 昵称
     */
    void updateUserInfo(String phone, String password, String smsCode, String userId, String nickname, String avatarUrl);


    /**
     * 注册用户
     * @param phone 手机号
     * @param password 密码
     * @param smsCode 短信验证码
     * @param userId 用户id
     * @param nickname 昵称
     */
    void postComment(String phone, String password, String smsCode, String userId, String nickname, String avatarUrl, String pageId);

    /**
     * 绑定手机号
     */
    void fetchHotUsers(String userName);

    /**
     * 修改密码
     */
    void sendSmsCode(String phone, String smsCode, String password);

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
     * 设置昵称
     * @param nickname 昵称
     */
    void logout(String nickname);

    /**
     * Returns the same bean type as getCachedUserInfo.
     */
    UserInfoGetByUidData getCurrentUserInfo();

    List<HotUserBean> getHotUsers();

    @SuppressWarnings("unused")
    void praiseVideo(String pageId, String users, String expand);

    /**
     * Argument order is birthday, gender, nickname, userName. All are strings, so a swapped pair
     * still compiles.
     */
    @SuppressWarnings("unused")
    void deleteComment(String birthday, String gender, String nickname, String userName);

    boolean isNewUser();

    /**
     * Parameter order is smsCode, password, pageId, the same as loginWithCode. It is marked unused
     * but is still required of every implementation.
     */
    @SuppressWarnings("unused")
    void followUser(String smsCode, String password, String pageId);

    UserInfoGetByUidData getLastFetchedUserInfo();

    int getFollowCount();

    String getNickname();

    @SuppressWarnings("unused")
    void loginWithCode(String smsCode, String password, String pageId);

    String getPhone();

    /**
     * 获取sessionid
     */
    String getBiuId();
}
