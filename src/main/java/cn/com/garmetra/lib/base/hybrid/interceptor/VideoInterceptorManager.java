/*
 * Keeps one video-list interceptor per web view, keyed by the web view's hash code, and feeds each
 * intercepted API response to it. It registers itself with ServiceRegistry, so a video delete
 * event removes that video from every interceptor's cache.
 */
package cn.com.garmetra.lib.base.hybrid.interceptor;

import cn.com.garmetra.lib.base.action.on.OnDeleteVideoAction;
import cn.com.garmetra.lib.base.bean.on.OnDeleteVideoBean;
import cn.com.garmetra.lib.base.net.BaseApi;

import com.google.gson.JsonObject;
import com.sina.sngrape.core.service.registry.ServiceRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//视频列表拦截器管理
public class VideoInterceptorManager {
    private static volatile VideoInterceptorManager instance;
    private HashMap<String, VideoInterceptor> interceptors = new HashMap<>();

    private VideoInterceptorManager() {
        // Registration is what lets onAction receive OnDeleteVideoAction events; because the
        // instance is a singleton, this happens once.
        ServiceRegistry.getInstance().register(this);
    }

    public static VideoInterceptorManager getInstance() {
        if (instance == null) {
            synchronized (VideoInterceptorManager.class) {
                if (instance == null) {
                    instance = new VideoInterceptorManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are matched by substring, so a hash code of 12 also removes a key such as
     * "123FetchVideoListInterceptor".
     */
    public void removeInterceptors(Integer webViewHashCode) {
        Iterator<Map.Entry<String, VideoInterceptor>> iterator = interceptors.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, VideoInterceptor> item = iterator.next();
            if (item.getKey().contains(String.valueOf(webViewHashCode))) {
                iterator.remove();
            }
        }
    }

    /**
     * 拦截json
     */
    public void intercept(Integer webViewHashCode, BaseApi baseApi, JsonObject response) {
        interceptFetch(webViewHashCode, baseApi, response);
    }

    public VideoInterceptor getInterceptor(String interceptName) {
        return interceptors.get(interceptName);
    }

    private void interceptFetch(Integer webViewHashCode, BaseApi baseApi, JsonObject response) {
        if (!FetchVideoListInterceptor.isVideoListApi(baseApi)) {
            return;
        }
        // Example: a hash code of 123 gives the key "123FetchVideoListInterceptor"; the
        // interceptor is created on the first matching response and reused after that.
        String className = webViewHashCode + "FetchVideoListInterceptor";
        if (!interceptors.containsKey(className)) {
            interceptors.put(className, new FetchVideoListInterceptor());
        }
        ((FetchVideoListInterceptor) interceptors.get(className))
                .handleResponse(response, baseApi);
    }

    /**
     * 视频删除后从各缓存列表中移除
     * @param action
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAction(OnDeleteVideoAction action) {
        OnDeleteVideoBean data = action.getData();
        if (data == null) {
            return;
        }
        if (interceptors != null) {
            for (Map.Entry<String, VideoInterceptor> interceptor : interceptors.entrySet()) {
                interceptor.getValue().removeVideo(data.getVideoId());
            }
        }
    }
}
