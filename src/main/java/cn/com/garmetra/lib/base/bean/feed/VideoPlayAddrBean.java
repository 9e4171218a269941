/*
 * Groups the H264 and H265 encodings of a video and picks a usable H265 url.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.sn.lib.utils.StringUtils;

public class VideoPlayAddrBean {
    private VideoEncodeBean h264;// h264
    private VideoEncodeBean h265;// h265

    public VideoEncodeBean getH264() {
        return h264;
    }

    public void setH264(VideoEncodeBean h264) {
        this.h264 = h264;
    }

    public VideoEncodeBean getH265() {
        return h265;
    }

    public void setH265(VideoEncodeBean h265) {
        this.h265 = h265;
    }

    /**
     * 获取可以播放的H265视频地址
     */
    public String getH265Address() {
        // Each link in the chain is null-checked before the next call, so a missing codec, a
        // missing normal entry or a url that StringUtils reports as empty all yield null instead
        // of an exception.
        if (h265 != null && h265.getNormal() != null && !StringUtils.isEmpty((CharSequence) h265.getNormal().getPlayUrl())) {
            return h265.getNormal().getPlayUrl();
        }
        return null;
    }

}
