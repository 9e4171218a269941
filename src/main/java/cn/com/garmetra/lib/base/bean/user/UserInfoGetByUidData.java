/*
 * Combines one user's UserInfo profile with several counters kept as strings, a bind field, a
 * focus value and a list of LabelBean labels. It holds data only: all fields start null and each
 * setter stores the given reference unchanged.
 */
package cn.com.garmetra.lib.base.bean.user;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class UserInfoGetByUidData implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Uses UserInfo, whose toString passes through the patch hook, rather than the UserInfoBean
     * type used by the search and hot-user beans.
     */
    private UserInfo userInfo;
    /**
     * praisedCount, followingCount, followerCount, videoCount, musicCount and praiseCount are all
     * strings, so sums or comparisons need parsing first; compared as text, "1000" sorts below
     * "999".
     */
    private String praisedCount;
    private String followingCount;
    private String followerCount;
    private String bindWeibo;
    private String videoCount;
    /**
     * The name isFoucus is used as spelled. Its accessors, getIsFoucus and setIsFoucus, make the
     * property name IsFoucus, and the value is text, not a boolean.
     */
    private String isFoucus;
    private String musicCount;
    private String praiseCount;
    /**
     * Same LabelBean element type as the labels in HotUserBean; the list reference is stored as
     * given.
     */
    private List<LabelBean> labels;

    public String getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(String musicCount) {
        this.musicCount = musicCount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getPraisedCount() {
        return praisedCount;
    }

    public void setPraisedCount(String praisedCount) {
        this.praisedCount = praisedCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public String getBindWeibo() {
        return bindWeibo;
    }

    public void setBindWeibo(String bindWeibo) {
        this.bindWeibo = bindWeibo;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getIsFoucus() {
        return isFoucus;
    }

    public void setIsFoucus(String isFoucus) {
        this.isFoucus = isFoucus;
    }

    public List<LabelBean> getLabels() {
        return labels;
    }

    public void setLabels(List<LabelBean> labels) {
        this.labels = labels;
    }
}
