/*
 * Fetches the music home page and keeps it in a static cache, and deletes music through a server
 * request. After each request it dispatches an action tagged with the caller's id or tag, or sends
 * that action through sendError on failure. getMusicHome reads only the cache, so it returns null
 * until a fetch has succeeded. A failed fetch leaves the cached page unchanged.
 */
package cn.com.garmetra.service.music.manager;

import android.content.Context;

import cn.com.garmetra.lib.base.action.on.OnDeleteMusicAction;
import cn.com.garmetra.lib.base.action.on.OnMusicHomeChangedAction;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;
import cn.com.garmetra.lib.base.bean.on.OnDeleteMusicBean;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.BaseBean;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.IMusicService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.service.music.request.CollectionMusicRequest;
import cn.com.garmetra.service.music.request.DestroyMusicRequest;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.sngrape.core.service.registry.ServiceRegistry;

@Route(path = "/music_service/music.sv")
public class MusicHomeManager extends BaseService implements IMusicService {

    /**
     * Static, so one cached page is shared across all instances; each successful fetch replaces it
     * and nothing clears it.
     */
    private static MusicHomeFirstPageBean firstPage;

    @Override
    public void setupService(Context context) {

    }

    @Override
    public void releaseResources() {

    }

    /**
     * 请求音乐首页数据并缓存
     */
    @Override
    public void fetchMusicHome(String musicId) {
        // musicId is not part of the request; it only tags the action sent to listeners.
        CollectionMusicRequest request = new CollectionMusicRequest();
        HttpClient.getInstance().rxRequestBackground(request).subscribe(new BiuBiuObserver<MusicHomeFirstPageBean>() {
            @Override
            public void onSuccess(HttpResponse result, MusicHomeFirstPageBean firstPageBean) {
                onFetchSuccess(result, firstPageBean);
            }

            public void onFetchSuccess(HttpResponse result, MusicHomeFirstPageBean firstPageBean) {
                // The cache is updated before dispatching, so a listener that calls getMusicHome
                // on receiving the action sees the new page.
                firstPage = firstPageBean;
                OnMusicHomeChangedAction onMusicHomeAction = new OnMusicHomeChangedAction(musicId);
                ServiceRegistry.getInstance().dispatch(onMusicHomeAction);
            }

            @Override
            public void onError(HttpResponse result, String errCode, String errMsg) {
                // On error the cache keeps its previous value, which may still be null, and
                // listeners learn of the failure only through sendError.
                OnMusicHomeChangedAction onMusicHomeAction = new OnMusicHomeChangedAction(musicId);
                sendError(onMusicHomeAction, errCode, errMsg);
            }
        });
    }

    /**
     * 获取缓存的音乐首页数据
     */
    @Override
    public MusicHomeFirstPageBean getMusicHome() {
        // Makes no request; it returns whatever the last successful fetch stored, or null.
        return firstPage;
    }

    /**
     * 删除音乐
     *
     * @param tag 标签
     * @param musicId 音乐id
     */
    @Override
    public void deleteMusic(String tag, String musicId) {
        DestroyMusicRequest request = new DestroyMusicRequest(musicId);
        HttpClient.getInstance().rxRequestBackground(request).subscribe(new BiuBiuObserver<BaseBean>() {
            @Override
            public void onSuccess(HttpResponse result, BaseBean baseBean) {
                onDeleteSuccess(result, baseBean);
            }

            public void onDeleteSuccess(HttpResponse result, BaseBean baseBean) {
                // The response body is not used; the dispatched payload is just the id of the
                // music that was deleted.
                OnDeleteMusicBean onDeleteMusicBean = new OnDeleteMusicBean();
                onDeleteMusicBean.setMusicId(musicId);
                OnDeleteMusicAction onDeleteMusicAction = new OnDeleteMusicAction(tag, onDeleteMusicBean);
                ServiceRegistry.getInstance().dispatch(onDeleteMusicAction);
            }

            @Override
            public void onError(HttpResponse result, String errCode, String errMsg) {
                // The failure action carries the same tag and music id as the success action, so
                // receivers can match it to the request.
                OnDeleteMusicBean onDeleteMusicBean = new OnDeleteMusicBean();
                onDeleteMusicBean.setMusicId(musicId);
                OnDeleteMusicAction onDeleteMusicAction = new OnDeleteMusicAction(tag, onDeleteMusicBean);
                sendError(onDeleteMusicAction, errCode, errMsg);
            }
        });
    }
}
