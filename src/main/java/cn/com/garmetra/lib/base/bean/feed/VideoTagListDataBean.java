/*
 * A video list page that also carries useUserCount, kept as a string.
 */
package cn.com.garmetra.lib.base.bean.feed;

import java.util.List;

public class VideoTagListDataBean extends VideoListDataBean {

    String useUserCount;

    /**
     * These overrides read and write the inherited package-private fields and behave exactly like
     * the parent's accessors.
     */
    @Override
    public List<VideoItemBean> getVideos() {
        return videos;
    }

    @Override
    public void setVideos(List<VideoItemBean> videos) {
        this.videos = videos;
    }

    @Override
    public String getNextCursor() {
        return nextCursor;
    }

    @Override
    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public String getUseUserCount() {
        return useUserCount;
    }

    public void setUseUserCount(String useUserCount) {
        this.useUserCount = useUserCount;
    }

}
