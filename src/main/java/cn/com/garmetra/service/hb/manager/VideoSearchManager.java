/*
 * Serves video search results for a keyword. tryPlayCached answers from the held list when it can;
 * otherwise VideoSearchRequest fetches the page through loadVideoList.
 */
package cn.com.garmetra.service.hb.manager;

import cn.com.garmetra.lib.base.service.IVideoSearchService;
import cn.com.garmetra.service.hb.request.VideoSearchRequest;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/hb_service/video_search_service")
public class VideoSearchManager extends VideoListManager implements IVideoSearchService {

    @Override
    public void loadVideoPage(String path, String cursor, String keyword) {
        if (tryPlayCached(path, cursor)) {
            return;
        }
        loadVideoList(path, cursor, new VideoSearchRequest(cursor, keyword));
    }
}
