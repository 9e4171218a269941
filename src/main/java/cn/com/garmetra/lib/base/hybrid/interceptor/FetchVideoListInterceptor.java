/*
 * Caches the videos returned by several video-list endpoints in per-category lists, so the cached
 * results can be read back later with getVideoList. handleResponse picks a category from the
 * request URL and, for some endpoints, from request parameters such as the target user id or the
 * sort type. It parses the JSON with Gson and then either replaces the category's list or appends
 * to it, depending on whether the request is for the first page. removeVideo drops a video from
 * every category, and a tag-list response also posts an OnVideoTagAction with the tag's user
 * count.
 */
package cn.com.garmetra.lib.base.hybrid.interceptor;

import cn.com.garmetra.lib.base.action.on.OnVideoTagAction;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.feed.VideoListDataBean;
import cn.com.garmetra.lib.base.bean.feed.VideoTagListDataBean;
import cn.com.garmetra.lib.base.bean.search.SearchGeneralBean;
import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.base.service.IUserService;

import com.common.lib.net.request.BaseRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.service.ServiceManager;
import com.sn.lib.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 拦截视频列表接口的返回,按分类缓存视频列表
 */
public class FetchVideoListInterceptor implements VideoInterceptor {
    /** 视频列表,按分类存储 */
    private HashMap<Integer, ArrayList<VideoItemBean>> videoLists = new HashMap<>();

    /**
     * Supplies the logged-in user's id, which is compared with the request's "tuid" to tell the
     * user's own lists apart from someone else's.
     */
    private IUserService userService;

    /**
     * Categories 0 to 9 are created up front so that addVideos can call get(type) without a null
     * check; getVideoList returns null for any other number.
     */
    public FetchVideoListInterceptor() {
        // 每个分类一个列表,分类见 handleResponse
        videoLists.put(2,new ArrayList<>());
        videoLists.put(0,new ArrayList<>());
        videoLists.put(3,new ArrayList<>());
        videoLists.put(1,new ArrayList<>());
        videoLists.put(4,new ArrayList<>());
        videoLists.put(5,new ArrayList<>());
        videoLists.put(6,new ArrayList<>());
        videoLists.put(7,new ArrayList<>());
        videoLists.put(8,new ArrayList<>());
        videoLists.put(9,new ArrayList<>());
        userService = ServiceManager.getInstance().getService(IUserService.class);
    }


    /**
     * 是否为需要缓存的视频列表接口
     */
    public static boolean isVideoListApi(BaseApi baseApi) {
        // Matching is by substring of the full URL, so host, prefix and query string do not
        // matter; this list must stay in step with the branches in handleResponse.
        String path = baseApi.getUrl();
        return path.contains("v1/user/praise/list")
                || path.contains("v1/video/postlist")
                || path.contains("v1/video/listbymusicid")
                || path.contains("v1/search/general")
                || path.contains("v1/video/search")
                || path.contains("v1/video/listbytagid")
                || path.contains("v1/video/listbytopicid");
    }

    /**
     * Returns the cached list itself, so the caller sees later appends and removals, and any
     * change the caller makes alters the cache.
     */
    public ArrayList<VideoItemBean> getVideoList(int type) {
        return videoLists.get(type);
    }

    /**
     * 按请求的接口把返回的视频存入对应分类
     */
    public void handleResponse(JsonObject responseJson, BaseRequest request) {

        // Branches are tried in order and the first URL substring that matches wins; a URL that
        // matches none leaves the cache unchanged.
        if (request.getUrl().contains("v1/user/praise/list")) {
            //个人主页点赞
            addVideos(parseVideoList(responseJson).getVideos(), isFirstPage(request)
                    , request.getParams().get("tuid").equals(userService.getAuthUid()) ?
                    3 : 2);

        } else if (request.getUrl().contains("v1/video/postlist")) {
            // Posts are split the same way: the user's own posts go to category 1 and another
            // user's posts go to category 0.
            if (request.getParams().get("tuid").equals(userService.getAuthUid())) {
                addVideos(parseVideoList(responseJson).getVideos(), isFirstPage(request)
                        , 1);
            } else {
                addVideos(parseVideoList(responseJson).getVideos(), isFirstPage(request)
                        , 0);
            }
        } else if (request.getUrl().contains("v1/video/listbymusicid")) {
            addVideos(parseVideoList(responseJson).getVideos(), isFirstPage(request)
                    , 4);

        } else if (request.getUrl().contains("v1/search/general")) {
            // A general search response has its own bean layout, so it is parsed separately and
            // stored in category 5.
            handleSearchGeneral(responseJson, request);
        } else if (request.getUrl().contains("v1/video/search")) {
            addVideos(parseVideoList(responseJson).getVideos(), isFirstPage(request)
                    , 6);
        } else if (request.getUrl().contains("v1/video/listbytagid")) {
            VideoTagListDataBean videoTagListDataBean = parseTagList(responseJson);

            addVideos(videoTagListDataBean.getVideos(), isFirstPage(request)
                    , 7);

            // Beyond caching, the tag's user count is broadcast through ServiceRegistry, so
            // listeners of OnVideoTagAction can update.
            OnVideoTagAction onVideoTagAction = new OnVideoTagAction("");
            onVideoTagAction.setVideoTagUseUserNumber(videoTagListDataBean.getUseUserCount());
            ServiceRegistry.getInstance().post(onVideoTagAction);
        } else if (request.getUrl().contains("v1/video/listbytopicid")) {

            VideoTagListDataBean videoTagListDataBean = parseTopicList(responseJson);
            // A "sortType" of "1" selects category 8; any other value, including a missing one,
            // selects category 9, so the two sort orders are cached apart.
            int sortType = "1".equals(request.getParams().get("sortType"))
                    ? 8 : 9;
            addVideos(videoTagListDataBean.getVideos(), isFirstPage(request)
                    , sortType);
        }
    }

    @Override
    public void removeVideo(String videoId) {
        // Every category is scanned because the same video can appear in several lists;
        // iterator.remove deletes during the walk without a ConcurrentModificationException.
        for (Map.Entry<Integer, ArrayList<VideoItemBean>> type : videoLists.entrySet()) {
            ArrayList<VideoItemBean> videoItems = type.getValue();
            Iterator<VideoItemBean> iterator = videoItems.iterator();
            while (iterator.hasNext()) {
                VideoItemBean videoItem = iterator.next();
                if (videoItem != null && videoItem.getBid().equals(videoId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A null parse result returns early, so the cached search list keeps its old contents.
     */
    private void handleSearchGeneral(JsonObject responseJson, BaseRequest request) {
        SearchGeneralBean searchGeneralBean = parseSearchGeneral(responseJson);
        if (searchGeneralBean == null) {
            return;
        }

        // Uses the same first-page rule as isFirstPage: a missing or negative cursor replaces the
        // list.
        addVideos(searchGeneralBean.getVideoList(),
                request.getParams().get("cursor") == null
                        || Integer.parseInt((String) request.getParams().get("cursor")) < 0,
                5);
    }

    private SearchGeneralBean parseSearchGeneral(JsonObject result) {
        return GsonUtils.fromJson(result, SearchGeneralBean.class);
    }

    private VideoListDataBean parseVideoList(JsonObject result) {
        return GsonUtils.fromJson(result, VideoListDataBean.class);
    }

    private VideoTagListDataBean parseTagList(JsonObject result) {
        return GsonUtils.fromJson(result, VideoTagListDataBean.class);
    }

    private VideoTagListDataBean parseTopicList(JsonObject result) {
        VideoTagListDataBean videoTagListDataBean;
        // Removing "startVideo" changes the caller's JsonObject and keeps that field out of the
        // bean parse below.
        JsonElement startVideo = result.remove("startVideo");
        // An empty object prints as "{}", so only a real start video is parsed and inserted at
        // index 0, ahead of the page's other videos.
        if (!"{}".equals(startVideo.toString())) {
            VideoItemBean videoItemBean = GsonUtils.fromJson(startVideo.toString(), VideoItemBean.class);
            videoTagListDataBean = GsonUtils.fromJson(result, VideoTagListDataBean.class);
            videoTagListDataBean.getVideos().add(0, videoItemBean);
        } else {
            videoTagListDataBean = GsonUtils.fromJson(result, VideoTagListDataBean.class);
        }

        return videoTagListDataBean;
    }

    /**
     * Example: no cursor or "-1" counts as the first page, while "20" does not; the cursor
     * parameter has to be a String, because it is cast before parsing.
     */
    private boolean isFirstPage(BaseRequest request) {
        return request.getParams().get("cursor") == null
                || Integer.parseInt((String) request.getParams().get("cursor")) < 0 ;
    }

    /**
     * A null list changes nothing, not even on a first page; otherwise a first page clears the
     * category before adding, and later pages append.
     */
    private void addVideos(List<VideoItemBean> videoItems, boolean isFirstPage, int type) {
        if (videoItems != null) {
            if (isFirstPage) {
                videoLists.get(type).clear();
            }
            videoLists.get(type).addAll(videoItems);
        }
    }
}
