/*
 * Uploads files to cloud storage and reports each outcome as an action: success goes out through
 * ServiceRegistry.dispatch, and failure goes through sendError. A cover upload is one step, and
 * its action carries the storage key that was generated for the image. Publishing takes two steps:
 * the audio file is uploaded under a fresh ".mp3" key, and only if that upload succeeds does
 * publishMusic send the edit details to the server. Both failure points in publishing report an
 * OnMusicEditPublishAction with a null payload. Every upload goes through the
 * fileCloudStoreService field, which is resolved when the instance is created.
 */
package cn.com.garmetra.service.music.manager;

import android.content.Context;

import cn.com.garmetra.lib.base.action.on.OnMusicEditCoverAction;
import cn.com.garmetra.lib.base.action.on.OnMusicEditPublishAction;
import cn.com.garmetra.lib.base.bean.FileCloudErrorBean;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.bean.feed.MusicBean;
import cn.com.garmetra.lib.base.bean.music.MusicEditParams;
import cn.com.garmetra.lib.base.bean.music.MusicEditPublishParams;
import cn.com.garmetra.lib.base.bean.music.publish.MusicEditPublishBean;
import cn.com.garmetra.lib.base.bean.on.OnMusicEditCoverBean;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.IFileCloudStoreService;
import cn.com.garmetra.lib.base.service.IMusicEditService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.FileCloudListener;
import cn.com.garmetra.service.music.request.PublishMusicRequest;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/music_service/musicEdit.sv")
public class MusicEditManager extends BaseService implements IMusicEditService {
    /**
     * Looked up once per instance when the object is built, then shared by both upload methods.
     */
    IFileCloudStoreService fileCloudStoreService = Navigator.getInstance().getService(IFileCloudStoreService.class);

    @Override
    public void setupService(Context context) {

    }

    @Override
    public void releaseResources() {

    }

    /**
     * 保存编辑后的图片
     */
    @Override
    public void uploadMusicCover(String musicId, String feedCoverPath) {
        // The key is created before the upload starts so that both callbacks can refer to the same
        // captured key.
        String feedCoverKey = fileCloudStoreService.generateFileKey(".jpg");
        fileCloudStoreService.uploadFile("biubiuimg1", feedCoverKey, feedCoverPath, new FileCloudListener() {
            @Override
            public void onSuccess() {
                OnMusicEditCoverBean onMusicEditCoverBean = new OnMusicEditCoverBean();
                // The payload holds the storage key, not the local file path, so receivers get the
                // uploaded image's key.
                onMusicEditCoverBean.setImageKey(feedCoverKey);
                OnMusicEditCoverAction onMusicEditCoverAction = new OnMusicEditCoverAction(musicId, onMusicEditCoverBean);
                ServiceRegistry.getInstance().dispatch(onMusicEditCoverAction);
            }

            @Override
            public void onError(FileCloudErrorBean errorBean) {
                OnMusicEditCoverBean onMusicEditCoverBean = new OnMusicEditCoverBean();
                // The failure action still carries musicId and the key, so a receiver can tell
                // which cover upload failed.
                onMusicEditCoverBean.setImageKey(feedCoverKey);
                OnMusicEditCoverAction onMusicEditCoverAction = new OnMusicEditCoverAction(musicId, onMusicEditCoverBean);
                sendError(onMusicEditCoverAction, errorBean.errCode, errorBean.errMsg);
                // Sized for its two entries; this log is separate from the sendError report above.
                Map<String, Object> params = new HashMap<>(2);
                params.put("errorCode", errorBean.errCode);
                params.put("errorMsg", errorBean.errMsg);
                LogUtils.log("上传封面失败：", params);
            }

            @Override
            public void onProgress(long progress, long max) {

            }
        });
    }

    /**
     * 发布音乐
     */
    @Override
    public void uploadAndPublishMusic(String musicId, MusicEditParams musicEditParams) {
        // The storage key for the audio is created up front so the success callback can write it
        // into the publish parameters.
        String musicKey = fileCloudStoreService.generateFileKey(".mp3");
        MusicEditPublishParams publishParams = musicEditParams.getPublishParams();
        fileCloudStoreService.uploadFile("biubiuimg1", musicKey, musicEditParams.getMusicPath(), new FileCloudListener() {
            @Override
            public void onSuccess() {
                // The generated storage key becomes the music id in the publish parameters; the
                // musicId argument is used only to tag the actions.
                publishParams.setMusicId(musicKey);
                // The publish request is sent only after the upload succeeds, so a failed upload
                // never reaches the server call.
                publishMusic(musicId, publishParams);
            }

            @Override
            public void onError(FileCloudErrorBean errorBean) {
                // Uses the same action type and null payload as a failed publish request, so
                // listeners see one failure shape for both steps.
                OnMusicEditPublishAction onMusicEditPublishAction = new OnMusicEditPublishAction(musicId, null);
                sendError(onMusicEditPublishAction, errorBean.errCode, errorBean.errMsg);
                Map<String, Object> params = new HashMap<>(2);
                params.put("errorCode", errorBean.errCode);
                params.put("errorMsg", errorBean.errMsg);
                LogUtils.log("上传音乐失败：", params);
            }

            @Override
            public void onProgress(long progress, long max) {

            }
        });
    }

    /**
     * 提交音乐编辑信息
     */
    public void publishMusic(String musicId, MusicEditPublishParams musicEditParams) {
        // The request takes its parameters from the publish params, including the music id set
        // after upload.
        PublishMusicRequest publishMusicRequest = new PublishMusicRequest();
        publishMusicRequest.fillParams(musicEditParams);
        HttpClient.getInstance().rxRequestBackground(publishMusicRequest).subscribe(new BiuBiuObserver<MusicBean>() {
            @Override
            public void onSuccess(HttpResponse result, MusicBean musicBean) {
                onPublishSuccess(result, musicBean);
            }

            // Wraps the server message and the returned MusicBean into one bean, tagged with the
            // caller's musicId.
            public void onPublishSuccess(HttpResponse result, MusicBean musicBean) {
                MusicEditPublishBean publishBean = new MusicEditPublishBean();
                publishBean.setMsg(result.getMsg());
                publishBean.setData(musicBean);
                OnMusicEditPublishAction onMusicEditPublishAction = new OnMusicEditPublishAction(musicId, publishBean);
                ServiceRegistry.getInstance().dispatch(onMusicEditPublishAction);
            }

            @Override
            public void onError(HttpResponse result, String errCode, String errMsg) {
                OnMusicEditPublishAction onMusicEditPublishAction = new OnMusicEditPublishAction(musicId, null);
                // The payload is null, so receivers of a failure get only musicId plus the error
                // code and message.
                sendError(onMusicEditPublishAction, errCode, errMsg);
            }
        });
    }

}
