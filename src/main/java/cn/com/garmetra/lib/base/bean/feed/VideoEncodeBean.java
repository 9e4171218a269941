/*
 * Holds the normal encoding entry of one codec, read by the play address bean for its url.
 */
package cn.com.garmetra.lib.base.bean.feed;

public class VideoEncodeBean {
    private VideoEncodeNormalBean normal;

    public VideoEncodeNormalBean getNormal() {
        return normal;
    }

    public void setNormal(VideoEncodeNormalBean normal) {
        this.normal = normal;
    }
}
