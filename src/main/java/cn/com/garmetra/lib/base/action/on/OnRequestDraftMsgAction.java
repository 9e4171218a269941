/*
 * Event object typed to EmptyBean. It can be built from the action string alone or with an
 * EmptyBean, and both paths go straight to AbsOnAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.common.EmptyBean;

/**
 * @ClassName OnRequestDraftMsgAction
 * @Description 外部发布视频完毕的时候，需要去更新一下草稿箱信号
 */
public class OnRequestDraftMsgAction extends AbsOnAction<EmptyBean> {
    public OnRequestDraftMsgAction(@NonNull String action) {
        super(action);
    }

    public OnRequestDraftMsgAction(@NonNull String action, EmptyBean data) {
        super(action, data);
    }
}
