/*
 * Gathers the request data for publishing a video: file, title, tag, music, cover image, privacy,
 * watermark and location. Most setters return this, so a caller can chain them and then hand the
 * object on. setExtraInfo, setLocalVideoPath and setFromType return void and end a chain. Getters
 * return the stored fields as they are, so unset ints read 0 and unset strings read null.
 */
package cn.com.garmetra.lib.base.bean.record;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

public class VideoPublishParams implements BaseModel {

    private String extraInfo;
    //视频来源
    private int fromType;

    //视频文件ID
    private String videoId;
    //视频标题
    private String videoTitle;
    private String videoTagId;

    //视频时长
    private int videoDuration;
    //视频大小
    private int videoSize;
    //视频宽度
    private int videoWidth;
    //视频高度
    private int videoHeight;
    //音频id
    private String musicId;

    //图片id
    private String imageId;
    //图片宽
    private int imageWidth;
    //图片高
    private int imageHeight;

    //个人可见
    private int privacy;
    //水印
    private int watermark;


    /**
     * Static, so one value is shared by all instances and is not part of any object's own state.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private String cosName;
    private String topicId;
    //地址id
    private String posId;
    //地址名称
    private String posName;
    //位置坐标
    private String latlon;
    /**
     * Set only through the void setter setLocalVideoPath, so it can't be set in the middle of a
     * chain.
     */
    private String localVideoPath;

    /**
     * Each fluent setter overwrites its field without checking the value and returns this; if one
     * is called twice, the last value wins.
     */
    public VideoPublishParams setMusicId(String musicId) {
        this.musicId = musicId;
        return this;
    }

    public VideoPublishParams setCosName(String cosName) {
        this.cosName = cosName;
        return this;
    }

    public VideoPublishParams setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    public VideoPublishParams setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public VideoPublishParams setPosName(String posName) {
        this.posName = posName;
        return this;
    }

    public VideoPublishParams setLatlon(String latlon) {
        this.latlon = latlon;
        return this;
    }

    public VideoPublishParams setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public VideoPublishParams setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    public VideoPublishParams setVideoTagId(String videoTagId) {
        this.videoTagId = videoTagId;
        return this;
    }

    public VideoPublishParams setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
        return this;
    }

    public VideoPublishParams setVideoSize(int videoSize) {
        this.videoSize = videoSize;
        return this;
    }

    public VideoPublishParams setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        return this;
    }

    public VideoPublishParams setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        return this;
    }

    public VideoPublishParams setImageId(String imageId) {
        this.imageId = imageId;
        return this;
    }

    /**
     * May return null, unlike PublishLogBean.getExtraInfo, which maps null to an empty string.
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Returns void, so it can't be chained with the fluent setters.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public VideoPublishParams setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        return this;
    }

    public VideoPublishParams setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        return this;
    }

    /**
     * Privacy and watermark are stored as plain ints, and nothing here limits them to particular
     * values.
     */
    public VideoPublishParams setPrivacy(int privacy) {
        this.privacy = privacy;
        return this;
    }

    public VideoPublishParams setWatermark(int watermark) {
        this.watermark = watermark;
        return this;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getCosName() {
        return cosName;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getPosId() {
        return posId;
    }

    public String getPosName() {
        return posName;
    }

    public String getLatlon() {
        return latlon;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoTagId() {
        return videoTagId;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getImageId() {
        return imageId;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getPrivacy() {
        return privacy;
    }

    public int getWatermark() {
        return watermark;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    public int getFromType() {
        return fromType;
    }

    /**
     * Returns void like setExtraInfo, so a caller building the object fluently must call this as a
     * separate statement.
     */
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
