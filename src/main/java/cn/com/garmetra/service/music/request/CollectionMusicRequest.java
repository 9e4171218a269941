/*
 * Request for the path v1/music/collection that adds no parameters and parses the reply into a
 * MusicHomeFirstPageBean.
 */
package cn.com.garmetra.service.music.request;

import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class CollectionMusicRequest extends BaseApi<MusicHomeFirstPageBean> {
    public CollectionMusicRequest() {
        super(MusicHomeFirstPageBean.class);
    }

    @Override
    public String getPath() {
        return "v1/music/collection";
    }
}
