/*
 * Describes one user entry: the user's profile as a UserInfoBean, a follower count kept as text, a
 * follow flag and a list of LabelBean labels. It only stores values. The follow flag is a
 * primitive, so it reads false until set, while the other fields read null.
 */
package cn.com.garmetra.lib.base.bean.user;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class HotUserBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     *            "hasFollow":false
     *             "followerCount"
     */
    private boolean hasFollow;
    private String followerCount;
    private UserInfoBean userInfo;
    private List<LabelBean> labels;

    /**
     * The accessors are isFollow and setFollow while the field is hasFollow, so field-based and
     * property-based mapping use different names for the same value.
     */
    public boolean isFollow() {
        return hasFollow;
    }

    public void setFollow(boolean hasFollow) {
        this.hasFollow = hasFollow;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public List<LabelBean> getLabels() {
        return labels;
    }

    public void setLabels(List<LabelBean> labels) {
        this.labels = labels;
    }
}
