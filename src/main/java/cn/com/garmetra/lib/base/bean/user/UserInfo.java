/*
 * Holds one user's profile as plain strings, covering identifiers, names, avatar links, birthday,
 * mobile, star sign and age, plus a boolean new-user flag. Getters and setters only copy values in
 * and out. toString is the one method with logic, and it offers the call to the Robust patch hook
 * before building its own text. Every string field starts null and isNewUser starts false.
 */
package cn.com.garmetra.lib.base.bean.user;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class UserInfo implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    private String authUid;
    private String nickname;
    private String description;
    private String avatar;
    private String avatarLarge;
    private String gender;
    private String birthday;
    private String createTime;
    private String biuId;
    private String label;
    private String mobile;
    private String starSign;
    private String age;

    /**
     * The explicit false is the same as Java's default, and the flag changes only through
     * setNewUser.
     */
    private boolean isNewUser = false;

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public String getStarSign() {
        return starSign;
    }

    public void setStarSign(String starSign) {
        this.starSign = starSign;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    @Override
    public String toString() {
        // Asks the Robust patch layer whether an installed patch replaces this method; with
        // changeQuickRedirect unset, the result is not supported and the code below runs.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 96, new Class[0],
                String.class);
        // When a patch supports the call, its result is cast to String and returned, and the text
        // below is never built.
        if (result.isSupported) {
            return (String) result.result;
        }
        // The label printed is UserGetSelfInfoApiData, not the class name. Each value is wrapped
        // in single quotes, so an unset nickname prints as nickname='null'. isNewUser is not part
        // of the output.
        return "UserGetSelfInfoApiData{" + "authUid='" + authUid + '\'' +
                ", nickname='" + nickname + '\'' + ", description='" + description + '\'' + ", avatar='" + avatar
                + '\'' + ", avatarLarge='" + avatarLarge + '\'' + ", gender='" + gender + '\'' + ", birthday='"
                + birthday + '\'' + ", createTime='" + createTime + '\'' + ", biuId='" + biuId + '\'' + ", label='" + label
                + '\'' + ", mobile='" + mobile + '\'' + ", starSign='" + starSign + '\'' + ", age='" + age + '\'' + '}';
    }

    public String getAuthUid() {
        return authUid;
    }

    public void setAuthUid(String authUid) {
        this.authUid = authUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBiuId() {
        return biuId;
    }

    public void setBiuId(String biuId) {
        this.biuId = biuId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
