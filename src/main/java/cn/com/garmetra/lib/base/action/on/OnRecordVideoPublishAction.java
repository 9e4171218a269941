/*
 * Event carrying a VideoItemBean through AbsOnAction, plus two public fields that callers set
 * after construction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.record.PublishLogBean;

public class OnRecordVideoPublishAction extends AbsOnAction<VideoItemBean> {

    public OnRecordVideoPublishAction(@NonNull String action, VideoItemBean data) {
        super(action, data);
    }

    /**
     * Null until a caller assigns it; the constructor sets neither extra field.
     */
    public String mPublishSuccessMsg;

    public PublishLogBean mPublishLogBean;
}
