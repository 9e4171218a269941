/*
 * Event object carrying a VideoItemBean. Its three constructors pass the action, an optional
 * subAction and optional data straight to AbsOnAction, without adding fields or checks.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;

public class OnInsertPublishVideoAction extends AbsOnAction<VideoItemBean> {
    public OnInsertPublishVideoAction(@NonNull String action) {
        super(action);
    }

    public OnInsertPublishVideoAction(@NonNull String action, @NonNull String subAction, VideoItemBean data) {
        super(action, subAction, data);
    }

    public OnInsertPublishVideoAction(@NonNull String action, VideoItemBean data) {
        super(action, data);
    }
}
