/*
 * Builds the request that publishes a recorded video and returns the created item as a
 * VideoItemBean. addPublishParams copies each field of a VideoPublishParams into request params
 * and converts numbers to strings. It substitutes defaults for a missing music id or cosName, then
 * appends the current auth uid and token.
 */
package cn.com.garmetra.service.record.api;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.record.VideoPublishParams;
import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.config.params.RequestParams;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class VideoPublishRequest extends BaseApi<VideoItemBean> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public VideoPublishRequest() {
        super(VideoItemBean.class);
        setRequestMethod(1);
    }

    @Override
    public String getPath() {
        return "v1/video/publish";
    }

    public void addPublishParams(VideoPublishParams videoPublishParams) {
        // The params object must be non-null, because its getters are called without a check once
        // the patch guard passes.
        if (!PatchProxy.proxy(new Object[]{videoPublishParams}, this, changeQuickRedirect, false, 3661, new Class[]{VideoPublishParams.class}, Void.TYPE).isSupported) {
            String musicId = videoPublishParams.getMusicId();
            // A null or empty music id is sent as "0" so the musicId param is always present. For
            // example, getMusicId() returning null yields musicId=0.
            if (!TextUtils.isEmpty(musicId)) {
                addParam("musicId", musicId);
            } else {
                addParam("musicId", "0");
            }
            String cosName = videoPublishParams.getCosName();
            // A missing cosName is sent as an empty string rather than being left out.
            if (!TextUtils.isEmpty(cosName)) {
                addParam("cosName", cosName);
            } else {
                addParam("cosName", "");
            }
            // These string fields are passed as returned, without the empty checks used above.
            addParam("videoId", videoPublishParams.getVideoId());
            addParam("videoTitle", videoPublishParams.getVideoTitle());
            // Numeric fields go through String.valueOf, so a value of 0 is sent as "0" rather than
            // omitted.
            addParam("videoDuration", String.valueOf(videoPublishParams.getVideoDuration()));
            addParam("videoSize", String.valueOf(videoPublishParams.getVideoSize()));
            addParam("videoWidth", String.valueOf(videoPublishParams.getVideoWidth()));
            addParam("videoHeight", String.valueOf(videoPublishParams.getVideoHeight()));
            addParam("imageId", videoPublishParams.getImageId());
            addParam("imageWidth", String.valueOf(videoPublishParams.getImageWidth()));
            addParam("imageHeight", String.valueOf(videoPublishParams.getImageHeight()));
            addParam("privacy", String.valueOf(videoPublishParams.getPrivacy()));
            addParam("watermark", String.valueOf(videoPublishParams.getWatermark()));
            addParam("videoTagId", String.valueOf(videoPublishParams.getVideoTagId()));
            addParam("extraInfo", String.valueOf(videoPublishParams.getExtraInfo()));
            addParam("videoFromType", String.valueOf(videoPublishParams.getFromType()));
            addParam("authUid", RequestParams.getInstance().getAuthUid());
            addParam("authToken", RequestParams.getInstance().getAuthToken());
        }
    }
}
