/*
 * Describes one video as a model: sizes, duration, cover, play and download urls, tags, and a
 * status code string that the boolean helpers read. canPlay, isReviewing, isChecked, isDeleted and
 * isReviewRefused each compare videoStatus against the constants below, and getH265Address
 * delegates to the nested play address bean. Most fields are strings copied from the data with
 * plain accessors.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

import java.util.List;

public class VideoBean implements BaseModel {

    /**
     * Compared as text with equals, so only these exact strings match a status.
     */
    public static final String VIDEO_STATUS_DELETED = "0";
    public static final String VIDEO_STATUS_CHECKED = "1";
    public static final String VIDEO_STATUS_TRANSCODING = "2";
    public static final String VIDEO_STATUS_CHECKING = "3";
    public static final String VIDEO_STATUS_REJECTED = "4";

    private String videoWidth;
    private String videoHeight;
    private String videoDuration;
    private String imageUrl;
    private String imageWidth;
    private String imageHeight;
    private String videoPlayUrl;
    private String videoId;
    private String videoTitle;
    private String videoSize;
    private String isPrivacy;
    private String dynamicImageUrl;
    private String cosName;
    /**
     * Stored flag reported by getCanPlay; canPlay() ignores it and decides from videoStatus alone.
     */
    private String canPlay;
    private String downloadUrl; // 视频下载地址
    /**
     * May be null; unlike the tag info wrappers, this getter gives no empty-list fallback.
     */
    private List<VideoTagBean> videoTags; // 视频标签
    // 视频状态：0已删除, 1审核通过, 2转码中, 3审核中, 4审核不通过
    private String videoStatus;
    /**
     * Holds the per-codec play addresses; may be null, which getH265Address checks before
     * delegating.
     */
    private VideoPlayAddrBean playAddr;

    public String getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(String videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(String videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }

    public void setVideoPlayUrl(String videoPlayUrl) {
        this.videoPlayUrl = videoPlayUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getIsPrivacy() {
        return isPrivacy;
    }

    public void setIsPrivacy(String isPrivacy) {
        this.isPrivacy = isPrivacy;
    }

    public String getDynamicImageUrl() {
        return dynamicImageUrl;
    }

    public void setDynamicImageUrl(String dynamicImageUrl) {
        this.dynamicImageUrl = dynamicImageUrl;
    }

    public String getCosName() {
        return cosName;
    }

    public void setCosName(String cosName) {
        this.cosName = cosName;
    }

    public String getCanPlay() {
        return canPlay;
    }

    /**
     * 视频状态：0已删除, 1审核通过, 2转码中, 3审核中, 4审核不通过
     * 通过{@code videoStatus}判断视频是否可播放
     *
     * @return true 可以播放
     */
    public boolean canPlay() {
        // Only deleted and rejected videos are blocked; any other value returns true, including
        // null, an unknown code, transcoding or under review. For example status 3 returns true
        // here while isReviewing also returns true, so callers needing a finished video must also
        // test isChecked.
        if (VIDEO_STATUS_DELETED.equals(videoStatus)) {
            return false;
        }
        return VIDEO_STATUS_REJECTED.equals(videoStatus) ? false : true;
    }

    /**
     * 判断视频状态
     *
     * @return true 审核中或者转码中
     */
    public boolean isReviewing() {
        // The conditional operator binds looser than ||, so the ternary wraps the whole
        // or-expression and this simply returns whether the status is 2 or 3.
        return VIDEO_STATUS_TRANSCODING.equals(videoStatus) || VIDEO_STATUS_CHECKING.equals(videoStatus) ? true : false;
    }

    /**
     * 判断视频状态
     *
     * @return true 通过审核
     */
    public boolean isChecked() {
        // Only the exact text 1 counts; a null status returns false.
        return VIDEO_STATUS_CHECKED.equals(videoStatus);
    }

    /**
     * 判断视频状态
     *
     * @return true 已删除
     */
    public boolean isDeleted() {
        return VIDEO_STATUS_DELETED.equals(videoStatus);
    }

    /**
     * 判断视频状态
     *
     * @return true 审核没有通过
     */
    public boolean isReviewRefused() {
        return VIDEO_STATUS_REJECTED.equals(videoStatus);
    }

    public void setCanPlay(String canPlay) {
        this.canPlay = canPlay;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public List<VideoTagBean> getVideoTags() {
        return videoTags;
    }

    public void setVideoTags(List<VideoTagBean> videoTags) {
        this.videoTags = videoTags;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public VideoPlayAddrBean getPlayAddr() {
        return playAddr;
    }

    public void setPlayAddr(VideoPlayAddrBean playAddr) {
        this.playAddr = playAddr;
    }

    /**
     * Returns null when no play address was set, otherwise whatever the nested bean gives, which
     * is itself null unless an H265 normal url is present.
     */
    public String getH265Address() {
        if (playAddr == null) {
            return null;
        }
        return playAddr.getH265Address();
    }
}
