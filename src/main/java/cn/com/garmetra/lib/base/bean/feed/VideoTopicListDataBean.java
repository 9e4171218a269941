/*
 * One page of a topic video list: items, a cursor for the next request and a separate starting
 * video. It repeats the list fields of VideoListDataBean instead of extending it, so it cannot be
 * passed where that type is expected.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

import java.util.List;

/**
 * @Description 视频专题列表返回的数据
 */

public class VideoTopicListDataBean implements BaseModel {
    List<VideoItemBean> videos; // 列表内容
    String nextCursor; // 下一个请求的id
    /**
     * Held apart from videos; nothing here links the two or checks whether the list also contains
     * it.
     */
    VideoItemBean startVideo; // 首个视频

    public List<VideoItemBean> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoItemBean> videos) {
        this.videos = videos;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public VideoItemBean getStartVideo() {
        return startVideo;
    }

    public void setStartVideo(VideoItemBean startVideo) {
        this.startVideo = startVideo;
    }
}
