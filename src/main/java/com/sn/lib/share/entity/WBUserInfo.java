/*
 * Plain holder for a Weibo user profile; four getters expose what ThirdInfo needs and toString
 * prints every field under snake_case labels.
 */
package com.sn.lib.share.entity;

/**
 * The Weibo user's fields that WeiboShareHelper.buildThirdInfo passes on.
 */
public final class WBUserInfo {

    /**
     * Kept alongside idstr; only idstr is exposed.
     */
    private String  id;
    private String  idstr;
    private String  screenName;
    private String  name;
    private String  province;
    private String  city;
    private String  location;
    private String  description;
    private String  url;
    private String  profileImageUrl;
    private String  domain;
    private String  gender;
    /**
     * Counts and flags below are primitives, so absent values read as 0 or false.
     */
    private int     followersCount;
    private int     friendsCount;
    private int     statusesCount;
    private int     favouritesCount;
    private String  createdAt;
    private boolean following;
    private boolean allowAllActMsg;
    private boolean geoEnabled;
    private boolean verified;
    private boolean allowAllComment;
    private String  avatarLarge;
    private String  verifiedReason;
    private boolean followMe;
    private int     onlineStatus;
    private int     biFollowersCount;

    /**
     * String form of the user id; WeiboShareHelper passes it as ThirdInfo's openId.
     */
    public String getIdstr() {
        return idstr;
    }

    /**
     * Becomes the ThirdInfo nickname.
     */
    public String getScreenName() {
        return screenName;
    }

    /**
     * Letter code; ShareUtils.mapMaleFromLetter maps only lowercase "m" to "M" and every other
     * value, null included, to "F".
     */
    public String getGender() {
        return gender;
    }

    /**
     * Used as the ThirdInfo avatar; profileImageUrl has no getter and is only printed.
     */
    public String getAvatarLarge() {
        return avatarLarge;
    }

    /**
     * Labels differ from field names (screenName prints as screen_name), and id is printed without
     * quotes, unlike the other strings.
     */
    @Override
    public String toString() {
        return "WBUserInfoTO{" +
                "id=" + id +
                ", idstr='" + idstr + '\'' +
                ", screen_name='" + screenName + '\'' +
                ", name='" + name + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", location='" + location + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", profile_image_url='" + profileImageUrl + '\'' +
                ", domain='" + domain + '\'' +
                ", gender='" + gender + '\'' +
                ", followers_count=" + followersCount +
                ", friends_count=" + friendsCount +
                ", statuses_count=" + statusesCount +
                ", favourites_count=" + favouritesCount +
                ", created_at='" + createdAt + '\'' +
                ", following=" + following +
                ", allow_all_act_msg=" + allowAllActMsg +
                ", geo_enabled=" + geoEnabled +
                ", verified=" + verified +
                ", allow_all_comment=" + allowAllComment +
                ", avatar_large='" + avatarLarge + '\'' +
                ", verified_reason='" + verifiedReason + '\'' +
                ", follow_me=" + followMe +
                ", online_status=" + onlineStatus +
                ", bi_followers_count=" + biFollowersCount +
                '}';
    }
}
