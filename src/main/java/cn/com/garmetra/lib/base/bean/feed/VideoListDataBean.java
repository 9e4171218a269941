/*
 * One page of a video list: the items plus a cursor for the next request.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

import java.util.List;

/**
 * 视频列表返回的数据
 */

public class VideoListDataBean implements BaseModel {
    /**
     * Package-private so the tag-list subclass in this package reads and writes them directly.
     */
    List<VideoItemBean> videos;
    String nextCursor;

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
}
