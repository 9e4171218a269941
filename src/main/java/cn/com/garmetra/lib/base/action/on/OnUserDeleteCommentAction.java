/*
 * Event object carrying OnCommentDeleteSuccessBean data. Its three constructors accept the action
 * alone, the action with data, or the action with subAction and data. Each forwards to AbsOnAction
 * unchanged and adds no fields.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnCommentDeleteSuccessBean;

/**
 * ===================================================
 * describe：用来删除单个评论项
 * ===================================================
 */
public class OnUserDeleteCommentAction extends AbsOnAction<OnCommentDeleteSuccessBean> {
    public OnUserDeleteCommentAction(@NonNull String action) {
        super(action);
    }

    public OnUserDeleteCommentAction(@NonNull String action, OnCommentDeleteSuccessBean data) {
        super(action, data);
    }

    public OnUserDeleteCommentAction(@NonNull String action, @NonNull String subAction, OnCommentDeleteSuccessBean data) {
        super(action, subAction, data);
    }
}
