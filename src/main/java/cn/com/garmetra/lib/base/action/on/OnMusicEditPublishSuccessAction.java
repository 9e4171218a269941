/*
 * Event object carrying OnMusicPublishedBean data. Its three constructors forward the action, an
 * optional subAction and optional data to AbsOnAction unchanged, so its class and payload type are
 * all that set it apart from sibling actions.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnMusicPublishedBean;

/**
 * @ClassName OnMusicEditPublishSuccessAction
 * @Description 对music_edit到publish页面进行的处理的后续标识
 */
public class OnMusicEditPublishSuccessAction extends AbsOnAction<OnMusicPublishedBean> {
    public OnMusicEditPublishSuccessAction(@NonNull String action) {
        super(action);
    }

    public OnMusicEditPublishSuccessAction(@NonNull String action, @NonNull String subAction, OnMusicPublishedBean data) {
        super(action, subAction, data);
    }

    public OnMusicEditPublishSuccessAction(@NonNull String action, OnMusicPublishedBean data) {
        super(action, data);
    }
}
