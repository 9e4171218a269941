/*
 * Serves the videos for one tagId. tryPlayCached answers from the held list when it can, and only
 * otherwise is TagVideoListRequest sent through loadVideoList with the cursor and tagId.
 */
package cn.com.garmetra.service.hb.manager;

import cn.com.garmetra.lib.base.service.IVideoListByTagIdService;
import cn.com.garmetra.service.hb.request.TagVideoListRequest;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/hb_service/video_list_by_tagId_service")
public class VideoListByTagIdManager extends VideoListManager implements IVideoListByTagIdService {

    @Override
    public void loadVideoPage(String path, String cursor, String tagId) {
        if (tryPlayCached(path, cursor)) {
            return;
        }

        loadVideoList(path, cursor, new TagVideoListRequest(cursor, tagId));
    }
}
