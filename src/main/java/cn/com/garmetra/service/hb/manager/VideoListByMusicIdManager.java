/*
 * Serves the videos for one musicId. tryPlayCached answers from the held list when it can, and
 * only otherwise is MusicVideoListRequest sent through loadVideoList with the cursor and musicId.
 */
package cn.com.garmetra.service.hb.manager;

import cn.com.garmetra.lib.base.service.IVideoListByMusicIdService;
import cn.com.garmetra.service.hb.request.MusicVideoListRequest;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/hb_service/video_list_by_musicId_service")
public class VideoListByMusicIdManager extends VideoListManager implements IVideoListByMusicIdService {

    @Override
    public void loadVideoPage(String path, String cursor, String musicId) {
        if (tryPlayCached(path, cursor)) {
            return;
        }

        loadVideoList(path, cursor, new MusicVideoListRequest(cursor, musicId));
    }
}
