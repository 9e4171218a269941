/*
 * Serves a user's posted-video list. A page the held list can answer is dispatched by
 * tryPlayCached; otherwise PostVideoListRequest fetches it with cursor and tuid through
 * loadVideoList.
 */
package cn.com.garmetra.service.hb.manager;

import cn.com.garmetra.lib.base.service.IDetailPostVideoListService;
import cn.com.garmetra.service.hb.request.PostVideoListRequest;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/hb_service/video_post_service")
public class DetailVideoPublishListManager extends VideoListManager implements IDetailPostVideoListService {

    @Override
    public void loadVideoPage(String path, String cursor, String tuid) {
        if (tryPlayCached(path, cursor)) {
            return;
        }

        loadVideoList(path, cursor, new PostVideoListRequest(cursor, tuid));
    }
}
