package com.sina.sinavideo;

import android.content.Context;

/**
 * 创建 SDK 实例: type 1 为短视频录制 (VideoSdkShortVideo)
 */
public class VideoSdkInstanceFactory {
    public static final int TYPE_SHORT_VIDEO = 1;

    /**
     * Returns null for an unknown type.
     */
    public static IVideoSdk createInstance(Context context, int type) {
        switch (type) {
            case TYPE_SHORT_VIDEO:
                return VideoSdkShortVideo.getInstance(context);
            default:
                return null;
        }
    }
}
