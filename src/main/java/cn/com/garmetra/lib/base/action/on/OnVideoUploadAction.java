/*
 * Action that carries a PublishCallbackBean payload under a key; the constructor is private, so
 * instances come only from newAction. The four string constants are the action types offered for
 * the start, progress, success and fail stages of an upload, and each constant's value equals its
 * own name.
 */
package cn.com.garmetra.lib.base.action.on;

import cn.com.garmetra.lib.base.bean.record.PublishCallbackBean;

/**
 * 视频上传Action
 */
public class OnVideoUploadAction extends AbsOnAction<PublishCallbackBean> {

    public static final String TYPE_VIDOE_UPLOAD_START = "TYPE_VIDOE_UPLOAD_START";
    public static final String TYPE_VIDOE_UPLOAD_PROGRESS = "TYPE_VIDOE_UPLOAD_PROGRESS";
    public static final String TYPE_VIDOE_UPLOAD_SUCCESS = "TYPE_VIDOE_UPLOAD_SUCCESS";
    public static final String TYPE_VIDOE_UPLOAD_FAIL = "TYPE_VIDOE_UPLOAD_FAIL";

    /**
     * Static factory; its three arguments go unchanged to the three-argument AbsOnAction
     * constructor.
     */
    public static OnVideoUploadAction newAction(String actionType, String key, PublishCallbackBean value) {
        return new OnVideoUploadAction(actionType, key, value);
    }

    private OnVideoUploadAction(String actionType, String key, PublishCallbackBean value) {
        super(actionType, key, value);
    }

}
