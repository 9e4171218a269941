/*
 * Play-list event that carries OnListDataBean data, plus a separate video-type string held outside
 * the AbsOnAction base. The newAction factory first defers to the Robust PatchProxy through the
 * static changeQuickRedirect hook. When the proxy does not support the call, the factory builds
 * the instance with the action-plus-data constructor and then stores videoType, so the type does
 * not travel as the subAction. Instances made with the public constructors keep a null video type
 * until setVideoType is called.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnListDataBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * @ClassName OnPlayListAction
 * @Description 播放列表
 */
public class OnPlayListAction extends AbsOnAction<OnListDataBean> {
    /**
     * Public type tags; neither newAction nor setVideoType checks that a stored video type matches
     * one of them.
     */
    public static final String TYPE_VIDEO_RECOMMEND = "TYPE_VIDEO_RECOMMEND";
    public static final String TYPE_VIDEO_FOLLOW = "TYPE_VIDEO_FOLLOW";
    public static final String TYPE_VIDEO_OTHER = "TYPE_VIDEO_OTHER";
    public static final String TYPE_SINGLE_VIDEO = "TYPE_SINGLE_VIDEO";
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnPlayListAction newAction(@NonNull String action, @NonNull String videoType, OnListDataBean data) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{action, videoType, data}, null, changeQuickRedirect, true,
                41, new Class[]{String.class, String.class, OnListDataBean.class}, OnPlayListAction.class);
        if (result.isSupported) {
            return (OnPlayListAction) result.result;
        }
        OnPlayListAction onPlayListAction = new OnPlayListAction(action, data);
        onPlayListAction.mVideoType = videoType;
        return onPlayListAction;
    }

    public OnPlayListAction(@NonNull String action) {
        super(action);
    }

    public OnPlayListAction(@NonNull String action, @NonNull String subAction, OnListDataBean data) {
        super(action, subAction, data);
    }

    public OnPlayListAction(@NonNull String action, OnListDataBean data) {
        super(action, data);
    }

    public String getVideoType() {
        return mVideoType;
    }

    public void setVideoType(String videoType) {
        this.mVideoType = videoType;
    }

    /**
     * 主要是用来区分当前是是首页还是详情页发出的行为
     */
    private String mVideoType;
}
