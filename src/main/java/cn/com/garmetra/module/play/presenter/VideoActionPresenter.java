/*
 * Turns user actions on a playing video into outgoing requests. Delete, privacy and download
 * clicks each build an action object from the play URL, plus the video id and privacy flag where
 * they apply, and dispatch it through the ServiceRegistry singleton. Dislike only shows a toast.
 * The play service is fetched from Navigator in setTarget and dropped in clear. Share reports
 * therefore go out only between those two calls and are otherwise just logged.
 */
package cn.com.garmetra.module.play.presenter;

import cn.com.garmetra.lib.base.action.on.OnDeleteKeyClickAction;
import cn.com.garmetra.lib.base.action.on.OnDownLoadKeyClickAction;
import cn.com.garmetra.lib.base.action.on.OnPrivacySetClickAction;
import cn.com.garmetra.lib.base.bean.on.OnDeleteKeyClickBean;
import cn.com.garmetra.lib.base.bean.on.OnPrivacySetClickBean;
import cn.com.garmetra.lib.base.service.IPlayService;
import cn.com.garmetra.module.play.contract.PlayShareListener;

import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.share.base.ListenerHolder;
import com.sn.lib.share.base.ResultMarker;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;

public class VideoActionPresenter extends ListenerHolder implements PlayShareListener {

    /**
     * Null before the first setTarget and after clear; reportVideoShare checks for this.
     */
    private IPlayService playService;

    /**
     * 删除视频
     */
    public void onDeleteClick(String videoPlayUrl, String videoId) {
        // The bean carries only the video id, while the play URL goes into the action itself.
        OnDeleteKeyClickBean deleteKeyBean = new OnDeleteKeyClickBean();
        deleteKeyBean.setVideoId(videoId);
        OnDeleteKeyClickAction onDownLoadKeyClickAction =
                new OnDeleteKeyClickAction(videoPlayUrl, deleteKeyBean);
        ServiceRegistry.getInstance().dispatch(onDownLoadKeyClickAction);
    }

    /**
     * 设置视频私密
     */
    public void onPrivacyClick(String videoPlayUrl, String videoId, boolean isPrivate) {
        // Same pattern as delete, with the privacy flag added to the bean.
        OnPrivacySetClickBean privacyKeyBean = new OnPrivacySetClickBean();
        privacyKeyBean.setVideoId(videoId);
        privacyKeyBean.setPrivacy(isPrivate);
        OnPrivacySetClickAction onPrivacySetClickAction =
                new OnPrivacySetClickAction(videoPlayUrl, privacyKeyBean);
        ServiceRegistry.getInstance().dispatch(onPrivacySetClickAction);
    }

    /**
     * 不喜欢
     */
    public void onDislikeClick() {
        ToastUtils.show("不喜欢");
    }

    /**
     * 下载视频
     */
    public void onDownloadClick(String videoPlayUrl) {
        OnDownLoadKeyClickAction onDownLoadKeyClickAction =
                new OnDownLoadKeyClickAction(videoPlayUrl);
        ServiceRegistry.getInstance().dispatch(onDownLoadKeyClickAction);
    }

    @Override
    public void setTarget(ResultMarker marker) {
        super.setTarget(marker);
        // The lookup runs after super.setTarget, so each new target fetches the service again and
        // replaces any earlier reference.
        playService = Navigator.getInstance().getService(IPlayService.class);
    }

    @Override
    public void clear() {
        super.clear();
        // onRelease is called before the reference is dropped. Exceptions are printed, not thrown,
        // so clear never fails its caller.
        try {
            if (playService != null) {
                playService.onRelease();
            }
            playService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a service, the share is not reported and only a log line is written.
     */
    public void reportVideoShare(String videoId, String keyFrom) {
        if (playService != null) {
            playService.reportShare(videoId, keyFrom);
        } else {
            LogUtils.log("reportVideoShare mPlayService==null");
        }
    }
}
