/*
 * Event object carrying a MusicEditPublishBean. Its three constructors only forward the action, an
 * optional subAction and optional data to AbsOnAction, and the action-only form passes no data at
 * all.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.music.publish.MusicEditPublishBean;

/**
 * @ClassName OnMusicEditPublishAction
 * @Description  发布editor页面的信息，主要用来拼接短信分享链接
 */
public class OnMusicEditPublishAction extends AbsOnAction<MusicEditPublishBean> {
    public OnMusicEditPublishAction(@NonNull String action) {
        super(action);
    }

    public OnMusicEditPublishAction(@NonNull String action, @NonNull String subAction, MusicEditPublishBean data) {
        super(action, subAction, data);
    }

    public OnMusicEditPublishAction(@NonNull String action, MusicEditPublishBean data) {
        super(action, data);
    }
}
