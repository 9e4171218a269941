/*
 * Serves a user's praised-video list. When tryPlayCached can answer from the held list, nothing is
 * requested; otherwise the page for cursor and tuid is fetched through PraiseVideoListRequest and
 * loadVideoList.
 */
package cn.com.garmetra.service.hb.manager;

import cn.com.garmetra.lib.base.service.IDetailPraiseVideoListService;
import cn.com.garmetra.service.hb.request.PraiseVideoListRequest;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/hb_service/user_parise_video_list")
public class DetailVideoPraiseListManager extends VideoListManager implements IDetailPraiseVideoListService {

    @Override
    public void loadVideoPage(String path, String cursor, String tuid) {
        if (tryPlayCached(path, cursor)) {
            return;
        }

        loadVideoList(path, cursor, new PraiseVideoListRequest(cursor, tuid));
    }
}
