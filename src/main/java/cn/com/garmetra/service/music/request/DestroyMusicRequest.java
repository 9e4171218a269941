/*
 * Request for the path v1/music/destroy that carries the given id as its single musicId parameter
 * and parses the reply as a plain BaseBean.
 */
package cn.com.garmetra.service.music.request;

import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.base.net.BaseBean;

/**
 * 销毁音乐
 */
public class DestroyMusicRequest extends BaseApi<BaseBean> {

    public DestroyMusicRequest(String musicId) {
        super(BaseBean.class);
        addParam("musicId", musicId);
    }

    @Override
    public String getPath() {
        return "v1/music/destroy";
    }
}
