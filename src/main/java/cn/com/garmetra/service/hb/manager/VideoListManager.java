/*
 * Holds one video list in memory and feeds it to the player by dispatching OnPlayListAction events
 * through ServiceRegistry. Subclasses first call tryPlayCached, which answers from the held list,
 * and otherwise pass a request to loadVideoList or loadTopicVideoList. The reply flows through
 * handleVideoList, which resets or extends the list depending on the cursor and reports the next
 * cursor, while failures go to notifyError. Every dispatched action carries the caller's path and
 * the type TYPE_VIDEO_OTHER, and the videos list is the state shared by all these steps.
 */
package cn.com.garmetra.service.hb.manager;

import android.content.Context;

import cn.com.garmetra.lib.base.action.on.OnPlayListAction;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.bean.feed.VideoTopicListDataBean;
import cn.com.garmetra.lib.base.bean.on.OnListDataBean;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.base.BaseService;

import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public class VideoListManager extends BaseService {


    /**
     * The list every load writes to and tryPlayCached reads from; its object is replaced only by
     * releaseResources, and getVideoList hands out this same instance.
     */
    protected ArrayList<VideoItemBean> videos = new ArrayList<>();
    /**
     * Read and written only through getListKey and setListKey; the loading and dispatch methods
     * use their own path parameter, which hides this field inside them.
     */
    protected String path;

    @Override
    public void setupService(Context context) {

    }

    public String getListKey() {
        return this.path;
    }

    public void setListKey(String listKey) {
        this.path = listKey;
    }

    /**
     * Empty default for the four-argument form; TopicListByTopicIdManager overrides it to load
     * topic pages.
     */
    public void loadVideoPage(String path, String cursor, String topicId, String sortType) {

    }

    @Override
    public void releaseResources() {
        // Drops the loaded list, and the field holds an empty list afterwards.
        if (videos != null) {
            videos.clear();
            videos = new ArrayList<>();
        }
    }

    // Answers from the already loaded list when it holds the requested page, or all of it on cursor -1
    public boolean tryPlayCached(String path, String cursor) {

        // The cursor doubles as an index into the held list, so it must parse as an int: a null or
        // non-numeric cursor makes Integer.valueOf throw NumberFormatException.
        int index = Integer.valueOf(cursor);

        // A positive index is served only when more than six items lie beyond it. Cursor "10" with
        // 20 held videos passes (20 > 16) and dispatches next cursor "16" with count 6, while 16
        // held videos fail and fall through to a network load. Index 0 never takes this branch.
        if (videos.size() > index + 6 && index > 0) {
            OnPlayListAction action = OnPlayListAction.newAction(path, "TYPE_VIDEO_OTHER", new OnListDataBean(String.valueOf(index + 6), 6));
            ServiceRegistry.getInstance().dispatch(action);
            return true;
        } else if (index == -1) {

            // Cursor -1 with an empty list returns false so the caller loads the first page;
            // otherwise the whole list is reported with its size as next cursor, e.g. "12" and
            // count 12 for 12 videos.
            if (videos.size() > 0) {
                OnPlayListAction action = OnPlayListAction.newAction(path, "TYPE_VIDEO_OTHER", new OnListDataBean(String.valueOf(videos.size()), videos.size()));
                ServiceRegistry.getInstance().dispatch(action);
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Returns the live list, not a copy, so callers see later loads and any change they make
     * alters the held list.
     */
    public List<VideoItemBean> getVideoList() {
        return videos;
    }

    public void setVideoList(List<VideoItemBean> videoList) {
        // A null or empty argument leaves the held list as it was, so this method cannot clear it;
        // otherwise the contents are copied into the same list object.
        if (videoList == null || videoList.size() == 0) {
            return;
        }

        videos.clear();
        videos.addAll(videoList);
    }

    public void notifyError(String path, String errorCode, String errorMsg) {
        // The failure action carries null list data; listeners get the code and message from the
        // attached ErrorInfo.
        OnPlayListAction action = OnPlayListAction.newAction(path, "TYPE_VIDEO_OTHER", null);
        ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
        error.setCode(errorCode);
        error.setMessage(errorMsg);

        action.setError(error);
        ServiceRegistry.getInstance().dispatch(action);
    }


    public void handleVideoList(String path, String cursor, VideoListDataBean response) {
        List<VideoItemBean> videoList = null;
        String nextCursor = null;

        if (response != null) {
            videoList = response.getVideos();
            nextCursor = response.getNextCursor();
        }


        // Any cursor other than "-1" appends the page after what is held, so positions of earlier
        // pages stay unchanged for tryPlayCached; "-1" starts over, clearing the list even when
        // the reply is null or empty.
        if (!"-1".equals(cursor)) {
            if (videoList != null) {
                videos.addAll(videoList);
            }
        } else {
            videos.clear();
            if (videoList != null) {
                videos.addAll(videoList);
            }
        }

        // The count is the size of this page only, not of the held list; a null response yields
        // next cursor null and count 0.
        int size = videoList != null ? videoList.size() : 0;
        OnPlayListAction action = OnPlayListAction.newAction(path, "TYPE_VIDEO_OTHER", new OnListDataBean(nextCursor, size));
        ServiceRegistry.getInstance().dispatch(action);
    }

    /**
     * The callbacks capture path and cursor from this call, so each reply is handled under the
     * request that produced it; successes go to handleVideoList and failures to notifyError.
     */
    public void loadVideoList(String path, String cursor, BaseApi<VideoListDataBean> api) {
        HttpClient.getInstance().rxRequestBackground(api)
                .subscribe(new BiuBiuObserver<VideoListDataBean>() {

                    @Override
                    public void onSuccess(HttpResponse response, VideoListDataBean o) {
                        handleVideoSuccess(response, o);
                    }

                    public void handleVideoSuccess(HttpResponse response, VideoListDataBean listResponse) {
                        handleVideoList(path, cursor, listResponse);
                    }

                    @Override
                    public void onError(HttpResponse response, String errorCode, String errorMsg) {
                        notifyError(path, errorCode, errorMsg);
                    }
                });
    }

    public void loadTopicVideoList(String path, String cursor, BaseApi<VideoTopicListDataBean> api) {
        HttpClient.getInstance().rxRequestBackground(api)
                .subscribe(new BiuBiuObserver<VideoTopicListDataBean>() {

                    @Override
                    public void onSuccess(HttpResponse response, VideoTopicListDataBean topicListDataBean) {
                        handleTopicSuccess(response, topicListDataBean);
                    }

                    public void handleTopicSuccess(HttpResponse response, VideoTopicListDataBean dataBean) {

                        // The start video is put at index 0 of the reply's own list, ahead of the
                        // page, and only when both it and its inner video are present.
                        if (dataBean.getStartVideo() != null && dataBean.getStartVideo().getVideo() != null) {
                            dataBean.getVideos().add(0, dataBean.getStartVideo());
                        }

                        // Repacks the topic reply as a VideoListDataBean so it goes through the
                        // same append-or-reset handling and dispatch as every other list.
                        VideoListDataBean listBean = new VideoListDataBean();
                        listBean.setNextCursor(dataBean.getNextCursor());
                        listBean.setVideos(dataBean.getVideos());
                        handleVideoList(path, cursor, listBean);
                    }

                    @Override
                    public void onError(HttpResponse response, String errorCode, String errorMsg) {
                        notifyError(path, errorCode, errorMsg);

                    }
                });
    }
}
